// Stand-in for Minecraft's HugeMushroomBlock: six face flags; the red and brown caps drop 0-2 of their
// mushroom (vanilla's -6..2 roll), the stem nothing.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class HugeMushroomBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;

    /**
     * Nothing here clears faces on placement or neighbour updates, so all six stay true; Minecraft
     * hides faces touching the same block.
     */
    public HugeMushroomBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(NORTH, true).setValue(EAST, true).setValue(SOUTH, true)
                .setValue(WEST, true).setValue(UP, true).setValue(DOWN, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, DOWN, NORTH, EAST, SOUTH, WEST);
    }

    /**
     * The tool is ignored, so Silk Touch still rolls mushrooms, while Minecraft drops the block
     * itself.
     */
    @Override
    protected List<ItemStack> loot(BlockState state, RandomSource random, ItemStack tool) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        if (!id.getPath().endsWith("_mushroom_block")) return List.of();
        Item drop = BuiltInRegistries.ITEM.getValue(id.withPath(id.getPath().replace("_mushroom_block", "_mushroom")));
        int n = Math.max(0, random.nextInt(9) - 6);
        return drop == Items.AIR || n == 0 ? List.of() : List.of(new ItemStack(drop, n));
    }
}
