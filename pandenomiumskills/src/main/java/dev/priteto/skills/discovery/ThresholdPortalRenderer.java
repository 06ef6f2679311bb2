/*
 * Client renderer for ThresholdPortal, registered on the mod event bus, that draws the gate from
 * coloured quads. render centres on the gate, rotates by the portal's yaw and scales everything by
 * formation. It then layers a dark backdrop, wavy rotating bands, two rim rings, orbiting rune
 * marks and jittery bolts. Every shape reduces to line, which turns a segment into a thin quad,
 * and quad, which emits four vertices in one colour.
 */
package dev.priteto.skills.discovery;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "pandenomiumskills", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ThresholdPortalRenderer extends EntityRenderer<ThresholdPortal> {
    public ThresholdPortalRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(DiscoveryContent.PORTAL.get(), ThresholdPortalRenderer::new);
    }

    @Override
    public ResourceLocation getTextureLocation(ThresholdPortal portal) {
        return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    }

    @Override
    public void render(ThresholdPortal portal, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float growth = portal.formation(partial);
        // Returns before pushPose, so a portal that is fully faded or not yet formed leaves the
        // pose stack untouched.
        if (growth <= 0) return;
        pose.pushPose();
        // The centre sits 2.1 above the feet, the same as intersectsGate and the server particles,
        // so scaling grows the gate from its middle.
        pose.translate(0, 2.1, 0);
        pose.mulPose(Axis.YP.rotationDegrees(-portal.getYRot()));
        pose.scale(growth, growth, growth);
        Matrix4f m = pose.last().pose();
        VertexConsumer v = buffers.getBuffer(RenderType.lightning());
        // About 0.035 radians per tick drives all rotation and wobble.
        float time = portal.age(partial) * 0.035f;
        int segments = 80;
        // Dark elliptical backdrop.
        for (int i = 0; i < segments; i++) {
            double a = i * Math.PI * 2 / segments, b = (i + 1) * Math.PI * 2 / segments;
            // Each quad is a pie slice: two corners at the centre form a triangle out to the 1.40
            // by 1.94 rim.
            quad(v, m, 0, 0, Math.cos(a) * 1.40, Math.sin(a) * 1.94,
                    Math.cos(b) * 1.40, Math.sin(b) * 1.94, 0, 0, 0.015f, 22, 12, 65, 210);
        }
        // Rotating, wavy inner bands.
        for (int band = 0; band < 7; band++) {
            // Seven bands at fractions 0.16 to 1.12 of the ellipse size; ra and rb add a
            // four-lobed wobble of 0.035 that shifts with time and band index.
            double r = 0.16 + band * 0.16;
            for (int i = 0; i < 64; i++) {
                double a = i * Math.PI * 2 / 64, b = (i + 1) * Math.PI * 2 / 64;
                double ra = r + 0.035 * Math.sin(a * 4 + time * 2 + band);
                double rb = r + 0.035 * Math.sin(b * 4 + time * 2 + band);
                // The band fraction is scaled by 1.40 and 1.94, so every band keeps the backdrop's
                // elliptical shape.
                line(v, m, Math.cos(a + time) * ra * 1.40, Math.sin(a + time) * ra * 1.94,
                        Math.cos(b + time) * rb * 1.40, Math.sin(b + time) * rb * 1.94,
                        0.012, 0.025f, 80 + band * 15, 70, 220, 95);
            }
        }
        // Small z offsets order the layers in depth: rings at 0, backdrop 0.015, bands 0.025,
        // runes 0.03 and bolts 0.06 to 0.065.
        ring(v, m, 1.48, 2.04, 0.05, 0f, 130, 75, 255, 230);
        ring(v, m, 1.63, 2.23, 0.022, 0f, 100, 215, 255, 230);
        // Rune marks orbiting the rim.
        for (int i = 0; i < 24; i++) {
            // 24 marks spaced 15° apart, orbiting at 0.17 of the band rotation speed.
            double a = i * Math.PI * 2 / 24 + time * 0.17;
            double x = Math.cos(a) * 1.56, y = Math.sin(a) * 2.14;
            // Each mark is a slanted stroke plus a short crossbar.
            line(v, m, x - 0.035, y - 0.065, x + 0.035, y + 0.065, 0.014, 0.03f, 160, 240, 255, 240);
            line(v, m, x - 0.035, y + 0.025, x + 0.035, y + 0.025, 0.012, 0.03f, 160, 240, 255, 240);
        }
        // Crackling bolts, reseeded every four ticks.
        Random rng = new Random(portal.getId() * 137L + (long) (portal.age(partial) / 4f));
        for (int bolt = 0; bolt < 5; bolt++) {
            double a = rng.nextDouble() * Math.PI * 2;
            // Bolts start on an ellipse just outside the outer ring and wander in six steps of up
            // to ±0.25 by ±0.325.
            double px = Math.cos(a) * 1.62, py = Math.sin(a) * 2.22;
            for (int step = 1; step <= 6; step++) {
                double x = px + (rng.nextDouble() - 0.5) * 0.5;
                double y = py + (rng.nextDouble() - 0.5) * 0.65;
                // Each step is drawn twice: first a wide dim halo, then a thin bright core
                // slightly in front of it.
                line(v, m, px, py, x, y, 0.055, 0.06f, 90, 80, 255, 75);
                line(v, m, px, py, x, y, 0.013, 0.065f, 190, 240, 255, 245);
                px = x;
                py = y;
            }
        }
        pose.popPose();
        super.render(portal, yaw, partial, pose, buffers, light);
    }

    private static void ring(VertexConsumer v, Matrix4f m, double rx, double ry, double width,
                             float z, int r, int g, int b, int a) {
        // 96 segments approximate the ellipse, with rx and ry as its semi-axes.
        int n = 96;
        for (int i = 0; i < n; i++) {
            double p = i * Math.PI * 2 / n, q = (i + 1) * Math.PI * 2 / n;
            line(v, m, Math.cos(p) * rx, Math.sin(p) * ry, Math.cos(q) * rx, Math.sin(q) * ry, width, z, r, g, b, a);
        }
    }

    private static void line(VertexConsumer v, Matrix4f m, double x1, double y1, double x2, double y2,
                             double w, float z, int r, int g, int b, int a) {
        double len = Math.hypot(x2 - x1, y2 - y1);
        // Segments of near-zero length are skipped so the normal never divides by zero.
        if (len < 1.0E-6) return;
        // Perpendicular of length w; e.g. (0,0)→(1,0) with w 0.1 gives corners (0,0.1), (1,0.1),
        // (1,-0.1) and (0,-0.1).
        double nx = -(y2 - y1) / len * w, ny = (x2 - x1) / len * w;
        quad(v, m, x1 + nx, y1 + ny, x2 + nx, y2 + ny, x2 - nx, y2 - ny, x1 - nx, y1 - ny, z, r, g, b, a);
    }

    private static void quad(VertexConsumer v, Matrix4f m, double x1, double y1, double x2, double y2,
                             double x3, double y3, double x4, double y4, float z, int r, int g, int b, int a) {
        // Vertices go out in the given order, all in one colour, transformed by the caller's pose
        // matrix m.
        v.addVertex(m, (float) x1, (float) y1, z).setColor(r, g, b, a);
        v.addVertex(m, (float) x2, (float) y2, z).setColor(r, g, b, a);
        v.addVertex(m, (float) x3, (float) y3, z).setColor(r, g, b, a);
        v.addVertex(m, (float) x4, (float) y4, z).setColor(r, g, b, a);
    }
}
