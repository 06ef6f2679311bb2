/*
 * Runs Expansion 7 spells on the server. cast checks the caster, mode, cooldown and pulse
 * capacity, then picks a center. It either resolves at once or queues Pulse records, which tick
 * resolves once their due tick is reached. resolve hits or heals the entities inside a shape set
 * relative to the caster's facing. Ultimates go to resolveSovereign, which follows a
 * SovereignCombatProfiles plan. Cooldowns and pending pulses sit in static maps that all players
 * share. tick must run every server tick to deliver pulses and to prune cooldowns of players who
 * went offline.
 */
package dev.priteto.skills.expansion7;

import dev.priteto.core.RosterPatterns;
import dev.priteto.core.neoforge.ApprovedSkillBridge;
import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.magic.SpellDamage;
import dev.priteto.skills.util.CombatTargets;
import dev.priteto.skills.util.SkillGuard;
import dev.priteto.skills.vfx.RosterFx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Data-driven Expansion 7 behavior with server-authoritative follow-up hits. */
public final class Expansion7Combat {
    /**
     * A queued follow-up hit. Center, facing and step are fixed when it is scheduled, so the
     * caster turning later does not move it.
     */
    private record Pulse(ResourceKey<Level> dimension, UUID owner, String id, int mode, Vec3 location,
            Vec3 facing, long due, int step) {}
    private record Cooldown(ResourceKey<Level> dimension, long expiresAt) {}
    /**
     * Per player, keyed by "specId:mode". The expiry is in overworld game time, whatever dimension
     * the spell was cast in.
     */
    private static final Map<UUID, Map<String, Cooldown>> COOLDOWNS = new HashMap<>();
    private static final java.util.List<Pulse> PULSES = new ArrayList<>();
    /**
     * Global cap on queued pulses across all players. cast turns down spells whose beats would
     * push the queue past it, and schedule drops anything beyond it.
     */
    private static final int MAX_PULSES = 256;
    private Expansion7Combat() {}

    private static boolean allied(ServerPlayer caster, LivingEntity target) {
        return target == caster || caster.isAlliedTo(target);
    }
    private static Vec3 aim(ServerPlayer caster, int reach) {
        // The trace length is capped at 40 blocks. On a miss, the center is the point that
        // distance along the look vector.
        HitResult hit = caster.pick(Math.min(40, reach), 0f, false);
        return hit.getType() == HitResult.Type.MISS ? caster.getEyePosition()
            .add(caster.getLookAngle().normalize().scale(Math.min(40, reach))) : hit.getLocation();
    }
    private static int styleIndex(Expansion7Catalog.Style style) { return style.ordinal(); }

    /** Casts immediately, scheduling any follow-up pulses on the caster's server dimension. */
    public static boolean cast(LivingEntity actor, Expansion7Catalog.Spec spec, int mode) {
        if (!(actor instanceof ServerPlayer caster) || !caster.isAlive() || caster.isSpectator()
            || mode < 0 || mode >= spec.modeCount()) return false;
        ServerLevel level = caster.serverLevel();
        long now = level.getGameTime();
        Map<String, Cooldown> own = COOLDOWNS.computeIfAbsent(caster.getUUID(), id -> new HashMap<>());
        Cooldown cooldown = own.get(spec.id()+":"+mode);
        // The cooldown is checked against overworld time, the same clock used when it is stored.
        if (cooldown != null && caster.getServer().overworld().getGameTime() < cooldown.expiresAt()) {
            SkillGuard.blocked(caster, spec.id(), "Ability is cooling down");
            return false;
        }
        // Reserved pulse count: the plan's beat count for ultimate modes 2 and above, 5 for other
        // mode 2, 7 for other mode 3, and none for immediate modes.
        int beats = spec.kind()==Expansion7Catalog.Kind.ULTIMATE && mode >= 2
            ? SovereignCombatProfiles.plan(spec.id(),mode).beats() : (mode == 3 ? 7 : mode >= 2 ? 5 : 0);
        if (PULSES.size() > MAX_PULSES-beats) {
            SkillGuard.blocked(caster, spec.id(), "Too many active spells; try again shortly");
            return false;
        }
        // Self-centered casts (every RENEWAL mode, mode 3, and mode 1 of ARCANE or ILLUSION) sit
        // at chest height. All others land at the aimed point. This mirrors the support test in
        // resolve, plus mode 3.
        Vec3 center = spec.style()==Expansion7Catalog.Style.RENEWAL || mode==3
            || (mode==1 && (spec.style()==Expansion7Catalog.Style.ARCANE
            || spec.style()==Expansion7Catalog.Style.ILLUSION))
            ? caster.position().add(0,0.8,0) : aim(caster,spec.reach());
        // The cooldown starts before any effect resolves. Its base is spec.cooldown() plus 12
        // ticks per mode; for example, cooldown 100 in mode 2 passes 124 to SkillBalance.ticks.
        own.put(spec.id()+":"+mode,new Cooldown(level.dimension(),
            caster.getServer().overworld().getGameTime()+SkillBalance.ticks(spec.id(), mode, spec.cooldown()+mode*12L)));
        if (spec.kind()==Expansion7Catalog.Kind.ULTIMATE) {
            SovereignCombatProfiles.Plan rule = SovereignCombatProfiles.plan(spec.id(),mode);
            // Ultimate modes 0 and 1 resolve at once. Higher modes queue rule.beats() pulses, 4
            // ticks out and spaced rule.delay() apart.
            if (mode <= 1) {
                resolve(caster,spec,mode,center,0,caster.getLookAngle());
            } else {
                if (mode == 3) {
                    caster.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,90,0));
                    caster.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,90,0));
                }
                for (int beat=0; beat < rule.beats(); beat++) {
                    schedule(caster,spec,mode,center,now+4+beat*rule.delay(),beat);
                }
            }
            visual(caster,spec,mode,center);
            return true;
        }
        if (mode == 0) resolve(caster,spec,0,center,0,caster.getLookAngle());
        else if (mode == 1) resolve(caster,spec,1,center,0,caster.getLookAngle());
        else if (mode == 2) for (int beat=0;beat<Math.min(5,3+(styleIndex(spec.style()) % 3));beat++)
            schedule(caster,spec,mode,center,now+8+beat*12L,beat);
        else {
            caster.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,100,1));
            caster.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,100,1));
            for (int beat=0;beat<7;beat++) schedule(caster,spec,mode,center,now+6+beat*7L,beat);
        }
        visual(caster,spec,mode,center);
        return true;
    }

    private static void schedule(ServerPlayer caster, Expansion7Catalog.Spec spec, int mode,
            Vec3 center, long due, int step) {
        if (PULSES.size() < MAX_PULSES) PULSES.add(new Pulse(caster.level().dimension(),caster.getUUID(),spec.id(),
            mode,center,caster.getLookAngle(),due,step));
    }

    private static void resolve(ServerPlayer caster, Expansion7Catalog.Spec spec, int mode,
            Vec3 center, int step, Vec3 facing) {
        ServerLevel level = caster.serverLevel(); int style = styleIndex(spec.style());
        // Effects for multi-beat modes play on each resolved beat, before the ultimate branch.
        if (mode >= 2) RosterFx.emit(level,center,spec.id(),facing,mode,true);
        if (spec.kind()==Expansion7Catalog.Kind.ULTIMATE) {
            resolveSovereign(caster,spec,mode,center,step,facing); return;
        }
        boolean support = spec.style()==Expansion7Catalog.Style.RENEWAL
            || (mode==1 && (spec.style()==Expansion7Catalog.Style.ARCANE
            || spec.style()==Expansion7Catalog.Style.ILLUSION));
        // Radius grows with reach and mode, capped at 14. Example: reach 20 in mode 1 gives
        // 3.7+3.0+0.75 = 7.45.
        double radius = Math.min(14.0, 3.7 + spec.reach()*0.15 + mode*0.75);
        Vec3 area = center; RosterPatterns.Pattern signature = RosterPatterns.find(spec.id());
        Vec3 look = facing; double lookLength = Math.hypot(look.x, look.z);
        // The horizontal look direction is normalized. Looking straight up or down falls back to
        // +Z so the shape still has an axis.
        double forwardX = lookLength > 1.0E-5 ? look.x / lookLength : 0.0;
        double forwardZ = lookLength > 1.0E-5 ? look.z / lookLength : 1.0;
        int inspected = 0;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
            new AABB(area,area).inflate(radius,4,radius),LivingEntity::isAlive)) {
            // At most 80 living entities are looked at per resolution.
            if (++inspected > 80) break;
            double x = target.getX() - center.x; double z = target.getZ() - center.z;
            // Support spells use a plain circle. Offensive spells turn the offset into forward and
            // side distances along the facing and ask the named roster pattern for this mode and
            // step.
            boolean inside = support ? Math.hypot(x,z) <= radius
                : RosterPatterns.contains(signature.mode(mode), x*forwardX + z*forwardZ,
                    z*forwardX - x*forwardZ, radius, step);
            if (!inside) continue;
            if (support) {
                if (!allied(caster,target)) continue;
                // RENEWAL heals min(18, 4 + damage*0.18 + mode*2); damage 40 in mode 1 heals 13.2,
                // then it adds regeneration for 65 ticks plus 20 per mode. Other support styles
                // give 100 ticks of resistance instead.
                if (spec.style() == Expansion7Catalog.Style.RENEWAL)
                    target.heal(Math.min(18f,4f+spec.damage()*0.18f+mode*2f));
                else target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,100,0));
                if (spec.style() == Expansion7Catalog.Style.RENEWAL)
                    target.addEffect(new MobEffectInstance(MobEffects.REGENERATION,65+mode*20,0));
                if (style == 5 || style == 7) target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,75,0));
            } else {
                if (!CombatTargets.hostile(caster,target)) continue;
                // Damage ratio by mode: 1.0, 0.72, 0.54, and 0.67 for mode 3 and above, capped at
                // 180. Example: damage 50 in mode 2 deals 27.
                double ratio = mode==0?1.0:mode==1?0.72:mode==2?0.54:0.67;
                float amount = (float)Math.min(180.0,spec.damage()*ratio);
                if (amount > 0) SpellDamage.hurt(target, caster, spec.id(), mode, amount);
                // Each style adds one debuff after the damage. Styles with no case add nothing.
                switch (spec.style()) {
                case STORM -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,50,1));
                case FROST -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,100,2));
                case GRAVITY -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,75,1));
                case SPACE -> target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN,70,1));
                case RENEWAL -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,70,0));
                case ARCANE -> target.addEffect(new MobEffectInstance(MobEffects.GLOWING,95,0));
                case STONE -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,50,0));
                case TIDE -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,50,0));
                case ILLUSION -> target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,55,0));
                case SUNDER -> target.addEffect(new MobEffectInstance(MobEffects.GLOWING,55,0));
                default -> { }
                }
            }
        }
    }

    private static void resolveSovereign(ServerPlayer caster, Expansion7Catalog.Spec spec, int mode,
            Vec3 center, int beat, Vec3 facing) {
        SovereignCombatProfiles.Plan rule = SovereignCombatProfiles.plan(spec.id(),mode);
        SovereignCombatProfiles.Profile identity = rule.profile();
        ServerLevel level = caster.serverLevel();
        Vec3 look = facing; double lookLength = Math.hypot(look.x, look.z);
        double forwardX = lookLength > 1.0E-5 ? look.x / lookLength : 0.0;
        double forwardZ = lookLength > 1.0E-5 ? look.z / lookLength : 1.0;
        int inspected = 0, changed = 0;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
            new AABB(center,center).inflate(rule.radius(),5.0,rule.radius()),LivingEntity::isAlive)) {
            if (++inspected > 100 || changed >= 40) break;
            double x = target.getX()-center.x, z = target.getZ()-center.z;
            double forward = x*forwardX + z*forwardZ, side = z*forwardX - x*forwardZ;
            double radial = Math.hypot(x,z);
            // The plan decides membership from forward, side and radial distance, the 1-based
            // inspection index and the beat.
            if (!SovereignCombatProfiles.contains(rule,forward,side,radial,inspected,beat)) continue;
            boolean allied = allied(caster,target);
            // Allies are only touched, and counted, when the plan is a support plan. Otherwise
            // they are skipped.
            if (allied) {
                if (rule.support()) {
                    // Heal is 3 + damage*0.13, plus 3 in mode 3, capped at 16.
                    target.heal((float)Math.min(16.0,3.0+spec.damage()*0.13+(mode==3?3:0)));
                    target.addEffect(new MobEffectInstance(MobEffects.REGENERATION,identity.statusTicks(),0));
                    if (identity.control() == SovereignCombatProfiles.Control.ROOT
                        || identity.control() == SovereignCombatProfiles.Control.REVEAL)
                        target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,identity.statusTicks(),0));
                    changed++;
                }
            } else if (rule.affectsEnemies() && CombatTargets.hostile(caster,target)) {
                float amount = (float)Math.min(95.0,spec.damage()*rule.damageMultiplier());
                if (amount > 0) SpellDamage.hurt(target,caster,spec.id(),mode,amount);
                switch (identity.control()) {
                case SCORCH,CINDER -> {
                    // Takes the larger of current and profile fire ticks, so an existing longer
                    // burn is never shortened.
                    target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(),identity.statusTicks()));
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,45,0));
                }
                case SHOCK -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,identity.statusTicks(),0));
                case UNDERTOW -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,identity.statusTicks(),1));
                case FREEZE,ROOT -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,identity.statusTicks(),2));
                case DISORIENT -> target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,Math.min(75,identity.statusTicks()),0));
                case TIME_SLOW -> {
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,identity.statusTicks(),1));
                    target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN,identity.statusTicks(),1));
                }
                case GRAVITY -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,identity.statusTicks(),1));
                case REVEAL -> target.addEffect(new MobEffectInstance(MobEffects.GLOWING,identity.statusTicks(),0));
                default -> { }
                }
                // Net knockback is push minus pull along the outward horizontal direction, so a
                // negative value draws targets in. Targets within 0.4 blocks are skipped to avoid
                // dividing by a near-zero distance. Lift is |knockback|*0.15, capped at 0.14.
                if (radial > 0.4 && (identity.pull()!=0 || identity.push()!=0)) {
                    double knockback = identity.push()-identity.pull();
                    target.push(x/radial*knockback,Math.min(0.14,Math.abs(knockback)*0.15),z/radial*knockback);
                }
                changed++;
            }
        }
    }

    private static void visual(ServerPlayer caster, Expansion7Catalog.Spec spec, int mode, Vec3 pos){
        try {
            ServerLevel level = caster.serverLevel();
            // The seed passed on packs the float bits of the same radius formula resolve uses into
            // the high 32 bits and the mode into the low bits.
            long seed = (long)Float.floatToIntBits((float)Math.min(14.0,3.7+spec.reach()*0.15+mode*.75))<<32 | mode;
            // Any runtime or linkage failure in the effect bridge is swallowed, so a failed visual
            // never fails the cast.
            ApprovedSkillBridge.emitAfterConfirmedCast(level, caster, spec.id(), pos, caster.getLookAngle(), seed);
        } catch (RuntimeException | LinkageError expected) {}
    }

    public static void tick(MinecraftServer server) {
        if (PULSES.isEmpty() && COOLDOWNS.isEmpty()) return;
        Iterator<Pulse> iterator = PULSES.iterator();
        while (iterator.hasNext()) {
            Pulse event = iterator.next();
            ServerLevel level = server.getLevel(event.dimension());
            // Pulses whose dimension is no longer loaded are dropped.
            if (level == null) { iterator.remove(); continue; }
            long now = level.getGameTime();
            // Pulses not yet due stay queued and are checked again next tick.
            if (now < event.due()) continue;
            // A due pulse is removed before it resolves, so a failing resolution is never retried.
            iterator.remove();
            ServerPlayer caster = server.getPlayerList().getPlayer(event.owner());
            // A due pulse is dropped silently if its caster is offline, dead, spectating or in
            // another dimension.
            if (caster == null || !caster.isAlive() || caster.isSpectator()
                || caster.serverLevel() != level) continue;
            try {
                resolve(caster, Expansion7Catalog.require(event.id()), event.mode(),
                    event.location(), event.step(), event.facing());
            } catch (RuntimeException failure) {
                System.err.println("[Priteto] Expansion follow-up failed: " + failure);
            }
        }
        // Every 1200 overworld ticks, cooldown entries of offline players are removed, along with
        // their whole per-spell map.
        if (server.overworld() != null && server.overworld().getGameTime() % 1200L == 0L)
            COOLDOWNS.entrySet().removeIf(entry -> server.getPlayerList().getPlayer(entry.getKey()) == null);
    }
}
