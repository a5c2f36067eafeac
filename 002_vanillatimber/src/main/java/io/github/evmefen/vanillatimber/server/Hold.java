package io.github.evmefen.vanillatimber.server;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

/**
 * Keeps the chunks around a live fall loaded with a custom ticket type.
 *
 * <p>Several falls can cover one chunk, so tickets are reference counted per (chunk, radius): only the first addition and the last release reach the chunk source.
 */
public final class Hold {
    /**
     * Set only by register(), which must run before any add or release, since both pass it to the
     * chunk source.
     */
    private static TicketType type;

    private Hold() {}

    /**
     * The radius is part of the key because a ticket is removed with the same radius it was added
     * with. One chunk held at two radii is two separate tickets.
     */
    private record Key(long chunk, int radius) {}

    // Per dimension: held tickets and their reference counts.
    private static final Map<ServerLevel, Map<Key, Integer>> HELD = new IdentityHashMap<>();

    /** Registers the ticket type used for held neighborhoods. */
    public static void register() {
        type =
                Registry.register(
                        BuiltInRegistries.TICKET_TYPE,
                        Identifier.fromNamespaceAndPath("vanilla_timber", "fall"),
                        new TicketType(0L, 6));
    }

    /** Chunk radius to hold for a tree of the given height, capped at 12. */
    static int radius(int treeHeight) {
        // Height 40 gives 40/16+2 = 4 chunks. From height 160 up the result stays at 12.
        return Math.min(12, treeHeight / 16 + 2);
    }

    /** Holds a neighborhood for a fall. */
    static void add(ServerLevel level, ChunkPos chunk, int radius) {
        Map<Key, Integer> held = HELD.computeIfAbsent(level, l -> new HashMap<>());
        // merge returns the new count, so only the first holder of a (chunk, radius) adds the
        // ticket.
        if (held.merge(new Key(chunk.pack(), radius), 1, Integer::sum) == 1) {
            level.getChunkSource().addTicketWithRadius(type, chunk, radius);
        }
    }

    /** Drops a neighborhood hold. A release that does not match a held add is ignored. */
    static void release(ServerLevel level, ChunkPos chunk, int radius) {
        Map<Key, Integer> held = HELD.get(level);
        if (held == null) {
            return;
        }
        Key k = new Key(chunk.pack(), radius);
        Integer n = held.get(k);
        if (n == null) {
            return;
        }
        if (n > 1) {
            held.put(k, n - 1);
        } else {
            // This was the last holder, so the entry goes and the ticket is removed with the same
            // radius it was added with.
            held.remove(k);
            level.getChunkSource().removeTicketWithRadius(type, chunk, radius);
        }
    }

    /** Number of held neighborhoods in a dimension. */
    static int count(ServerLevel level) {
        Map<Key, Integer> held = HELD.get(level);
        return held == null ? 0 : held.size();
    }

    /** Forgets every held neighborhood without touching the chunk sources. */
    static void clear() {
        // Tickets already added stay with their chunk sources. Afterwards, release finds no count
        // and removes nothing.
        HELD.clear();
    }
}
