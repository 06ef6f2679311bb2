/*
 * Typed entry points that pass world, position and kind straight to HighVfx. begin and impact
 * select the start and impact presentations there, and reid passes the player as the caster.
 */
package dev.priteto.skills.vfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Compatibility facade; every call forwards to {@link HighVfx}. */
public final class CinematicVfx {
    private CinematicVfx() {}

    public static void begin(ServerLevel world, Vec3 position, String kind) {
        HighVfx.begin(world, position, kind);
    }

    public static void impact(ServerLevel world, Vec3 position, String kind) {
        HighVfx.impact(world, position, kind);
    }

    public static void reid(ServerPlayer player) {
        HighVfx.reid(player);
    }

    /** No per-tick work remains. */
    public static void tick() {
    }
}
