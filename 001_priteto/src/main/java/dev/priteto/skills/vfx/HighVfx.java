/*
 * Central visual dispatcher behind the facades. Every call ends either in present or in a direct
 * ApprovedSkillBridge emission for certain authored, roster or charge effects. present tries
 * PritetoCoreVfx first and falls back to SignatureArts only when core did not handle the id or
 * threw. Phases are small integers: 0 for begin, 1 for impact, 2 and 4 for secondary beats, and 3
 * for charge and reid. All failures share one warned flag.
 */
package dev.priteto.skills.vfx;

import dev.priteto.core.CinematicCueService;
import dev.priteto.core.RosterVisuals;
import dev.priteto.core.SkillPresentationCatalog;
import dev.priteto.core.TenArtsTimeline;
import dev.priteto.core.neoforge.ApprovedSkillBridge;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Shared visual API for Priteto casts. Visual failures are logged once and never
 * propagate into the calling skill.
 */
public final class HighVfx {
    private HighVfx() {}

    /**
     * Shared by every method here; after the first printed warning, later failures are silent.
     */
    private static volatile boolean warned;

    private static void warn(Throwable error) {
        if (!warned) {
            warned = true;
            System.err.println("[Priteto VFX] Optional visuals failed: " + error);
        }
    }

    private static void present(Object world, Object at, String id, int fallbackPhase, Object facing) {
        // A missing world, position or id skips all output, including the fallback.
        if (world == null || at == null || id == null) return;
        try {
            // True means the core path dispatched the effect, so SignatureArts is not asked to
            // draw it as well.
            if (PritetoCoreVfx.show(world, at, id, facing, fallbackPhase)) return;
        } catch (RuntimeException | LinkageError error) { warn(error); }
        // Reached only when core returned false or threw; each step has its own catch, so a core
        // failure never prevents this fallback.
        try { SignatureArts.show(world, at, id, fallbackPhase, facing); }
        catch (RuntimeException | LinkageError error) { warn(error); }
    }

    public static void begin(Object world, Object pos, String art, Object facing) {
        present(world, pos, art, 0, facing);
    }

    public static void begin(Object world, Object pos, String art) { begin(world, pos, art, null); }

    public static void impact(Object world, Object pos, String art) {
        present(world, pos, art, 1, null);
    }

    public static void secondary(Object world, Object pos, String art, Object facing) {
        secondary(world, pos, art, facing, 0);
    }

    public static void secondary(Object world, Object pos, String art, Object facing, int age) {
        // Arts owned by the timeline, or whose canonical id the roster owns, get nothing here.
        // Other arts are drawn only at ages 0, 9 and 18, with phases 2, 4 and 1. For example, age
        // 9 calls present with phase 4, and age 5 does nothing.
        if (TenArtsTimeline.owns(art) || RosterVisuals.owns(SkillPresentationCatalog.canonicalEffectId(art))) return;
        // Arts without an authored timeline get the generic presentation at three beats.
        if (age == 0 || age == 9 || age == 18) present(world, pos, art, age == 0 ? 2 : age == 9 ? 4 : 1, facing);
    }

    public static void charge(Object caster, String spell, int held, int needed) {
        // Only every tenth held tick (0, 10, 20, and so on) produces output; negative counts are
        // ignored.
        if (caster == null || held < 0 || held % 10 != 0) return;
        try {
            // A null spell throws here and is caught below as a warning. For solar_lance, the seed
            // puts the float bits of the look direction's y in the high 32 bits and the charge
            // progress in the low 32 bits.
            if (caster instanceof ServerPlayer p && spell.equals("solar_lance")) {
                // For example, held 30 of needed 60 gives progress 0.5. Math.max(1, needed) keeps
                // a needed value of 0 from dividing by zero, and clamp holds progress at 1 once
                // held exceeds needed.
                long seed = ((long) Float.floatToIntBits((float) p.getLookAngle().y) << 32)
                        | (Float.floatToIntBits((float) Math.clamp((double) held / Math.max(1, needed),
                                0, 1)) & 0xffffffffL);
                ApprovedSkillBridge.emitTrustedServerEffectStatus(p.serverLevel(),
                        "solar_lance_charge", p.getEyePosition(), p.getLookAngle(), seed);
                return;
            }
            // Other casters are read by reflection, so any object with public serverLevel,
            // position and getLookAngle methods works; a missing method is only warned about.
            Method level = caster.getClass().getMethod("serverLevel");
            Method position = caster.getClass().getMethod("position");
            Object world = level.invoke(caster);
            Object pos = position.invoke(caster);
            Object facing = caster.getClass().getMethod("getLookAngle").invoke(caster);
            present(world, pos, spell, 3, facing);
        }
        catch (ReflectiveOperationException | LinkageError | RuntimeException ex) { warn(ex); }
    }

    /** Sends an authored effect through the bridge, falling back to {@link #begin} if it fails. */
    public static void authored(Object world, Object center, String id, Object direction, boolean alt) {
        // The id is made canonical first, so both the ownership checks and the fallback use the
        // same form.
        id = SkillPresentationCatalog.canonicalEffectId(id);
        if ((TenArtsTimeline.owns(id) || RosterVisuals.owns(id)) && world instanceof ServerLevel level
                && center instanceof Vec3 at && direction instanceof Vec3 facing) {
            try {
                CinematicCueService.Dispatch result = ApprovedSkillBridge.emitTrustedServerEffectStatus(level, id, at,
                        facing, alt ? 1L : 0L);
                // Any status other than FAILED counts as handled; FAILED or an exception falls
                // through to begin. alt is passed as seed 1, otherwise 0.
                if (result != CinematicCueService.Dispatch.FAILED) return;
            } catch (RuntimeException | LinkageError ex) { warn(ex); }
        }
        // Also reached when the world, center or direction are not the expected Minecraft types.
        begin(world, center, id, direction);
    }

    public static void customBeat(Object world, Object center, String spell, Object direction, int beat, boolean alt) {
        // Timeline-owned spells are skipped. Others always get the impact phase; beat and alt are
        // not read.
        if (TenArtsTimeline.owns(spell)) return;
        present(world, center, spell, 1, direction);
    }

    public static void reid(Object caster) {
        if (caster == null) return;
        try {
            // These lookups run for players too, so a caster missing any of these methods goes
            // straight to warn.
            Object world = caster.getClass().getMethod("serverLevel").invoke(caster);
            Object pos = caster.getClass().getMethod("position").invoke(caster);
            Object facing = caster.getClass().getMethod("getLookAngle").invoke(caster);
            if (caster instanceof ServerPlayer player) {
                // The seed XORs the low 64 bits of the UUID with the game time, so the same player
                // casting at different ticks gets different seeds.
                ApprovedSkillBridge.emitAfterConfirmedCast(player.serverLevel(), player, "reid_slash", player.position(),
                        player.getLookAngle(), player.getUUID().getLeastSignificantBits() ^ player.level().getGameTime());
            } else present(world, pos, "reid_slash", 3, facing);
        }
        catch (ReflectiveOperationException | LinkageError | RuntimeException ex) { warn(ex); }
    }

    public static void reidWindup(Object world, Object origin, Object dir, int age) {
    }

    public static void reidWave(Object world, Object center, Object dir, int age) {
    }

    public static void reidFinisher(Object world, Object at, Object dir) {
        present(world, at, "reid_impact", 1, dir);
    }

    public static int suppress(Object world, Object ignored, double x, double y, double z,
                               int count, double ox, double oy, double oz, double speed) {
        // Particle suppression is a no-op.
        return 0;
    }
}
