// Stand-in for Minecraft's LeavesBlock: distance to the nearest log (1-7, updated by a scheduled tick),
// persistent (player-placed), waterlogged; natural leaves at distance 7 decay on a random tick.
// Drops (the stand-in's loot rule, vanilla's chances): with shears the leaves; else its sapling 1/20
// (jungle 1/40; "<wood>_leaves" -> "<wood>_sapling", azalea leaves -> azalea), sticks 1/50 (1-2),
// an apple 1/200 from oak and dark oak.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public abstract class LeavesBlock extends Block {
    public static final int DECAY_DISTANCE = 7;
    public static final IntegerProperty DISTANCE = BlockStateProperties.DISTANCE;
    public static final BooleanProperty PERSISTENT = BlockStateProperties.PERSISTENT;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    protected final float leafParticleChance;

    protected LeavesBlock(float leafParticleChance, BlockBehaviour.Properties properties) {
        super(properties);
        this.leafParticleChance = leafParticleChance;
        registerDefaultState(defaultBlockState().setValue(DISTANCE, 7).setValue(PERSISTENT, false).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DISTANCE, PERSISTENT, WATERLOGGED);
    }

    /** Placed leaves are persistent (and waterlogged in water). */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState s = defaultBlockState().setValue(PERSISTENT, true)
                .setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER));
        return updateDistance(s, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return state.getValue(DISTANCE) == DECAY_DISTANCE && !state.getValue(PERSISTENT);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (isRandomlyTicking(state)) {
            dropResources(state, level, pos);
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.setBlock(pos, updateDistance(state, level, pos), 3);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, BlockPos pos, Direction dir, BlockPos neighborPos, BlockState neighbor) {
        int d = distanceAt(neighbor) + 1;
        // Minecraft also schedules a water tick here for waterlogged leaves; this stub schedules
        // only the distance re-check.
        if ((d != 1 || state.getValue(DISTANCE) != d) && level instanceof ServerLevel sl) sl.scheduleTick(pos, this, 1);
        return state;
    }

    private static BlockState updateDistance(BlockState state, LevelReader level, BlockPos pos) {
        int d = DECAY_DISTANCE;
        for (Direction dir : Direction.values()) {
            d = Math.min(d, distanceAt(level.getBlockState(pos.relative(dir))) + 1);
            if (d == 1) break;
        }
        return state.setValue(DISTANCE, d);
    }

    private static int distanceAt(BlockState s) {
        if (s.is(BlockTags.LOGS)) return 0;
        return s.hasProperty(DISTANCE) ? s.getValue(DISTANCE) : DECAY_DISTANCE;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.defaultFluidState() : super.getFluidState(state);
    }

    @Override
    protected List<ItemStack> loot(BlockState state, RandomSource random, ItemStack tool) {
        // Only shears keep the leaves; Minecraft's loot also drops them for Silk Touch, which this
        // stub ignores.
        if (tool.is(Items.SHEARS)) return super.loot(state, random, tool);
        List<ItemStack> out = new ArrayList<>();
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        String wood = id.getPath().endsWith("_leaves") ? id.getPath().substring(0, id.getPath().length() - 7) : id.getPath();
        Item sapling = BuiltInRegistries.ITEM.getOptional(id.withPath(wood.endsWith("azalea") ? wood : wood + "_sapling")).orElse(Items.AIR);
        // Fortune is ignored, so the sapling chance stays 1/20 (jungle 1/40) whatever the tool; in
        // Minecraft Fortune raises it, as it does the stick and apple chances.
        if (sapling != Items.AIR && random.nextInt(wood.equals("jungle") ? 40 : 20) == 0) out.add(new ItemStack(sapling));
        if (random.nextInt(50) == 0) out.add(new ItemStack(Items.STICK, 1 + random.nextInt(2)));
        if ((wood.equals("oak") || wood.equals("dark_oak")) && random.nextInt(200) == 0) out.add(new ItemStack(Items.APPLE));
        return out;
    }
}
