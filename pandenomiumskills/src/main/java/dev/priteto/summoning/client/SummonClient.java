/*
 * Plays a short screen overlay whenever a summoning effect message arrives. onFx stores the phase
 * and a clamped length and stamps a start time. Each GUI render then measures elapsed time against
 * that stamp, so the animation speed does not depend on frame rate. It draws a darkening tint,
 * four dotted elliptical rings and eighteen sparks, then switches itself off once the time runs
 * out.
 */
package dev.priteto.summoning.client;

import dev.priteto.summoning.net.SummonFxPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Draws the transient client-side summoning overlay: a darkening screen
 * with rotating rings and drifting sparks, timed in wall-clock ticks.
 */
@EventBusSubscriber(modid = "pandenomiumskills", value = Dist.CLIENT)
public final class SummonClient {
    /**
     * -1 means idle. Any other value is the phase of the overlay now showing.
     */
    private static int phase = -1;
    private static int duration = 0;
    private static long startedNanos;

    private SummonClient() {
    }

    /**
     * A new message restarts any running overlay. Its length is clamped, so 0 becomes 1 and 500
     * becomes 120 ticks.
     */
    public static void onFx(SummonFxPayload msg) {
        phase = msg.phase();
        duration = Math.max(1, Math.min(120, msg.durationTicks()));
        startedNanos = System.nanoTime();
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        if (phase < 0 || Minecraft.getInstance().player == null) return;
        // 50,000,000 ns is one 50 ms game tick.
        double ticks = (System.nanoTime() - startedNanos) / 50_000_000.0;
        if (ticks > duration) {
            phase = -1;
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int w = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        int h = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        double t = ticks / duration;
        // Phase 0 eases the tint in toward 0.77 (at t = 0.5 it is about 0.17). Every other phase
        // fades it out linearly from 0.77.
        double darkness = phase == 0 ? Math.max(0, Math.min(0.77, Math.pow(t, 2.2) * 0.77))
                : Math.max(0, 0.77 * (1 - t));
        // The darkness goes into the alpha byte above a fixed RGB.
        g.fill(0, 0, w, h, ((int) (darkness * 255) << 24) | 0x160408);

        int cx = w / 2, cy = h / 2, maxRadius = Math.min(w / 3, h / 2);
        double pulse = (Math.sin(ticks * 0.29) + 1) * 0.5;
        for (int layer = 0; layer < 4; layer++) {
            // Base radii run from 0.44 to 0.89 of maxRadius, plus up to 4 pixels of pulse.
            int r = (int) (maxRadius * (0.44 + layer * 0.15) + pulse * 4);
            int rh = (int) (r * 0.72);
            int color = switch (layer) {
                case 0 -> 0xB0FF5B43;
                case 1 -> 0xC0C442E6;
                case 2 -> 0x90FC276C;
                default -> 0x607728B8;
            };
            double rotation = ticks * (0.036 + layer * 0.016) * (layer % 2 == 0 ? 1 : -1);
            for (int step = 0; step < 72; step++) {
                // Of every 18 steps, the five with remainders 13 to 17 are skipped to leave gaps,
                // and the gaps are offset per layer.
                if ((step + layer * 5) % 18 > 12) continue;
                // 72 steps of π/36 cover one full turn.
                double a = step * (Math.PI / 36.0) + rotation;
                int x = cx + (int) (Math.cos(a) * r);
                int y = cy + (int) (Math.sin(a) * rh);
                g.fill(x, y, x + (layer == 0 ? 3 : 2), y + 2, color);
            }
        }
        for (int i = 0; i < 18; i++) {
            double a = i * 2.39996 + ticks * 0.085;
            // Distance wraps between 0.14 and 0.96 of maxRadius, so sparks drift outward and
            // reappear near the centre.
            double d = 0.14 + ((i * 0.055 + ticks * 0.025) % 0.82);
            int x = cx + (int) (Math.cos(a) * maxRadius * d);
            int y = cy + (int) (Math.sin(a) * maxRadius * d * 0.72);
            g.fill(x, y, x + 2 + (i % 3), y + 1, i % 3 == 0 ? 0xE0FF6B53 : 0xA0C450FF);
        }
    }
}
