// Stand-in for Minecraft's VineBlock: faces up/north/east/south/west; a face holds on to a full block
// beside it (or, sideways, to the same face of a vine above). Without any held face it cannot survive.
// Drops only with shears.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * No random tick is defined, so these vines never spread or grow downward as Minecraft's do.
 */
public class VineBlock extends Block {
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION =
            Map.of(Direction.UP, UP, Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);

    public VineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(UP, false).setValue(NORTH, false).setValue(EAST, false)
                .setValue(SOUTH, false).setValue(WEST, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, NORTH, EAST, SOUTH, WEST);
    }

    private boolean holds(LevelReader level, BlockPos pos, Direction d) {
        BlockPos n = pos.relative(d);
        if (level.getBlockState(n).isFaceSturdy(level, n, d.getOpposite())) return true;
        if (d == Direction.UP) return false;
        BlockState above = level.getBlockState(pos.above());
        return above.is(this) && above.getValue(PROPERTY_BY_DIRECTION.get(d));
    }

    private BlockState held(BlockState state, LevelReader level, BlockPos pos) {
        for (var e : PROPERTY_BY_DIRECTION.entrySet())
            if (state.getValue(e.getValue()) && !holds(level, pos, e.getKey())) state = state.setValue(e.getValue(), false);
        return state;
    }

    private static boolean hasFaces(BlockState state) {
        for (BooleanProperty p : PROPERTY_BY_DIRECTION.values()) if (state.getValue(p)) return true;
        return false;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return hasFaces(held(state, level, pos));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, BlockPos pos, Direction dir, BlockPos neighborPos, BlockState neighbor) {
        BlockState s = held(state, level, pos);
        return hasFaces(s) ? s : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected List<ItemStack> loot(BlockState state, RandomSource random, ItemStack tool) {
        return tool.is(Items.SHEARS) ? super.loot(state, random, tool) : List.of();
    }
}
