/*
 * Connects summoning moments to HighVfx: start begins a "player_summoning" effect at the spot with
 * an upward vector, arrival plays its impact, and stop does nothing.
 */
package dev.priteto.summoning.server;

import dev.priteto.skills.vfx.HighVfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class SummonVisuals {
    private SummonVisuals() {}

    public record PortalEffects(ServerLevel level, long outerId, long innerId) {
        /**
         * The handle returned by start always uses -1 for both ids.
         */
        public static PortalEffects empty(ServerLevel level) { return new PortalEffects(level, -1L, -1L); }
    }

    public static PortalEffects start(ServerLevel level, Vec3 spot, int dur, long seed) {
        HighVfx.begin(level, spot, "player_summoning", new Vec3(0, 1, 0));
        return PortalEffects.empty(level);
    }
    public static void arrival(ServerLevel level, Vec3 spot, long seed) { HighVfx.impact(level, spot, "player_summoning"); }
    public static void stop(PortalEffects ignored) { }
}
