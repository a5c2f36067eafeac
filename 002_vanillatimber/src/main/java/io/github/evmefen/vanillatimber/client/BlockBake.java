/*
 * Flattens the baked model of one block state into Quad records. Each record holds four vertex
 * positions and UVs, a tint colour, a shade face, light emission, a render layer, and light arrays
 * read from RestLight. block() collects the model parts, runs each RestLight for the block, then
 * walks every part's face quads and unculled quads. The part and result lists are reused, so the
 * list block() returns is cleared and refilled by the next call.
 */
package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.net.TreeFall;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3fc;

final class BlockBake {
    /**
     * One model quad: pos holds x, y, z for vertices 0 to 3, and uv holds u, v for the same four
     * vertices.
     */
    static final class Quad {
        final float[] pos = new float[12];
        final float[] uv = new float[8];
        /**
         * -1 means untinted; any other value is a colour forced to full alpha.
         */
        int color = -1;
        /**
         * Ordinal of the Direction used to shade this quad.
         */
        int shade;
        int emission;
        RenderPass.Layer layer;
        /**
         * self is filled only when this BlockBake was built from a TreeFall; otherwise it stays
         * null.
         */
        int[] rest, self;
    }

    // quads without shading take the UP shade
    private static Direction shadeOverride(BakedQuad q) {
        return q.materialInfo().shade() ? null : Direction.UP;
    }

    private static final Direction[] DIRS = Direction.values();

    private final Minecraft mc = Minecraft.getInstance();
    private final ClientLevel level;
    private final RestLight rest;
    private final RestLight own;
    private final boolean cutoutLeaves = mc.options.cutoutLeaves().get();
    private final List<BlockStateModelPart> parts = new ArrayList<>();
    private final List<Quad> out = new ArrayList<>();

    void begin() { rest.begin(); }

    void end() { rest.end(); }

    /**
     * Uses the caller's RestLight and has no own light, so every Quad.self stays null.
     */
    BlockBake(ClientLevel level, RestLight rest) {
        this.level = level;
        this.rest = rest;
        this.own = null;
    }

    /**
     * Builds two RestLights from the same message, differing only in the boolean flag, so rest and
     * self are both filled.
     */
    BlockBake(ClientLevel level, TreeFall msg) {
        this.level = level;
        this.rest = new RestLight(level, msg, false);
        this.own = new RestLight(level, msg, true);
    }

    List<Quad> block(BlockPos c, BlockState state) {
        List<BlockTintSource> tinters = mc.getBlockColors().getTintSources(state);
        int[] tints = new int[tinters.size()];
        for (int i = 0; i < tints.length; i++) {
            BlockTintSource t = tinters.get(i);
            // A null tint source leaves -1; any other colour is ORed with 0xFF000000 to force full
            // alpha.
            tints[i] = t == null ? -1 : t.colorInWorld(state, level, c) | 0xFF000000;
        }

        parts.clear();
        // Seeding from state.getSeed(c) makes the picked parts depend only on state and position,
        // so repeated calls yield the same variant.
        mc.getModelManager().getBlockStateModelSet().get(state)
                .collectParts(RandomSource.create(state.getSeed(c)), parts);

        // Both RestLights run for this block before any get(q) below reads per-quad values from
        // them.
        rest.run(c, state);
        if (own != null) own.run(c, state);
        boolean opaque = ModelBlockRenderer.forceOpaque(cutoutLeaves, state);
        out.clear();
        // i runs from 0 to 6: indices 0 to 5 fetch each Direction's face quads, and 6 passes null
        // for quads tied to no face.
        for (BlockStateModelPart part : parts)
            for (int i = 0; i <= 6; i++)
                for (BakedQuad q : part.getQuads(i < 6 ? DIRS[i] : null)) {
                    Quad r = new Quad();
                    // When forceOpaque holds, every quad goes to SOLID whatever its own layer.
                    ChunkSectionLayer vl = opaque ? ChunkSectionLayer.SOLID : q.materialInfo().layer();
                    r.layer = switch (vl) {
                        case SOLID -> RenderPass.Layer.SOLID;
                        case CUTOUT -> RenderPass.Layer.CUTOUT;
                        case TRANSLUCENT -> RenderPass.Layer.TRANSLUCENT;
                    };
                    int ti = q.materialInfo().tintIndex();
                    // A negative tint index, or one past the tint sources, leaves the quad
                    // untinted.
                    r.color = ti >= 0 && ti < tints.length ? tints[ti] : -1;
                    Direction sd = BlockBake.shadeOverride(q);
                    // For example, an unshaded quad facing NORTH takes UP's ordinal and is shaded
                    // like a top face.
                    r.shade = (sd != null ? sd : q.direction()).ordinal();
                    r.emission = q.materialInfo().lightEmission();
                    r.rest = rest.get(q);
                    r.self = own != null ? own.get(q) : null;
                    for (int v = 0; v < 4; v++) {
                        Vector3fc p = q.position(v);
                        r.pos[v * 3] = p.x();
                        r.pos[v * 3 + 1] = p.y();
                        r.pos[v * 3 + 2] = p.z();
                        long uv = q.packedUV(v);
                        r.uv[v * 2] = UVPair.unpackU(uv);
                        r.uv[v * 2 + 1] = UVPair.unpackV(uv);
                    }
                    out.add(r);
                }
        return out;
    }
}
