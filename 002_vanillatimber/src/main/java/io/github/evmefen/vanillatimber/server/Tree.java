package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.core.FallSpec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A planned fall: its blocks with their landing spots and the data the animation needs. */
public record Tree(BlockPos origin, List<Tree.Part> parts, int px, int py, int pz, int bin,
                   FallSpec spec, boolean[] logRings,
                   BlockPos anchor, int gap, boolean hang, int logs, int leaves, int hw,
                   int cw, BlockState log, BlockState leaf, List<BlockPos> roots, BlockPos base,
                   int total, List<BlockPos> watch) {
    /** A falling block with where it comes to rest. */
    public record Part(BlockPos pos, BlockState state, boolean leaf, int tx, int wy, int tz, int k) {
    }

    /** The fall heading in degrees: one of 32 sectors. */
    public double yaw() {
        // bin is a sector from 0 to 31, each 11.25 degrees wide: bin 8 gives 90.0.
        return bin * (360.0 / 32);
    }
}
