/*
 * Fabric server-side entry point and the Platform implementation. onInitialize registers this
 * instance with Timber, declares the payload channels and codecs, and then hooks data reloads,
 * lifecycle, tick, connection, entity-load, block-break and command events, each forwarding to
 * Hooks. The remaining methods answer Platform queries through FabricLoader and Fabric's
 * networking and block-break events.
 */
package io.github.evmefen.vanillatimber.platform.fabric;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.net.ChopCells;
import io.github.evmefen.vanillatimber.net.Hello;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.net.TreeFall;
import io.github.evmefen.vanillatimber.platform.Platform;
import io.github.evmefen.vanillatimber.server.Hold;
import io.github.evmefen.vanillatimber.server.Hooks;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class FabricEntry implements ModInitializer, Platform {

    @Override
    @SuppressWarnings({"UnstableApiUsage", "unstable"})
    public void onInitialize() {
        // Runs first so that Platform.get(), which reads Timber.platform(), returns this instance
        // for everything registered below.
        Timber.init(this);

        // Fabric needs each payload type registered with its codec before any receiver or send
        // uses it; Hello is the only serverbound one, and the other three are clientbound.
        PayloadTypeRegistry.serverboundPlay().register(Hello.TYPE, Hello.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TreeFall.TYPE, TreeFall.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Settings.TYPE, Settings.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ChopCells.TYPE, ChopCells.CODEC);
        // The receiver runs on the network thread; server().execute moves Hooks.hello onto the
        // server thread.
        ServerPlayNetworking.registerGlobalReceiver(Hello.TYPE, (p, ctx) ->
            ctx.server().execute(() -> Hooks.hello(ctx.player(), p.version())));

        Hold.register();

        ResourceLoader.get(PackType.SERVER_DATA).registerReloadListener(
            io.github.evmefen.vanillatimber.server.TreeTypes.ID,
            io.github.evmefen.vanillatimber.server.TreeTypes.listener());
        // Test blocks are registered only when TestBlocks.wanted() says so.
        if (io.github.evmefen.vanillatimber.selftest.TestBlocks.wanted()) {
            io.github.evmefen.vanillatimber.selftest.TestBlocks.register();
        }

        ServerLifecycleEvents.SERVER_STARTED.register(Hooks::serverStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(Hooks::serverStopping);
        ServerLifecycleEvents.SERVER_STOPPED.register(Hooks::serverStopped);
        // Drops the resource manager and passes only the server and the reload's success flag.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((s, rm, ok) -> Hooks.dataReloaded(s, ok));
        ServerTickEvents.START_LEVEL_TICK.register(Hooks::levelTickStart);

        ServerTickEvents.END_SERVER_TICK.register(Hooks::serverTickEnd);

        ServerPlayConnectionEvents.JOIN.register((h, s, server) -> Hooks.join(server, h.getPlayer()));
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> Hooks.leave(h.getPlayer()));
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_LOAD
            .register((e, level) -> Hooks.entityLoad(e));

        // Forwards only when both the level and the player are the server-side types.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> {
            if (level instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
                Hooks.blockBroken(sl, sp, pos, state);
            }
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, ctx, env) ->
            Hooks.commands(dispatcher));
    }

    @Override
    public String loader() {
        // Reports "quilt" whenever a mod with id quilt_loader is loaded, and "fabric" otherwise.
        return FabricLoader.getInstance().isModLoaded("quilt_loader") ? "quilt" : "fabric";
    }

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public @Nullable String modVersion(String modId) {
        // Null when no mod container exists for the id.
        return FabricLoader.getInstance().getModContainer(modId)
            .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse(null);
    }

    @Override
    public boolean mayBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        // Asks every BEFORE listener, passing the block entity at pos; Fabric's invoker returns
        // false as soon as any listener refuses.
        return PlayerBlockBreakEvents.BEFORE.invoker()
            .beforeBlockBreak(level, player, pos, state, level.getBlockEntity(pos));
    }

    @Override
    public boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return ServerPlayNetworking.canSend(player, type);
    }

    @Override
    public void send(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
