// Stand-in for Mojang's PoseStack: a stack of model transforms (position and normal matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Lacks Mojang's scale and quaternion mulPose, so other transforms go in through the matrix
 * mulPose.
 */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        Pose top = last();
        poses.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    public Pose last() { return poses.peek(); }

    public void translate(double x, double y, double z) { last().pose.translate((float) x, (float) y, (float) z); }

    public void mulPose(Matrix4f pose) {
        last().pose.mul(pose);
        last().normal.mul(new Matrix3f(pose).invert().transpose());
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
    }
}
