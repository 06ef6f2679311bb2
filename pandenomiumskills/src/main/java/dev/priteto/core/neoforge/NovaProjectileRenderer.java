/*
 * Draws the Giga Flare nova for the legend bolt's entity renderer, which has already moved the pose
 * to the bolt. Everything is full-bright, untextured quads in the lightning render type, so no light
 * value is needed. While the bolt charges (chargeTicks 12 down to 1) it is an orb that grows from a
 * spark to its full size: a white core and layered blue halos that turn with time, each quad facing
 * the camera. Once launched it keeps a smaller orb and adds a tapered tail behind it, laid along the
 * heading and turned about that axis to face the camera, with a white inner streak.
 */
package dev.priteto.core.neoforge;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class NovaProjectileRenderer {
    private NovaProjectileRenderer() {}

    /** Colours as 0xAARRGGBB: the white core, the inner and the outer blue of the flare. */
    private static final int CORE = 0xF0FFFFFF, INNER = 0xB066DFFF, OUTER = 0x6053BFFF;

    public static void render(PoseStack pose, MultiBufferSource buffers, float time, int chargeTicks, Vec3 heading, Vec3 toCamera) {
        VertexConsumer out = buffers.getBuffer(RenderType.lightning());
        Matrix4f m = pose.last().pose();
        // The view axis points at the camera; up and right span the plane facing it.
        Vec3 view = toCamera.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : toCamera.normalize();
        Vec3 up = Math.abs(view.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = view.cross(up).normalize();
        up = right.cross(view).normalize();
        boolean charging = chargeTicks > 0;
        // The orb grows over the 12 charge ticks and pulses a little with time.
        float grow = charging ? (12 - Math.min(12, chargeTicks) + 1) / 12F : 0.7F;
        float size = (0.25F + 0.95F * grow) * (1 + 0.08F * (float) Math.sin(time * 0.8F));
        for (int layer = 0; layer < 3; layer++) {
            double spin = time * (0.15 + 0.1 * layer) + layer * Math.PI / 6;
            float s = size * (1 + 0.55F * layer);
            billboard(out, m, right, up, spin, s, layer == 0 ? CORE : layer == 1 ? INNER : OUTER);
        }
        if (charging || heading.lengthSqr() < 1.0E-6) return;
        // The tail runs back along the heading, its width turned towards the camera.
        Vec3 axis = heading.normalize();
        Vec3 side = axis.cross(view);
        side = side.lengthSqr() < 1.0E-6 ? right : side.normalize();
        float length = 2.5F + 0.4F * (float) Math.sin(time * 0.5F);
        tail(out, m, axis, side, size * 1.1F, length, OUTER);
        tail(out, m, axis, side, size * 0.55F, length * 0.8F, INNER);
        tail(out, m, axis, side, size * 0.2F, length * 0.6F, CORE);
    }

    /** A square facing the camera, turned by spin about the view axis. */
    private static void billboard(VertexConsumer out, Matrix4f m, Vec3 right, Vec3 up, double spin, float size, int argb) {
        Vec3 a = right.scale(Math.cos(spin)).add(up.scale(Math.sin(spin))).scale(size);
        Vec3 b = up.scale(Math.cos(spin)).subtract(right.scale(Math.sin(spin))).scale(size);
        quad(out, m, a.add(b), a.scale(-1).add(b), a.scale(-1).subtract(b), a.subtract(b), argb);
    }

    /** A trapezoid from the bolt back along the axis, narrowing to a fifth of its width. */
    private static void tail(VertexConsumer out, Matrix4f m, Vec3 axis, Vec3 side, float width, float length, int argb) {
        Vec3 back = axis.scale(-length), near = side.scale(width), far = side.scale(width * 0.2);
        quad(out, m, near, near.scale(-1), back.subtract(far), back.add(far), argb);
    }

    private static void quad(VertexConsumer out, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int argb) {
        int red = argb >> 16 & 0xFF, green = argb >> 8 & 0xFF, blue = argb & 0xFF, alpha = argb >>> 24;
        for (Vec3 v : new Vec3[] {a, b, c, d}) out.addVertex(m, (float) v.x, (float) v.y, (float) v.z).setColor(red, green, blue, alpha);
    }
}
