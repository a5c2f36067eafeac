// Stand-in for Minecraft's GrowingPlantHeadBlock: the tip of a growing plant, with its age.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Concrete here, unlike Minecraft's abstract class, and without random-tick growth, so heads never
 * grow.
 */
public class GrowingPlantHeadBlock extends GrowingPlantBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_25;

    public GrowingPlantHeadBlock(BlockBehaviour.Properties properties, Direction growthDirection, String plant) {
        super(properties, growthDirection, plant);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }
}
