/*
 * Sends a rune effect through ApprovedSkillBridge for a named skill at a position. Any runtime or
 * linkage failure is swallowed, so callers never see an error from drawing effects.
 */
package dev.priteto.skills.legend;

import dev.priteto.core.neoforge.ApprovedSkillBridge;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class LegendVfx {
    public static void rune(ServerLevel level, Vec3 position, double radius, int color) {
        // Uses "legend_sigils" as the skill name.
        rune("legend_sigils", level, position, radius, color);
    }

    public static void rune(String skill, ServerLevel level, Vec3 position, double radius, int color) {
        try {
            ApprovedSkillBridge.emitTrustedServerEffectStatus(
                    level,
                    skill,
                    position,
                    new Vec3(0, 0, 1),
                    (long) Float.floatToIntBits((float) Math.clamp(radius, 1.0, 20.0)) << 32 | (color & 0xFFFFFFFFL)
            );
        } catch (RuntimeException | LinkageError ignored) {
            // Effects are optional; failures are ignored.
        }
    }
}
