// Stand-in for Mojang's VertexConsumer: a chain of vertex attributes; see Recorder for the stand-in's sink.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Mojang's interface has more setters, such as setUv1 and setUv2, which this stub leaves out.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int argb);
    VertexConsumer setUv(float u, float v);
    VertexConsumer setOverlay(int overlay);
    VertexConsumer setLight(int packedLight);
    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    /** One vertex as it was given. */
    record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {}

    /** Keeps every vertex it is given, in order. */
    final class Recorder implements VertexConsumer {
        public final List<Vertex> vertices = new ArrayList<>();
        private float x, y, z, u, v, nx, ny, nz;
        private int color = -1, overlay, light;
        private boolean open;

        private void close() {
            if (open) vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
            open = false;
        }

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            close();
            this.x = x; this.y = y; this.z = z;
            color = -1; u = v = nx = ny = nz = 0; overlay = light = 0;
            open = true;
            return this;
        }
        @Override public VertexConsumer setColor(int argb) { color = argb; return this; }
        @Override public VertexConsumer setUv(float u, float v) { this.u = u; this.v = v; return this; }
        @Override public VertexConsumer setOverlay(int overlay) { this.overlay = overlay; return this; }
        @Override public VertexConsumer setLight(int packedLight) { light = packedLight; return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { nx = x; ny = y; nz = z; return this; }

        /** The vertices so far, the last one included. */
        public List<Vertex> vertices() {
            close();
            return vertices;
        }
    }
}
