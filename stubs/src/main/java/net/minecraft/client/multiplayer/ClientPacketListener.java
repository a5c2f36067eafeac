// Stand-in for Minecraft's ClientPacketListener: the client's play connection. It reaches the server over this
// process's client link (Fabric networking's Wire): commands and digging actions are handed to the server thread,
// the command tree is the server's as this player may use it, the player list is the server's.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import net.fabricmc.fabric.impl.networking.Wire;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BlockStorage;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private ClientLevel level;

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Joining: the client level over the shared storage, the local player in it, and the game mode. */
    public void handleLogin(BlockStorage blocks, GameProfile profile, GameType mode) {
        level = new ClientLevel(blocks, Level.OVERWORLD, minecraft.levelRenderer);
        LocalPlayer player = new LocalPlayer(minecraft, level, this, profile);
        level.addEntity(player);
        MultiPlayerGameMode gameMode = new MultiPlayerGameMode(minecraft, this);
        gameMode.setLocalMode(mode);
        minecraft.levelRenderer.setLevel(level);
        minecraft.particleEngine.setLevel(level);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.gameMode = gameMode;
    }

    public ClientLevel getLevel() { return level; }

    private Wire.Link link() {
        Wire.Link l = Wire.client();
        if (l == null) throw new IllegalStateException("Not connected");
        return l;
    }

    /** Runs the command (no leading slash) as this player on the server thread. */
    public void sendCommand(String command) {
        Wire.Link l = link();
        l.server.execute(() -> l.server.getCommands().performPrefixedCommand(l.player.createCommandSourceStack(), command));
    }

    /** Hands a serverbound packet to the server; digging actions are acknowledged back to the level. */
    public void send(Packet<?> packet) {
        Wire.Link l = link();
        if (packet instanceof ServerboundPlayerActionPacket p) {
            l.player.connection.handlePlayerAction(p);
            ClientLevel at = level;
            l.server.execute(() -> minecraft.execute(() -> at.handleBlockChangedAck(p.sequence())));
        }
    }

    /** The server's command tree as far as this player may use it (copied, without the commands themselves). */
    public CommandDispatcher<SharedSuggestionProvider> getCommands() {
        Wire.Link l = link();
        RootCommandNode<SharedSuggestionProvider> root = new RootCommandNode<>();
        copy(l.server.getCommands().getDispatcher().getRoot(), root, l.player.createCommandSourceStack());
        return new CommandDispatcher<>(root);
    }

    private static void copy(CommandNode<CommandSourceStack> from, CommandNode<SharedSuggestionProvider> to, CommandSourceStack source) {
        for (CommandNode<CommandSourceStack> c : from.getChildren()) {
            if (!c.canUse(source)) continue;
            CommandNode<SharedSuggestionProvider> n = c instanceof ArgumentCommandNode<CommandSourceStack, ?> a
                    ? RequiredArgumentBuilder.<SharedSuggestionProvider, Object>argument(a.getName(), cast(a)).build()
                    : LiteralArgumentBuilder.<SharedSuggestionProvider>literal(c.getName()).build();
            copy(c, n, source);
            to.addChild(n);
        }
    }

    @SuppressWarnings("unchecked")
    private static com.mojang.brigadier.arguments.ArgumentType<Object> cast(ArgumentCommandNode<CommandSourceStack, ?> a) {
        return (com.mojang.brigadier.arguments.ArgumentType<Object>) a.getType();
    }

    /** The named player, if the server has them online. */
    public @Nullable PlayerInfo getPlayerInfo(String name) {
        ServerPlayer p = link().server.getPlayerList().getPlayerByName(name);
        return p == null ? null : new PlayerInfo(p.getGameProfile());
    }
}
