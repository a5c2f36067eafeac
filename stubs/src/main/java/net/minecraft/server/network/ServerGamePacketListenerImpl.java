// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection on the server. Packets sent to
// the player go to {@code sink} (the start's client side), else to the connection's channel (if any).
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final PlayerChunkSender chunkSender = new PlayerChunkSender();
    private final MinecraftServer server;
    private final Connection connection;
    public volatile Consumer<Packet<?>> sink;
    private int sent;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.connection = this;
    }

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this(server, new Connection(PacketFlow.SERVERBOUND), player, CommonListenerCookie.createInitial(player.getGameProfile(), false));
    }

    public Connection getConnection() {
        return connection;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer server() {
        return server;
    }

    public void send(Packet<?> packet) {
        sent++;
        Consumer<Packet<?>> s = sink;
        if (s != null) s.accept(packet);
        else connection.send(packet);
    }

    /** A digging action from the client, handled on the server thread. */
    public void handlePlayerAction(ServerboundPlayerActionPacket p) {
        server.execute(() -> player.gameMode.handleBlockBreakAction(p.pos(), p.action(), p.direction(), player.level().getMaxY(), p.sequence()));
    }
}
