// Stand-in for Minecraft's ChunkMap: which players see a chunk (within their view distance of 10 chunks).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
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
}
