/*
 * Routing layer between the skill logic and the HighVfx effects. Opening effects play through
 * authored TenArtsTimeline playback when that timeline owns the art, otherwise through
 * HighVfx.begin. Per-hit impacts are skipped for solar_lance and for any art whose timeline
 * already owns it. Charge and tick calls are forwarded or left empty.
 */
package dev.priteto.skills.expansion;

import dev.priteto.core.ElementalTimeline;
import dev.priteto.core.TenArtsTimeline;
import dev.priteto.skills.vfx.HighVfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Single entry point that the skill logic calls.  Routes to an authored
 * timeline when the skill has one; otherwise falls through to the
 * {@code HighVfx} layer.
 */
public final class ExpansionVfx {
    private ExpansionVfx() {
    }
    /** Dispatches on timeline ownership. */
    public static void begin(ServerLevel world, Vec3 center, String artKey, Vec3 facing) {
        // An art owned by TenArtsTimeline never reaches HighVfx.begin.
        if (TenArtsTimeline.owns(artKey))  HighVfx.authored(world, center, artKey, facing, false);
        else                                     HighVfx.begin(world, center, artKey, facing);
    }

    /** Plays the per-hit impact only for arts whose timeline doesn't already provide one. */
    public static void impact(ServerLevel world, Vec3 point, String artKey) {
        // artKey must be non-null because equals is called on it; any check that matches returns
        // before HighVfx.impact.
        if (artKey.equals("solar_lance")) return;
        if (ElementalTimeline.owns(artKey)) return;
        if (TenArtsTimeline.owns(artKey)) return;
        HighVfx.impact(world, point, artKey);
    }

    /** Charge-loop helper. */
    public static void charge(ServerPlayer caster, String artKey, int elapsed, int total) {
        // Receives the hold time and total casting time passed from ExpansionMagic.onHeld.
        HighVfx.charge(caster, artKey, elapsed, total);
    }

    /** Per-tick hook; currently does nothing. */
    public static void tick() {
    }
}
