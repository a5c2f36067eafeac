package io.github.evmefen.vanillatimber.client;

import com.mojang.blaze3d.vertex.QuadInstance;

import io.github.evmefen.vanillatimber.net.TreeFall;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockModelLighter;
import net.minecraft.client.renderer.block.BlockQuadOutput;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bakes the per-corner color and light of block states as they would lie in
 * the world. Each {@link #run} tesselates one block with vanilla's renderer
 * against a fake view of the world, collecting the resulting quads instead of
 * drawing them.
 *
 * <p>In {@link #treeOnly} mode only the tree's own cells are seen; everything
 * else reads as AIR, and for non-leaf blocks the tree's leaves read as AIR too.
 */
final class RestLight implements BlockQuadOutput {

    /** Uniform face shading of 1 on every side. */
    private static final CardinalLighting FLAT = new CardinalLighting(1f, 1f, 1f, 1f, 1f, 1f);
    private final ModelBlockRenderer renderer;
    private final Getter getter = new Getter();
    /**
     * Keyed by identity, so get finds only the very quad instance received in put. Cleared at the
     * start of every run.
     */
    private final Map<BakedQuad, int[]> quads = new IdentityHashMap<>();
    private final boolean treeOnly;

    /** The cells of a fall over the world, or alone when {@code treeOnly} is set. */
    RestLight(ClientLevel level, TreeFall fall, boolean treeOnly) {
        this.treeOnly = treeOnly;
        this.getter.treeOnly = treeOnly;
        Minecraft mc = Minecraft.getInstance();
        this.renderer = new ModelBlockRenderer(
                mc.options.ambientOcclusion().get(), true, mc.getBlockColors());
        this.getter.level = level;
        this.getter.lightEngine = level.getLightEngine();
        this.getter.cardinalLighting = FLAT;
        BlockPos origin = fall.origin();
        int[] packed = fall.cells();
        // Each cell is four ints: x, y and z offsets from the origin, then a flags word whose bits
        // from 2 up index the palette and whose bit 0 marks a leaf. For example, flags 9 is
        // palette entry 2, a leaf.
        for (int i = 0; i < fall.blocks(); i++) {
            long pos = BlockPos.asLong(origin.getX() + packed[i * 4],
                    origin.getY() + packed[i * 4 + 1], origin.getZ() + packed[i * 4 + 2]);
            this.getter.tree.put(pos, fall.palette().get(packed[i * 4 + 3] >> 2));
            if ((packed[i * 4 + 3] & 1) != 0) {
                this.getter.leaves.add(pos);
            }
        }
    }

    /** The lying blocks over the world, with the given positions read as AIR. */
    RestLight(ClientLevel level, Long2ObjectOpenHashMap<BlockState> lying, LongOpenHashSet backdrop) {
        this.treeOnly = false;
        Minecraft mc = Minecraft.getInstance();
        this.renderer = new ModelBlockRenderer(
                mc.options.ambientOcclusion().get(), true, mc.getBlockColors());
        this.getter.level = level;
        this.getter.lightEngine = level.getLightEngine();
        this.getter.cardinalLighting = FLAT;
        // Lying blocks win over the backdrop, because getBlockState checks tree before air.
        this.getter.tree.putAll(lying);
        this.getter.air = backdrop;
    }

    /** Render one state at a position; baked quads are then queryable by {@link #get}. */
    void run(BlockPos pos, BlockState state) {
        quads.clear();
        BlockPos at = pos.immutable(); // the getter keeps these for the whole render
        getter.blockPos = at;
        getter.randomSeedPos = at;
        getter.blockState = state;
        // In tree-only mode a non-leaf block sees the tree's leaves as AIR, while a leaf block
        // sees them as they are.
        getter.skipLeaves = treeOnly && !getter.leaves.contains(at.asLong());
        if (treeOnly) {
            // Tree-only renders must not reuse lighter results cached from the real world.
            BlockModelLighter.clearCache();
        }
        try {
            renderer.tesselateBlock(this, 0f, 0f, 0f, getter, at, state,
                    Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state),
                    state.getSeed(at));
        } finally {
            // Runs even if tesselation throws, so caching is enabled again after every tree-only
            // render.
            if (treeOnly) {
                BlockModelLighter.enableCaching();
            }
        }
    }

    /** Enable the lighter's cache for a series of renders (not in tree-only mode). */
    void begin() {
        if (!treeOnly) {
            BlockModelLighter.enableCaching(); // tree-only handles its cache around each render
        }
    }

    /** Release the lighter's cache; the renderer stays reusable. */
    void end() {
        // Ends a series opened by begin; a later series can start again with begin.
        BlockModelLighter.clearCache();
    }

    /** The baked (color, packed light) per corner, or null for quads we didn't receive. */
    int[] get(Object quad) {
        return quads.get(quad);
    }

    @Override
    public void put(float x, float y, float z, BakedQuad quad, QuadInstance instance) {
        // Layout: the colors of corners 0 to 3 in slots 0 to 3, then their packed light in slots 4
        // to 7.
        int[] baked = new int[8];
        for (int i = 0; i < 4; i++) {
            baked[i] = instance.getColor(i);
            baked[4 + i] = instance.getLightCoords(i);
        }
        quads.put(quad, baked);
    }

    /**
     * The fake world view: the tree's cells read their states; elsewhere the
     * {@link #air} positions read AIR, then either AIR (tree-only) or the real level.
     */
    private static final class Getter extends MovingBlockRenderState {
        ClientLevel level;
        final Long2ObjectOpenHashMap<BlockState> tree = new Long2ObjectOpenHashMap<>();
        final LongOpenHashSet leaves = new LongOpenHashSet();
        /** Positions read as AIR; null = unused. */
        LongOpenHashSet air;
        boolean skipLeaves;
        boolean treeOnly;

        @Override
        public BlockState getBlockState(BlockPos pos) {
            // Order matters: tree cells first, then the air set, then AIR in tree-only mode or the
            // real level otherwise.
            BlockState fallen = tree.get(pos.asLong());
            if (fallen != null) {
                return skipLeaves && leaves.contains(pos.asLong()) ? Blocks.AIR.defaultBlockState() : fallen;
            }
            if (air != null && air.contains(pos.asLong())) {
                return Blocks.AIR.defaultBlockState();
            }
            return treeOnly ? Blocks.AIR.defaultBlockState() : level.getBlockState(pos);
        }

        /** No block entities are seen. */
        @Override
        public BlockEntity getBlockEntity(BlockPos pos) {
            return null;
        }

        @Override
        public int getBlockTint(BlockPos pos, ColorResolver resolver) {
            return level.getBlockTint(pos, resolver); // tints read the real level
        }

        @Override
        public int getHeight() {
            return level.getHeight();
        }

        @Override
        public int getMinY() {
            return level.getMinY();
        }
    }
}
