// Stand-in for Minecraft's ChunkMap: which players see a chunk (within their view distance of 10 chunks), and
// which players each entity was sent to (TrackedEntity.seenBy; pairing follows distance and broadcastToPlayer).
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

/**
 * Keeps, per entity id, the set of player connections that have been sent that entity, pairing and
 * unpairing through ServerEntity as players and entities are added, removed or moved on each tick;
 * one chessboard chunk distance rule serves both getPlayers and entity pairing.
 */
public class ChunkMap {
    /**
     * Fixed here, whereas Minecraft takes the view distance from the server's settings.
     */
    public static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Players whose view reaches the chunk; {@code onlyOnBoundary} asks for those at the edge only. */
    public List<ServerPlayer> getPlayers(ChunkPos chunk, boolean onlyOnBoundary) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            int d = ChunkPos.containing(p.blockPosition()).getChessboardDistance(chunk);
            if (onlyOnBoundary ? d == VIEW_DISTANCE : d <= VIEW_DISTANCE) out.add(p);
        }
        return out;
    }

    /** The level's entities by id, each with the players it was sent to. */
    public final Int2ObjectMap<TrackedEntity> entityMap = new Int2ObjectOpenHashMap<>();

    void addEntity(Entity entity) {
        if (entityMap.containsKey(entity.getId())) return;
        TrackedEntity tracked = new TrackedEntity(entity);
        entityMap.put(entity.getId(), tracked);
        tracked.updatePlayers(level.players());
        if (entity instanceof ServerPlayer p) for (TrackedEntity t : List.copyOf(entityMap.values())) t.updatePlayer(p);
    }

    void removeEntity(Entity entity) {
        if (entity instanceof ServerPlayer p) for (TrackedEntity t : entityMap.values()) t.removePlayer(p);
        TrackedEntity tracked = entityMap.remove(entity.getId());
        if (tracked != null) tracked.broadcastRemoved();
    }

    /** Pairing follows where the players and entities are now. */
    void tick() {
        for (TrackedEntity t : List.copyOf(entityMap.values())) t.updatePlayers(level.players());
    }

    public class TrackedEntity {
        final ServerEntity serverEntity;
        final Entity entity;
        public final Set<ServerGamePacketListenerImpl> seenBy = new HashSet<>();

        TrackedEntity(Entity entity) {
            this.entity = entity;
            this.serverEntity = new ServerEntity(entity);
        }

        public void updatePlayer(ServerPlayer player) {
            if (player == entity || player.connection == null) return;
            int d = ChunkPos.containing(player.blockPosition()).getChessboardDistance(ChunkPos.containing(entity.blockPosition()));
            if (d <= VIEW_DISTANCE && entity.broadcastToPlayer(player)) {
                if (seenBy.add(player.connection)) serverEntity.addPairing(player);
            } else if (seenBy.remove(player.connection)) {
                serverEntity.removePairing(player);
            }
        }

        public void updatePlayers(List<ServerPlayer> players) {
            for (ServerPlayer p : players) updatePlayer(p);
        }

        public void removePlayer(ServerPlayer player) {
            if (seenBy.remove(player.connection)) serverEntity.removePairing(player);
        }

        public void broadcastRemoved() {
            for (ServerGamePacketListenerImpl c : seenBy) serverEntity.removePairing(c.getPlayer());
            seenBy.clear();
        }
    }
}
