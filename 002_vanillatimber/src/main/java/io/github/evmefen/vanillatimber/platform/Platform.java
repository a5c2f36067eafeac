package io.github.evmefen.vanillatimber.platform;

import io.github.evmefen.vanillatimber.Timber;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The bridge between the common code and a mod loader.
 */
public interface Platform {

    /** The instance registered with {@link Timber}. */
    static Platform get() {
        // Looked up on every call rather than cached.
        return io.github.evmefen.vanillatimber.Timber.platform();
    }

    String loader();

    /** The loader's config directory. */
    Path configDir();

    boolean isModLoaded(String modId);

    /** The loader's version string for {@code modId}, or null when absent. */
    @Nullable String modVersion(String modId);

    /** Whether the player may break the block at {@code pos}. */
    boolean mayBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state);

    /**
     * Checked before send; TreeFall.canSend wraps this.
     */
    boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type);

    void send(ServerPlayer player, CustomPacketPayload payload);

    /** Client-side networking surface. */
    interface Client {
        /**
         * Client-side counterpart of Platform.canSend.
         */
        boolean canSendToServer(CustomPacketPayload.Type<?> type);

        void sendToServer(CustomPacketPayload payload);

    }
}
