// Stand-in for Mojang's Blaze3D PoseStack (plain host for this mod): a stack of transformation matrices.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f())); }

    public void pushPose() { poses.push(new Pose(new Matrix4f(last().pose))); }
    public void popPose() { poses.pop(); }
    public Pose last() { return poses.peek(); }
    public void translate(double x, double y, double z) { last().pose.translate((float) x, (float) y, (float) z); }
    public void scale(float x, float y, float z) { last().pose.scale(x, y, z); }
    public void mulPose(Quaternionf rotation) { last().pose.rotate(rotation); }

    /**
     * Holds only the position matrix. Minecraft's Pose also keeps a normal matrix, which scale and
     * mulPose update.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }
        public Matrix4f pose() { return pose; }
    }
}
