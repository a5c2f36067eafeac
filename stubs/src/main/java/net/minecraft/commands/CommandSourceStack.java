// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permissions, where its
// feedback goes and who hears its result.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new com.mojang.brigadier.LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final boolean silent;
    private final @Nullable Entity entity;
    private final CommandResultCallback callback;

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, PermissionSet permissions,
            String textName, Component displayName, MinecraftServer server, @Nullable Entity entity, boolean silent,
            CommandResultCallback callback) {
        this.source = source;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permissions = permissions;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
        this.callback = callback;
    }

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, PermissionSet permissions,
            String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this(source, position, rotation, level, permissions, textName, displayName, server, entity, false, CommandResultCallback.EMPTY);
    }

    private CommandSourceStack with(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, PermissionSet permissions,
            @Nullable Entity entity, boolean silent, CommandResultCallback callback) {
        return new CommandSourceStack(source, position, rotation, level, permissions, textName, displayName, server, entity, silent, callback);
    }

    public CommandSourceStack withPosition(Vec3 p) { return with(source, p, rotation, level, permissions, entity, silent, callback); }
    public CommandSourceStack withRotation(Vec2 r) { return with(source, position, r, level, permissions, entity, silent, callback); }
    public CommandSourceStack withLevel(ServerLevel l) { return with(source, position, rotation, l, permissions, entity, silent, callback); }
    public CommandSourceStack withPermission(PermissionSet p) { return with(source, position, rotation, level, p, entity, silent, callback); }
    public CommandSourceStack withSuppressedOutput() { return with(source, position, rotation, level, permissions, entity, true, callback); }
    public CommandSourceStack withCallback(CommandResultCallback c) { return with(source, position, rotation, level, permissions, entity, silent, c); }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public Component getDisplayName() { return displayName; }
    public PermissionSet permissions() { return permissions; }
    public CommandResultCallback callback() { return callback; }

    public boolean hasPermission(Permission p) {
        return permissions.hasPermission(p);
    }

    public @Nullable ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    public void sendSuccess(Supplier<Component> message, boolean informAdmins) {
        // The informAdmins flag is ignored here, so nothing goes beyond this source; in Minecraft,
        // passing true also relays the message to other operators.
        if (source.acceptsSuccess() && !silent) source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure() && !silent) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        if (!silent) source.sendSystemMessage(message);
    }
}
