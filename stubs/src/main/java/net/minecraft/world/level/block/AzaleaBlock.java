// Stand-in for Minecraft's AzaleaBlock: azalea bushes, on dirt or clay.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AzaleaBlock extends VegetationBlock {
    public AzaleaBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState below, BlockGetter level, BlockPos pos) {
        return super.mayPlaceOn(below, level, pos) || below.is(Blocks.CLAY);
    }
}
