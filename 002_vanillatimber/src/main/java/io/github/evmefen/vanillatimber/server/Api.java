package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.api.TimberEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The data pack side of the API: the {@code timber:meta} storage root with the version and the
 * declared requirements, the {@link #LOADED} function tag run on load, and the {@link #CANCEL}
 * function tag asked before a break.
 */
public final class Api {
    static final Identifier META = Identifier.fromNamespaceAndPath("timber", "meta");
    // function tag asked at break time; a function that succeeds vetoes the break
    static final Identifier CANCEL = Identifier.fromNamespaceAndPath("timber", "api/cancel");
    // function tag run once the meta storage has been written
    static final Identifier LOADED = Identifier.fromNamespaceAndPath("timber", "api/loaded");

    public static final String VERSION = "2.0.0";
    public static final int VERSION_ID = 20000;

    private Api() {}

    /** Writes the version, resets {@code requires} and runs the {@link #LOADED} tag. */
    static void load(MinecraftServer server) {
        // While Migrate.inert is set, nothing is written and no tag runs.
        if (Migrate.inert) return;
        // update a copy so other values already stored under the root are kept
        CompoundTag meta = server.getCommandStorage().get(META).copy();
        meta.putString("version", VERSION);
        meta.putInt("version_id", VERSION_ID);
        // Emptied on every load so entries from an earlier load do not persist. The storage is
        // written before the tag runs, so its functions see the new values.
        meta.put("requires", new ListTag());
        server.getCommandStorage().set(META, meta);
        // Only runs when the tag is known, so an unknown tag never reaches the function command.
        if (server.getFunctions().getTag(LOADED).isEmpty()) return;
        server.getCommands().performPrefixedCommand(
            server.createCommandSourceStack().withSuppressedOutput(),
            "function #" + LOADED
        );
    }

    /**
     * Asks the listener API and then {@link #CANCEL} whether this break should stop. Returns the
     * veto's reason, or null to allow.
     */
    static @Nullable Component cancel(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        // The first listener with a reason wins; later listeners and the function tag are not
        // asked.
        for (var c : TimberEvents.CANCEL.listeners()) {
            Component reason = c.cancel(level, player, pos, state);
            if (reason != null) return reason;
        }
        MinecraftServer server = level.getServer();
        if (server.getFunctions().getTag(CANCEL).isEmpty()) return null;
        // An array, so the callback lambda can write to it.
        boolean[] cancelled = {false};
        // level, position and rotation let the functions see the break as the player does
        CommandSourceStack source = player.createCommandSourceStack()
            .withLevel(level)
            .withPosition(Vec3.atCenterOf(pos))
            .withRotation(new Vec2(player.getXRot(), player.getYRot()))
            .withPermission(LevelBasedPermissionSet.GAMEMASTER)
            .withSuppressedOutput()
            .withCallback((ok, result) -> {
                // Success means some function in the tag returned success, so the return 1 ran.
                if (ok) cancelled[0] = true;
            });
        // The flag is read straight after this call, so the callback must already have run by
        // then.
        server.getCommands().performPrefixedCommand(
            source,
            "execute if function #" + CANCEL + " run return 1"
        );
        // a veto from the function tag carries no reason
        return cancelled[0] ? Component.empty() : null;
    }

    /**
     * Reads the requirement messages from the {@code timber:meta} {@code requires} list, in list
     * order; entries that do not parse as text are skipped. Never writes or removes any.
     */
    public static List<Component> requires(MinecraftServer server) {
        List<Component> out = new ArrayList<>();
        // A missing or non-list requires entry gives an empty list.
        if (!(server.getCommandStorage().get(META).get("requires") instanceof ListTag list)) return out;
        // Registry-aware ops let components that refer to registry entries decode.
        RegistryOps<Tag> ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        for (Tag t : list) ComponentSerialization.CODEC
            .parse(ops, t)
            .result()
            .ifPresent(out::add);
        return out;
    }
}
