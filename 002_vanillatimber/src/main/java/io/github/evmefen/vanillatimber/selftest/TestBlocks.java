/*
 * Defines seven test blocks for the parity scene and registers them under the vanilla_timber
 * namespace. The registration goes through a caller-supplied sink, or straight into the block
 * registry. Two of them are fruit blocks that survive only with a leaves block directly above
 * them: one reads the block above through the reader as given, the other through that reader cast
 * to Level. Registering also arms the dedicated-server run when that mode is selected.
 */
package io.github.evmefen.vanillatimber.selftest;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.TintedParticleLeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Test-only blocks for the parity scene: a log, a branch, leaves, a vine, a hanging block and two
 * fruit blocks that need leaves above them.
 */
public final class TestBlocks {
    /**
     * This must be set before block() is called. register(sink) assigns it first, for exactly that
     * reason.
     */
    private static BiConsumer<ResourceKey<Block>, Block> sink;

    private TestBlocks() {
    }

    public static boolean wanted() {
        // The blocks are wanted only in a selftest run whose scene property contains "parity". An
        // absent scene property defaults to an empty string, which does not match.
        return System.getProperty("vanilla_timber.selftest") != null
                && System.getProperty("vanilla_timber.selftest.scene", "").contains("parity");
    }

    /** Registers the blocks straight into the block registry. */
    public static void register() {
        register((key, block) -> Registry.register(BuiltInRegistries.BLOCK, key, block));
    }

    /** Registers the blocks through the given sink. */
    public static void register(BiConsumer<ResourceKey<Block>, Block> sink) {
        // The sink is stored before any block() call, since each call hands its block to it.
        TestBlocks.sink = sink;
        // Arms the dedicated-server run when that mode was requested.
        if (ServerRun.wanted()) {
            ServerRun.arm();
        }
        block("test_log", p -> new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0F).setId(p)));
        block("test_branch", p -> new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0F).setId(p)));
        block("test_leaves", p -> new TintedParticleLeavesBlock(0.01F,
            BlockBehaviour.Properties.of().strength(0.2F).randomTicks().noOcclusion().setId(p)));
        block("test_vine", p -> new VineBlock(BlockBehaviour.Properties.of().strength(0.2F).setId(p)));
        block("test_hanging", p -> new Block(
            BlockBehaviour.Properties.of().strength(0.2F).noCollision().setId(p)));
        block("test_fruit", p -> new Fruit(
            BlockBehaviour.Properties.of().strength(0.2F).noOcclusion().setId(p), false));
        block("test_cast", p -> new Fruit(
            BlockBehaviour.Properties.of().strength(0.2F).noOcclusion().setId(p), true));
    }

    /**
     * A block that survives only under leaves. The cast kind reads the block above through the
     * reader cast to a Level.
     */
    private static final class Fruit extends Block {
        /**
         * The shape spans 4–12 on x and z and 4–16 on y. That makes it an 8-wide, 12-tall box that
         * reaches the top face, where the supporting leaves sit.
         */
        private static final VoxelShape SHAPE = Block.box(4, 4, 4, 12, 16, 12);
        private final boolean cast;

        Fruit(BlockBehaviour.Properties properties, boolean cast) {
            super(properties);
            this.cast = cast;
        }

        @Override
        public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            // For the cast kind, the reader must actually be a Level. A reader of any other type
            // throws a ClassCastException here.
            BlockGetter g = cast ? (Level) level : level;
            // Survival depends only on the block type directly above: any LeavesBlock passes,
            // whatever its state.
            return g.getBlockState(pos.above()).getBlock() instanceof LeavesBlock;
        }
    }

    private static void block(String path, Function<ResourceKey<Block>, Block> factory) {
        var key = ResourceKey.create(
            Registries.BLOCK, Identifier.fromNamespaceAndPath("vanilla_timber", path));
        // The key, vanilla_timber:<path>, is given to the factory, so the block's properties carry
        // the same id it is registered under.
        sink.accept(key, factory.apply(key));
    }
}
