// Stand-in for Minecraft's ServerChunkCache: every chunk is loaded; tickets are only counted.
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    /** Held tickets: "type chunk radius" -> count. */
    private final Map<String, Integer> tickets = new ConcurrentHashMap<>();

    ServerChunkCache(ServerLevel level) {
        chunkMap = new ChunkMap(level);
    }

    private static String key(TicketType type, ChunkPos pos, int radius) {
        return System.identityHashCode(type) + " " + pos + " " + radius;
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.merge(key(type, pos, radius), 1, Integer::sum);
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.computeIfPresent(key(type, pos, radius), (k, n) -> n > 1 ? n - 1 : null);
    }

    /** A player moved: nothing to load here. */
    public void move(ServerPlayer player) {}
}
