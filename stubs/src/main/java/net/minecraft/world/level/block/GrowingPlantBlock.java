// Stand-in for Minecraft's GrowingPlantBlock (weeping/twisting/cave vines): survives while the block it grows
// from is the same plant or a full block.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class GrowingPlantBlock extends Block {
    protected final Direction growthDirection;
    private final String plant;

    protected GrowingPlantBlock(BlockBehaviour.Properties properties, Direction growthDirection, String plant) {
        super(properties);
        this.growthDirection = growthDirection;
        this.plant = plant;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos from = pos.relative(growthDirection.getOpposite());
        BlockState s = level.getBlockState(from);
        return s.getBlock() instanceof GrowingPlantBlock g && g.plant.equals(plant) || s.isFaceSturdy(level, from, growthDirection);
    }

    /**
     * This stub turns the block to air at once on any neighbour change, while Minecraft's
     * GrowingPlantBlock schedules a tick that then breaks the block with drops.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, BlockPos pos, Direction dir, BlockPos neighborPos, BlockState neighbor) {
        return canSurvive(state, level, pos) ? state : Blocks.AIR.defaultBlockState();
    }
}
