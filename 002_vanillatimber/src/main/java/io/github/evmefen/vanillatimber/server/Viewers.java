package io.github.evmefen.vanillatimber.server;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

// Tracks which players have announced themselves as running Timber locally.
public final class Viewers {
    private static final Set<UUID> LOCAL = ConcurrentHashMap.newKeySet();

    // Test override: VANILLA makes nobody local, BOTH makes nobody hidden.
    public static final int VANILLA = 1;
    public static final int BOTH = 2;
    /**
     * Volatile so an override set on one thread is seen by every reader.
     */
    public static volatile int test;

    private Viewers() {}

    /**
     * Only VANILLA bypasses the set; BOTH still reports players who said hello.
     */
    public static boolean local(ServerPlayer player) {
        return switch (test) {
            case VANILLA -> false;
            default -> LOCAL.contains(player.getUUID());
        };
    }

    // A local player is hidden from unless the BOTH override is active.
    public static boolean hidden(ServerPlayer player) {
        return test != BOTH && local(player);
    }

    public static void hello(ServerPlayer player) { LOCAL.add(player.getUUID()); }

    /**
     * Both calls key on UUID, so repeats are harmless.
     */
    public static void leave(ServerPlayer player) { LOCAL.remove(player.getUUID()); }

    static void clear() { LOCAL.clear(); }
}
