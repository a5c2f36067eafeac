// Stand-in for Minecraft's SnowyDirtBlock (grass block, podzol, mycelium): drops dirt.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class SnowyDirtBlock extends Block {
    public static final BooleanProperty SNOWY = BlockStateProperties.SNOWY;

    public SnowyDirtBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(SNOWY, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SNOWY);
    }

    /**
     * This stub ignores the tool and drops dirt even with Silk Touch, while Minecraft's loot
     * tables then drop the block itself.
     */
    @Override
    protected List<ItemStack> loot(BlockState state, RandomSource random, ItemStack tool) {
        return List.of(new ItemStack(Items.DIRT));
    }
}
