/*
 * Central visual dispatcher behind the facades. Every call ends either in present or in a direct
 * ApprovedSkillBridge emission for certain authored, roster or charge effects. present tries
 * PritetoCoreVfx first and falls back to SignatureArts only when core did not handle the id or
 * threw. Phases are small integers: 0 for begin, 1 for impact, 2 and 4 for secondary beats, and 3
 * for charge and reid. The Reid windup and wave, and sendParticles, send vanilla particles from the
 * server directly. All failures share one warned flag.
 */
package dev.priteto.skills.vfx;

import dev.priteto.core.CinematicCueService;
import dev.priteto.core.RosterVisuals;
import dev.priteto.core.SkillPresentationCatalog;
import dev.priteto.core.TenArtsTimeline;
import dev.priteto.core.neoforge.ApprovedSkillBridge;

import java.lang.reflect.Method;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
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

    private static void present(Object world, Object at, String id, int phase, Object facing) {
        // A missing world, position or id skips all output, including the fallback.
        if (world == null || at == null || id == null) return;
        try {
            // True means the core path dispatched the effect, so SignatureArts is not asked to
            // draw it as well.
            if (PritetoCoreVfx.show(world, at, id, facing, phase)) return;
        } catch (RuntimeException | LinkageError error) { warn(error); }
        // Reached only when core returned false or threw; each step has its own catch, so a core
        // failure never prevents this fallback.
        try { SignatureArts.show(world, at, id, phase, facing); }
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

    /** Windup ring of aura-coloured dust rising around the slash origin. */
    public static void reidWindup(Object world, Object origin, Object dir, int age, Object aura) {
        if (!(origin instanceof Vec3 o)) return;
        for(int i=0;i<12;i++){ double a=i*2*Math.PI/12+age*.16,r=1.4+age*.035;
            sendParticles(world,aura,o.x+Math.cos(a)*r,o.y+.25+age*.13,o.z+Math.sin(a)*r,1,.04,.12,.04,0); }
    }

    /**
     * One frame of the travelling wave: an arc of aura dust across the front with END_ROD sparks and
     * edge-coloured tips. The arc was laid out for a 26-block reach; scale (reach / 26) lengthens it
     * with the same point spacing and height.
     */
    public static void reidWave(Object world, Object center, Object dir, int age, Object aura, Object edge, double scale) {
        if (!(center instanceof Vec3 front) || !(dir instanceof Vec3 d)) return;
        Vec3 side=new Vec3(-d.z,0,d.x); int m=(int)Math.round(8*scale);
        for(int i=-m;i<=m;i++){
            double across=i*.72,rise=5.5-Math.abs(i)*.28/scale;
            Vec3 point=front.add(side.scale(across)).add(0,rise,0);
            sendParticles(world,aura,point.x,point.y,point.z,1,.04,.05,.04,0);
            if(i%3==0) sendParticles(world,ParticleTypes.END_ROD,point.x,point.y+.4,point.z,1,.05,.3,.05,.01);
            if(Math.abs(i)==m) sendParticles(world,edge,point.x,point.y,point.z,1,.05,.1,.05,0);
        }
        if(age%4==0) AaaMagicFx.emit(world,front,"REID",2,1.5f);
    }

    public static void reidFinisher(Object world, Object at, Object dir) {
        present(world, at, "reid_impact", 1, dir);
    }

    /** Sends the particles to the level's players and returns what ServerLevel.sendParticles returns. */
    public static int sendParticles(Object world, Object particle, double x, double y, double z,
                                    int count, double ox, double oy, double oz, double speed) {
        if (!(world instanceof ServerLevel level) || !(particle instanceof ParticleOptions options)) return 0;
        return level.sendParticles(options, x, y, z, count, ox, oy, oz, speed);
    }
}
