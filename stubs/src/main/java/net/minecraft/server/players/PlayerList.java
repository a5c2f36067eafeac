// Stand-in for Minecraft's PlayerList: the online players and the operators (op level by UUID).
package net.minecraft.server.players;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * Held only in memory, where Minecraft keeps operators in ops.json.
     */
    private final Map<UUID, Integer> ops = new ConcurrentHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Puts a player into its level with a connection (the start then fires Fabric's JOIN). */
    public void placeNewPlayer(ServerPlayer player) {
        placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, CommonListenerCookie.createInitial(player.getGameProfile(), false));
    }

    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        new ServerGamePacketListenerImpl(server, connection, player, cookie);
        server.services().nameToIdCache().add(player.nameAndId());
        players.add(player);
        player.level().addNewPlayer(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public @Nullable ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public void op(NameAndId who) {
        // Always level 4 here; Minecraft uses the server's configured op permission level.
        op(who, 4);
    }

    public void op(NameAndId who, int level) {
        ops.put(who.id(), level);
    }

    public void deop(NameAndId who) {
        ops.remove(who.id());
    }

    public boolean isOp(NameAndId who) {
        return ops.containsKey(who.id());
    }

    /** The player's op level (0 for a non-operator). */
    public int opLevel(NameAndId who) {
        return ops.getOrDefault(who.id(), 0);
    }
}
