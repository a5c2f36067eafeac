// Stand-in for Minecraft's ModelBlockRenderer: tesselates a block model through Fabric's quad emission. Flat
// lighting only (the ambient-occlusion flag is accepted, no smoothing is done): a quad on the block's face reads the
// light of the neighbour it faces, any other quad the block's own cell; colours are tint x face shade.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.ShadeMode;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * The model feeds quads one at a time through an Emitter, whose emit lights and colours each kept
 * quad, hands it to the output, then clears its state for the next quad.
 */
public class ModelBlockRenderer {
    private final boolean cull;
    private final BlockColors blockColors;

    public ModelBlockRenderer(boolean ambientOcclusion, boolean cull, BlockColors blockColors) {
        this.cull = cull;
        this.blockColors = blockColors;
    }

    /** Leaves draw opaque when cutout leaves are off. */
    public static boolean forceOpaque(boolean cutoutLeaves, BlockState state) {
        return !cutoutLeaves && state.getBlock() instanceof LeavesBlock;
    }

    /** Whether a face shows: its neighbour does not fill the cell. */
    public static boolean shouldRenderFace(BlockAndTintGetter level, BlockState state, BlockPos pos, Direction face) {
        // The state argument is not read: vanilla also asks the block whether it skips rendering
        // against its neighbour (glass next to glass), so here such faces still show.
        return !level.getBlockState(pos.relative(face)).isSolidRender();
    }

    /** Emits the model's quads for the block at pos and hands each kept one, lit and coloured, to the output. */
    public void tesselateBlock(BlockQuadOutput output, float x, float y, float z, BlockAndTintGetter level,
                               BlockPos pos, BlockState state, BlockStateModel model, long seed) {
        Predicate<@Nullable Direction> culled = face -> cull && face != null && !shouldRenderFace(level, state, pos, face);
        model.emitQuads(new Emitter(output, x, y, z, level, pos, state, culled), level, pos, state,
                RandomSource.create(seed), culled);
    }

    /** The block-breaking overlay: the model's parts for the state, drawn at full light into the consumer. */
    public void renderBreakingTexture(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack,
                                      VertexConsumer consumer) {
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(RandomSource.create(state.getSeed(pos)), parts);
        PoseStack.Pose pose = poseStack.last();
        for (BlockStateModelPart part : parts)
            for (int i = 0; i <= 6; i++) {
                Direction face = i < 6 ? Direction.values()[i] : null;
                if (face != null && !shouldRenderFace(level, state, pos, face)) continue;
                for (BakedQuad q : part.getQuads(face))
                    for (int v = 0; v < 4; v++) {
                        Vector3fc p = q.position(v);
                        Direction d = q.direction();
                        // Vanilla lights the breaking overlay from the level like the block
                        // itself; this stub always uses full brightness and white.
                        consumer.addVertex(pose.pose(), p.x(), p.y(), p.z()).setColor(-1)
                                .setUv(UVPair.unpackU(q.packedUV(v)), UVPair.unpackV(q.packedUV(v)))
                                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightCoordsUtil.FULL_BRIGHT)
                                .setNormal(d.getStepX(), d.getStepY(), d.getStepZ());
                    }
            }
    }

    /** Whether every corner of the quad lies on the block's face in its direction. */
    private static boolean onFace(BakedQuad q) {
        Direction d = q.direction();
        int a = d.getAxis().ordinal();
        float plane = d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1f : 0f;
        for (int v = 0; v < 4; v++) {
            Vector3fc p = q.position(v);
            if ((a == 0 ? p.x() : a == 1 ? p.y() : p.z()) != plane) return false;
        }
        return true;
    }

    /** The quad emitter tesselation hands to the model. */
    private final class Emitter implements QuadEmitter {
        private final BlockQuadOutput output;
        private final float x, y, z;
        private final BlockAndTintGetter level;
        private final BlockPos pos;
        private final BlockState state;
        private final Predicate<@Nullable Direction> culled;
        private @Nullable BakedQuad quad;
        private @Nullable Direction cullFace;
        private int tintIndex = -1;
        private final int[] colors = new int[4], lightmaps = new int[4];

        Emitter(BlockQuadOutput output, float x, float y, float z, BlockAndTintGetter level, BlockPos pos,
                BlockState state, Predicate<@Nullable Direction> culled) {
            this.output = output;
            this.x = x;
            this.y = y;
            this.z = z;
            this.level = level;
            this.pos = pos;
            this.state = state;
            this.culled = culled;
            reset();
        }

        private void reset() {
            quad = null;
            cullFace = null;
            tintIndex = -1;
            Arrays.fill(colors, -1);
            Arrays.fill(lightmaps, 0);
        }

        @Override public QuadEmitter fromBakedQuad(BakedQuad quad) {
            this.quad = quad;
            tintIndex = quad.materialInfo().tintIndex();
            return this;
        }
        @Override public QuadEmitter cullFace(@Nullable Direction face) { cullFace = face; return this; }
        @Override public QuadEmitter tintIndex(int tintIndex) { this.tintIndex = tintIndex; return this; }
        @Override public QuadEmitter color(int vertexIndex, int color) { colors[vertexIndex] = color; return this; }
        @Override public QuadEmitter lightmap(int vertexIndex, int lightmap) { lightmaps[vertexIndex] = lightmap; return this; }
        /**
         * Per-quad ambient-occlusion and shade-mode settings are dropped here, where Fabric's
         * renderer honours them for the quad.
         */
        @Override public QuadEmitter ambientOcclusion(TriState ao) { return this; }
        @Override public QuadEmitter shadeMode(ShadeMode mode) { return this; }

        @Override
        public QuadEmitter emit() {
            BakedQuad q = quad;
            if (q != null && !culled.test(cullFace)) {
                List<BlockTintSource> tints = blockColors.getTintSources(state);
                int tint = tintIndex >= 0 && tintIndex < tints.size() && tints.get(tintIndex) != null
                        ? tints.get(tintIndex).colorInWorld(state, level, pos) | 0xFF000000 : -1;
                float shade = q.materialInfo().shade() ? level.cardinalLighting().byFace(q.direction()) : 1f;
                int light = BlockModelLighter.getLightCoords(level, onFace(q) ? pos.relative(q.direction()) : pos);
                QuadInstance instance = new QuadInstance();
                for (int v = 0; v < 4; v++) {
                    instance.setColor(v, ARGB.scaleRGB(ARGB.multiply(tint, colors[v]), shade));
                    instance.setLightCoords(v, LightCoordsUtil.pack(
                            Math.max(LightCoordsUtil.block(light), LightCoordsUtil.block(lightmaps[v])),
                            Math.max(LightCoordsUtil.sky(light), LightCoordsUtil.sky(lightmaps[v]))));
                }
                output.put(x, y, z, q, instance);
            }
            reset();
            return this;
        }
    }
}
