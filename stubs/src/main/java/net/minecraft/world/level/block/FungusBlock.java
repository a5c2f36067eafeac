// Stand-in for Minecraft's FungusBlock: crimson and warped fungi, on nylium, mycelium, soul soil or dirt.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FungusBlock extends VegetationBlock {
    public FungusBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState below, BlockGetter level, BlockPos pos) {
        return below.is(BlockTags.NYLIUM) || below.is(Blocks.MYCELIUM) || below.is(Blocks.SOUL_SOIL) || super.mayPlaceOn(below, level, pos);
    }
}
