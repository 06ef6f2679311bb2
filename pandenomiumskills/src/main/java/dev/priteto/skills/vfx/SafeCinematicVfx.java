/*
 * Wraps each CinematicVfx call in its own try, so a runtime or linkage error from the visual chain
 * stops here. The error is reported once through warn, and the spell continues. floorPos is a
 * separate helper that returns the block containing a position.
 */
package dev.priteto.skills.vfx;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Compatibility facade for older spell classes. Visual failures are reported once
 * and never propagate into the spell.
 */
public final class SafeCinematicVfx {
    private SafeCinematicVfx() {}

    /**
     * A plain static flag shared by every wrapper; after the first reported error, later ones are
     * dropped silently.
     */
    private static boolean warned;

    private static void warn(Throwable t) {
        if (!warned) {
            warned = true;
            System.err.println("[Priteto Skills] Cinematic VFX unavailable; spell gameplay remains enabled: " + t);
        }
    }

    public static void begin(ServerLevel world, Vec3 at, String type) {
        try { CinematicVfx.begin(world, at, type); } catch (LinkageError | RuntimeException error) { warn(error); }
    }

    public static void impact(ServerLevel world, Vec3 at, String type) {
        try { CinematicVfx.impact(world, at, type); } catch (LinkageError | RuntimeException error) { warn(error); }
    }

    public static void reid(ServerPlayer caster) {
        try { CinematicVfx.reid(caster); } catch (LinkageError | RuntimeException error) { warn(error); }
    }

    public static void tick() {
        try { CinematicVfx.tick(); } catch (LinkageError | RuntimeException error) { warn(error); }
    }

    public static BlockPos floorPos(Vec3 v) {
        // Math.floor before the int cast rounds negative values down. For example, x = -0.5 gives
        // block -1, where a bare cast would give 0.
        return new BlockPos((int) Math.floor(v.x), (int) Math.floor(v.y), (int) Math.floor(v.z));
    }
}
