package io.github.evmefen.vanillatimber.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.evmefen.vanillatimber.client.compat.IrisCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.Direction;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * One frame's drawing: the pose stack, the camera position and the collector
 * that geometry is submitted to.
 */
public final class RenderPass {

    /** Which layer a quad is drawn in; picks the RenderType. */
    enum Layer { SOLID, CUTOUT, CUTOUT_MIPPED, TRANSLUCENT }

    final PoseStack ps;
    final Vec3 cam;
    public boolean shadow;

    private final SubmitNodeCollector out;
    Object look;

    /** One piece of geometry, rendered with the given pose into a vertex consumer. */
    interface Geometry {
        void render(Matrix4f pose, VertexConsumer vc);
    }

    /** A pass taking its camera position from the level render state. */
    public RenderPass(PoseStack ps, LevelRenderState state, SubmitNodeCollector out) {
        this.ps = ps;
        this.cam = state.cameraRenderState.pos;
        this.out = out;
    }

    /** A pass with an explicit camera position. */
    public RenderPass(PoseStack ps, Vec3 camera, SubmitNodeCollector out) {
        this.ps = ps;
        this.cam = camera;
        this.out = out;
    }

    /** Queue one piece of geometry under the given model transform. */
    void submit(Matrix4f model, RenderPass.Layer layer, RenderPass.Geometry geometry) {
        // Push and pop must stay paired, so the model transform applies to this submission only
        // and the stack returns to its prior state.
        ps.pushPose();
        ps.mulPose(model);
        // The collector supplies the pose when it draws; only that pose's matrix reaches the
        // geometry.
        this.out.submitCustomGeometry(this.ps, type(layer), (pose, vc) -> geometry.render(pose.pose(), vc));
        this.ps.popPose();
    }

    void flush() {
        Looks.flush(this);
    }

    SubmitNodeCollector target() {
        return out;
    }

    /** The level's per-face shading, indexed by {@link Direction} ordinal. */
    float[] shades(ClientLevel level) {
        CardinalLighting lighting = level.cardinalLighting();
        // One entry per Direction, six in all, which is the layout Shading.factor reads by
        // ordinal.
        float[] shades = new float[Direction.values().length];
        for (var face : Direction.values()) {
            shades[face.ordinal()] = lighting.byFace(face);
        }
        return shades;
    }

    /** The moving-block RenderType for a layer; with Iris active, non-translucent layers use item cutout. */
    private static RenderType type(RenderPass.Layer layer) {
        // Translucent keeps its moving-block type even with Iris; CUTOUT and CUTOUT_MIPPED share
        // one type either way.
        if (IrisCompat.active() && layer != RenderPass.Layer.TRANSLUCENT) {
            return RenderTypes.itemCutout(TextureAtlas.LOCATION_BLOCKS);
        }
        return switch (layer) {
            case SOLID -> RenderTypes.solidMovingBlock();
            case CUTOUT, CUTOUT_MIPPED -> RenderTypes.cutoutMovingBlock();
            case TRANSLUCENT -> RenderTypes.translucentMovingBlock();
        };
    }

    /** Partial ticks for client animation. */
    static float partial(Minecraft mc) {
        return mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
    }
}
