// Stand-in for Minecraft's SubmitNodeStorage: keeps the frame's submissions, then "draws" each one into a
// vertex recorder and counts what it was given (per render type name).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private record Custom(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {}

    private final List<Custom> custom = new ArrayList<>();
    /** The last drawn frame: submissions, vertices, and vertices by render type name. */
    public int submissions, vertices;
    public final Map<String, Integer> verticesByType = new TreeMap<>();

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack at = new PoseStack(); // a copy of the current pose, as it is now
        at.last().pose().set(new Matrix4f(poseStack.last().pose()));
        at.last().normal().set(new Matrix3f(poseStack.last().normal()));
        custom.add(new Custom(at, renderType, renderer));
    }

    /** Draws everything submitted since the last call and counts it. */
    public void endFrame() {
        submissions = custom.size();
        vertices = 0;
        verticesByType.clear();
        for (Custom c : custom) {
            VertexConsumer.Recorder out = new VertexConsumer.Recorder();
            c.renderer().render(c.pose().last(), out);
            int n = out.vertices().size();
            vertices += n;
            verticesByType.merge(c.type().name(), n, Integer::sum);
        }
        custom.clear();
    }
}
