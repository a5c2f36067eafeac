// Stand-in for Minecraft's LevelChunk: a chunk of a level (every chunk is always loaded here).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public record LevelChunk(Level level, ChunkPos pos) {
    public ChunkPos getPos() {
        return pos;
    }
}
