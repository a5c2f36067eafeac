// Stand-in for Minecraft's LevelReader: what blocks read when they check whether they can survive.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockAndLightGetter {
    boolean isClientSide();

    default boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }
}
