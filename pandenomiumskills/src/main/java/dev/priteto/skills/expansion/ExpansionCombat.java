/*
 * Turns an ability id into a cast. activate checks the caster and a per-player cooldown, picks an
 * aim point and plays the opening visuals. It then either applies an effect at once or queues
 * timed Beat entries in the shared BEATS list. tick, called once per server tick, drains every
 * Beat whose due game time has passed, looks the caster up again by UUID and applies the matching
 * area damage, pull, debuffs or healing before playing the impact visuals. COOLDOWNS and BEATS are
 * static and shared by every player and level.
 */
package dev.priteto.skills.expansion;

import dev.priteto.core.neoforge.ApprovedSkillBridge;
import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.magic.SpellDamage;
import dev.priteto.skills.util.CombatTargets;
import dev.priteto.skills.util.SkillGuard;
import dev.priteto.skills.vfx.HighVfx;
import dev.priteto.skills.vfx.SafeCinematicVfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Phase-based mechanics for the expansion spells and skills: cooldowns, timed area
 * damage against enemies, ally protection and healing, movement, and timing.
 */
public final class ExpansionCombat {
    /**
     * Keyed by caster UUID plus ":" plus ability id, holding the game time at which that ability
     * may be used again; each cast overwrites its entry.
     */
    private static final Map<String, Long> COOLDOWNS = new HashMap<>();
    /**
     * Pending delayed hits in insertion order; beat caps it at 128 entries and tickChecked removes
     * each entry once its due time is reached.
     */
    private static final ArrayList<Beat> BEATS = new ArrayList<>();
    /**
     * Multiplies every base damage in tickChecked, so solar_lance's 9.0 reaches SpellDamage.hurt
     * as 90.
     */
    private static final float DAMAGE_SCALE = 10f;

    private ExpansionCombat() {}

    /**
     * One scheduled hit. sequence is its position in the cast's series, and only frostglass_bloom
     * reads it, to grow its radius. due is an absolute game time in the world's own clock. The
     * caster is kept as a UUID so the player is looked up afresh when the hit fires.
     */
    private record Beat(ServerLevel world, UUID caster, String ability, Vec3 point, int sequence, long due) {}

    /**
     * Ray-picks up to range blocks from the eye with fluids ignored; on a miss the point range
     * blocks along the look direction is used, so the result is never farther than range.
     */
    private static Vec3 aim(ServerPlayer caster, double range) {
        HitResult result = caster.pick(range, 0f, false);
        return result.getType() == HitResult.Type.MISS
            ? caster.getEyePosition().add(caster.getLookAngle().normalize().scale(range))
            : result.getLocation();
    }

    /**
     * NewContentCombat.primary gets the id first, and this class handles it only when that returns
     * false. Refusals go through SkillGuard.blocked. An id with no case below still gets the
     * default 180 cooldown but schedules nothing.
     */
    public static void activate(LivingEntity entity, String id) {
        if (NewContentCombat.primary(entity, id)) return;
        if (!(entity instanceof ServerPlayer player) || !player.isAlive() || player.isSpectator()) return;
        ServerLevel world = player.serverLevel();
        long now = world.getGameTime();
        // Checked before anything is scheduled: with at most 112 beats queued and the largest cast
        // adding 12, the list reaches at most 124, under the 128 cap in beat, so an accepted cast
        // is not cut short by that cap.
        if (BEATS.size() > 112) { SkillGuard.blocked(player, id, "Too many timed effects are running; try again shortly"); return; }
        String key = player.getUUID() + ":" + id;
        Long gate = COOLDOWNS.get(key);
        if (gate != null && gate > now) { SkillGuard.blocked(player, id, "Ability is cooling down"); return; }
        // Only used to choose the aim range below: 13 blocks for skill_ ids, 15 otherwise.
        boolean skill = id.startsWith("skill_");
        // Base cooldown in ticks per ability; paired spell and skill ids share a value but keep
        // separate COOLDOWNS keys, so using one does not gate the other.
        int cd = switch (id) {
            case "gravity_well", "skill_gravity_loom" -> 220;
            case "eclipse_mantle", "skill_iron_choir" -> 260;
            case "verdant_bloom", "skill_verdant_oath" -> 240;
            case "abyss_halo", "skill_void_sovereign", "skill_crown_of_ruin", "skill_astral_monarch" -> 260;
            case "tempest_dominion", "skill_storm_regent" -> 240;
            case "seraph_verdict", "skill_celestial_throne" -> 220;
            case "prism_cascade", "skill_mirror_step" -> 190;
            case "frostglass_bloom", "skill_echo_blade" -> 140;
            case "solar_lance", "skill_sunbreak" -> 160;
            case "void_tempo" -> 210;
            default -> 180;
        };
        Vec3 target = aim(player, skill ? 13.0 : 15.0);
        // Self-centered abilities sit 0.8 above the caster's feet; every other ability is placed
        // 0.35 above the aimed point.
        Vec3 center = switch (id) {
            case "eclipse_mantle", "verdant_bloom", "skill_verdant_oath", "skill_iron_choir", "aether_bloom", "skill_celestial_throne" -> player.position().add(0.0, 0.8, 0.0);
            default -> target.add(0.0, 0.35, 0.0);
        };
        // The teleport is tried before the cooldown is written, so a failed landing search refuses
        // the cast without costing the cooldown; on success the effect centers on where the caster
        // landed.
        if (id.equals("skill_mirror_step")) {
            if (!step(player, world, target)) { SkillGuard.blocked(player, id, "No safe landing area found"); return; }
            center = player.position().add(0.0, 0.8, 0.0);
        }
        // Stored as an absolute game time; the gate check above lets the cast through once now
        // reaches this value, since only a gate strictly greater than now blocks.
        COOLDOWNS.put(key, now + SkillBalance.ticks(id, 0, cd));
        // solar_lance's opening visuals go through ApprovedSkillBridge, all others through
        // ExpansionVfx; failures are caught and logged so the cooldown already written and the
        // mechanics below still apply.
        try {
            if (id.equals("solar_lance")) ApprovedSkillBridge.emitAfterConfirmedCast(world, player, id, player.getEyePosition(), player.getLookAngle(), java.lang.Double.doubleToLongBits(player.getLookAngle().y));
            else ExpansionVfx.begin(world, center, id, player.getLookAngle());
        } catch (LinkageError | RuntimeException ex) { System.err.println("[Priteto] VFX failed, mechanics continue: " + ex); }
        // Each case queues beats at offsets from now. For gravity_well, n runs 0..7, giving due
        // times now+6, now+13, … now+55. The line abilities step the hit point outward along the
        // look direction: solar_lance hits 2, 4, … 16 blocks from the eye at now+6 through now+20.
        switch (id) {
            case "solar_lance", "skill_sunbreak" -> { Vec3 from = player.getEyePosition(); Vec3 dir = player.getLookAngle().normalize(); for (int n = 1; n <= 8; n++) beat(world, player, id, from.add(dir.scale(n * 2.0)), n, now + 4L + n * 2); }
            case "gravity_well", "skill_gravity_loom" -> { for (int n = 0; n < 8; n++) beat(world, player, id, center, n, now + 6L + n * 7); }
            case "frostglass_bloom" -> { for (int n = 0; n < 4; n++) beat(world, player, id, center, n, now + 8L + n * 6); }
            // Shielding reaches only allies already in range at cast time; the single beat six
            // ticks later handles the enemy damage.
            case "eclipse_mantle" -> { defend(player, world, center, 6.5, 170, true); beat(world, player, id, center, 0, now + 6L); }
            case "verdant_bloom", "skill_verdant_oath" -> { defend(player, world, center, 6.0, 160, false); for (int n = 0; n < 5; n++) beat(world, player, id, center, n, now + 4L + n * 13); }
            // Points lie on a ring of radius 2.9 around center at angle n*2.399 radians, each with
            // its own beat 6 ticks after the previous one.
            case "prism_cascade" -> { for (int n = 0; n < 7; n++) { Vec3 p = center.add(Math.cos(n * 2.399) * 2.9, 0, Math.sin(n * 2.399) * 2.9); beat(world, player, id, p, n, now + 8L + n * 6); } }
            case "skill_echo_blade" -> { Vec3 from = player.position().add(0, 0.7, 0); Vec3 dir = player.getLookAngle().normalize(); for (int n = 0; n < 5; n++) beat(world, player, id, from.add(dir.scale(2.0 + n * 2.6)), n, now + 3L + n * 4); }
            // Besides the six ring beats, the caster gains resistance for 125 ticks at cast time.
            case "skill_iron_choir" -> { for (int n = 0; n < 6; n++) { Vec3 p = center.add(Math.cos(n * 1.047) * 3.0, 0, Math.sin(n * 1.047) * 3.0); beat(world, player, id, p, n, now + 12L + n * 6); } player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 125, 0)); }
            // Hits at once rather than through a beat, at the landing point, with the damage value
            // passed without DAMAGE_SCALE and a 0.35 pull.
            case "skill_mirror_step" -> { attack(player, world, id, 0, center, 10.5, 210f, 0.35, false, false); player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 75, 1)); }
            case "abyss_halo" -> { for (int n = 0; n < 4; n++) beat(world, player, id, center, n, now + 8L + n * 8); }
            case "astral_lexicon" -> { for (int n = 0; n < 6; n++) beat(world, player, id, center.add(Math.cos(n * 1.047) * 6.0, 0, Math.sin(n * 1.047) * 6.0), n, now + 6L + n * 5); }
            case "chrono_brand" -> { for (int n = 0; n < 3; n++) beat(world, player, id, center, n, now + 16L + n * 16); }
            case "seraph_verdict" -> { Vec3 from = player.getEyePosition(); Vec3 dir = player.getLookAngle().normalize(); for (int n = 1; n <= 10; n++) beat(world, player, id, from.add(dir.scale(n * 3.5)), n, now + 5L + n * 2); }
            case "tempest_dominion" -> { for (int n = 0; n < 10; n++) beat(world, player, id, center.add(Math.cos(n * 0.628) * 8.0, 0, Math.sin(n * 0.628) * 8.0), n, now + 5L + n * 4); }
            case "aether_bloom" -> { defend(player, world, center, 12.0, 220, false); for (int n = 0; n < 6; n++) beat(world, player, id, center, n, now + 5L + n * 10); }
            case "solar_scripture" -> { Vec3 from = player.getEyePosition(); Vec3 dir = player.getLookAngle().normalize(); for (int n = 1; n <= 9; n++) beat(world, player, id, from.add(dir.scale(n * 3.0)), n, now + 5L + n * 2); }
            case "nether_choir" -> { for (int n = 0; n < 8; n++) beat(world, player, id, center.add(Math.cos(n * 0.785) * 7.0, 0, Math.sin(n * 0.785) * 7.0), n, now + 8L + n * 5); }
            case "starfall_manuscript" -> { for (int n = 0; n < 12; n++) beat(world, player, id, center.add(Math.cos(n * 0.524) * 9.0, 0, Math.sin(n * 0.524) * 9.0), n, now + 8L + n * 4); }
            case "void_tempo" -> { for (int n = 0; n < 4; n++) beat(world, player, id, center, n, now + 10L + n * 12); }
            case "skill_void_sovereign" -> { for (int n = 0; n < 5; n++) beat(world, player, id, center, n, now + 8L + n * 8); }
            case "skill_heavens_archive" -> { for (int n = 0; n < 6; n++) beat(world, player, id, center.add(Math.cos(n * 1.047) * 5.0, 0, Math.sin(n * 1.047) * 5.0), n, now + 6L + n * 6); }
            case "skill_clockwork_fate" -> { for (int n = 0; n < 4; n++) beat(world, player, id, center, n, now + 14L + n * 12); }
            case "skill_crown_of_ruin" -> { for (int n = 0; n < 5; n++) beat(world, player, id, center, n, now + 8L + n * 6); }
            case "skill_celestial_throne" -> { defend(player, world, center, 12.0, 220, false); for (int n = 0; n < 7; n++) beat(world, player, id, center.add(Math.cos(n * 0.897) * 7.0, 0, Math.sin(n * 0.897) * 7.0), n, now + 10L + n * 5); }
            case "skill_storm_regent" -> { for (int n = 0; n < 12; n++) beat(world, player, id, center.add(Math.cos(n * 0.524) * 10.0, 0, Math.sin(n * 0.524) * 10.0), n, now + 4L + n * 3); }
            case "skill_abyssal_formula" -> { for (int n = 0; n < 5; n++) beat(world, player, id, center, n, now + 8L + n * 7); }
            case "skill_scarlet_dominion" -> { for (int n = 0; n < 6; n++) beat(world, player, id, center, n, now + 8L + n * 6); }
            case "skill_runic_genesis" -> { for (int n = 0; n < 8; n++) beat(world, player, id, center.add(Math.cos(n * 0.785) * 8.0, 0, Math.sin(n * 0.785) * 8.0), n, now + 7L + n * 4); }
            case "skill_astral_monarch" -> { for (int n = 0; n < 6; n++) beat(world, player, id, center, n, now + 10L + n * 8); }
            default -> { }
        }
    }

    /**
     * Searches along the full look direction for a landing spot, starting at the aimed distance
     * capped at 11 and stepping back 0.5 at a time to 2.0. The first spot that passes three tests
     * wins: its chunk is loaded, a solid block sits under the feet, and the moved bounding box is
     * free of collisions. Aimed 6.3 away, it tests 6.3, 5.8, … 2.3. Aimed closer than 2, it tests
     * nothing and returns false.
     */
    private static boolean step(ServerPlayer p, ServerLevel w, Vec3 aimed) {
        Vec3 origin = p.position(); Vec3 look = p.getLookAngle().normalize();
        double max = Math.min(11.0, origin.distanceTo(aimed));
        for (double d = max; d >= 2.0; d -= 0.5) {
            Vec3 test = origin.add(look.scale(d));
            BlockPos feet = SafeCinematicVfx.floorPos(test);
            if (!w.hasChunkAt(feet) || !w.getBlockState(feet.below()).isSolid()) continue;
            // Keeps the sampled x and z but takes y from the floor position, so the collision test
            // and the teleport use the same standing height.
            Vec3 dest = new Vec3(test.x, feet.getY(), test.z);
            // The player's current box is shifted by the full offset, so the test covers the exact
            // volume the player would occupy at dest.
            if (w.noCollision(p, p.getBoundingBox().move(dest.subtract(origin)))) {
                try { ExpansionVfx.begin(w, origin.add(0, 1, 0), "skill_mirror_step", look); } catch (LinkageError | RuntimeException ignored) { }
                // An empty relative set makes all coordinates absolute, and the current yaw and
                // pitch are kept.
                p.teleportTo(w, dest.x, dest.y, dest.z, Set.of(), p.getYRot(), p.getXRot()); return true;
            }
        }
        return false;
    }

    /**
     * Once 128 beats are queued, further requests are dropped without notice; activate's 112 check
     * keeps normal casts below this.
     */
    private static void beat(ServerLevel w, ServerPlayer p, String id, Vec3 loc, int index, long due) {
        if (BEATS.size() < 128) BEATS.add(new Beat(w, p.getUUID(), id, loc, index, due));
    }

    /**
     * The caster counts as its own ally, so heals and shields include them whenever they are
     * inside the area.
     */
    private static boolean ally(ServerPlayer p, LivingEntity e) { return e == p || p.isAlliedTo(e); }

    /**
     * Selects live entities in a cube of side 2*radius. It keeps only those that
     * CombatTargets.hostile accepts and that lie within radius of loc, making the area a sphere. A
     * positive pull draws targets toward loc and a negative one pushes them away. freeze adds
     * slowness and blind adds weakness.
     */
    private static void attack(ServerPlayer p, ServerLevel w, String id, int mode, Vec3 loc, double radius, float damage, double pull, boolean freeze, boolean blind) {
        for (LivingEntity e : w.getEntitiesOfClass(LivingEntity.class, new AABB(loc, loc).inflate(radius), LivingEntity::isAlive)) {
            if (!CombatTargets.hostile(p, e) || e.position().distanceToSqr(loc) > radius * radius) continue;
            if (damage > 0) SpellDamage.hurt(e, p, id, mode, damage);
            // The horizontal push is the offset divided by its full length, floored at 1. A target
            // 4 blocks east with pull 0.92 gets (-0.92, 0.10, 0). One 0.5 blocks away gets half
            // that horizontal push.
            if (pull != 0) { Vec3 delta = loc.subtract(e.position()); double l = Math.max(1, delta.length()); e.push(delta.x / l * pull, 0.10, delta.z / l * pull); }
            // 75 ticks of slowness at amplifier 3.
            if (freeze) e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 75, 3));
            if (blind) e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 90, 1));
        }
    }

    /**
     * Unlike attack, there is no distance check after the box query, so allies anywhere in the
     * cube of side 2*r count. dark gives resistance at amplifier 1 plus absorption. Otherwise it
     * gives resistance at amplifier 0 plus regeneration, all for duration ticks.
     */
    private static void defend(ServerPlayer p, ServerLevel w, Vec3 loc, double r, int duration, boolean dark) {
        for (LivingEntity e : w.getEntitiesOfClass(LivingEntity.class, new AABB(loc, loc).inflate(r), LivingEntity::isAlive)) {
            if (!ally(p, e)) continue;
            e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, dark ? 1 : 0));
            if (!dark) e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, 1));
            else e.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, duration, 1));
        }
    }

    /**
     * Expected once per server tick. NewContentCombat.tick runs first and outside the catch. A
     * failure in the schedule is reported through SkillGuard.error instead of escaping to the
     * caller.
     */
    public static void tick() {
        NewContentCombat.tick();
        try { tickChecked(); } catch (LinkageError | RuntimeException error) { SkillGuard.error(null, "Expansion damage schedule", error); }
    }

    /**
     * Each beat compares due with its own world's game time, so beats in different levels advance
     * independently.
     */
    private static void tickChecked() {
        if (BEATS.isEmpty()) return;
        Iterator<Beat> it = BEATS.iterator();
        while (it.hasNext()) {
            Beat b = it.next(); if (b.world.getGameTime() < b.due) continue;
            // A due beat is removed before its caster is checked, so a beat whose caster has left,
            // died or changed level is dropped rather than retried. Removal goes through the
            // iterator so the list can shrink during the loop.
            it.remove(); ServerPlayer p = b.world.getServer().getPlayerList().getPlayer(b.caster); if (p == null || !p.isAlive() || p.serverLevel() != b.world) continue;
            switch (b.ability) {
                case "solar_lance" -> attack(p, b.world, b.ability, 0, b.point, 8.5, 9.0f * DAMAGE_SCALE, 0, false, false);
                case "skill_sunbreak" -> attack(p, b.world, b.ability, 0, b.point, 10.5, 14.0f * DAMAGE_SCALE, 0, false, false);
                case "gravity_well" -> attack(p, b.world, b.ability, 0, b.point, 18.0, 4.0f * DAMAGE_SCALE, 0.92, false, true);
                case "skill_gravity_loom" -> attack(p, b.world, b.ability, 0, b.point, 20.0, 6.0f * DAMAGE_SCALE, 1.15, false, true);
                // Radius grows with sequence: 8, 10, 12 and 14 for the four queued beats.
                case "frostglass_bloom" -> attack(p, b.world, b.ability, 0, b.point, 8.0 + b.sequence * 2.0, 8.0f * DAMAGE_SCALE, 0, true, false);
                case "eclipse_mantle" -> attack(p, b.world, b.ability, 0, b.point, 16.0, 10.0f * DAMAGE_SCALE, 0, false, true);
                // Heals every ally in a cube of side 12 around the point, 20 for verdant_bloom and
                // 30 for skill_verdant_oath, and shows hearts; no enemy is hit.
                case "verdant_bloom", "skill_verdant_oath" -> { for (LivingEntity e : b.world.getEntitiesOfClass(LivingEntity.class, new AABB(b.point, b.point).inflate(6.0), LivingEntity::isAlive)) if (ally(p, e)) e.heal(b.ability.equals("verdant_bloom") ? 20f : 30f); HighVfx.sendParticles(b.world, ParticleTypes.HEART, b.point.x, b.point.y + 1, b.point.z, 9, 1.3, 0.9, 1.3, 0.01); }
                case "prism_cascade" -> attack(p, b.world, b.ability, 0, b.point, 14.0, 13.0f * DAMAGE_SCALE, 0, false, false);
                case "skill_echo_blade" -> attack(p, b.world, b.ability, 0, b.point, 12.0, 15.0f * DAMAGE_SCALE, 0, false, false);
                case "skill_iron_choir" -> attack(p, b.world, b.ability, 0, b.point, 12.0, 13.0f * DAMAGE_SCALE, 0, false, false);
                case "abyss_halo" -> attack(p, b.world, b.ability, 0, b.point, 20.0, 22.0f * DAMAGE_SCALE, 1.2, false, true);
                case "astral_lexicon" -> attack(p, b.world, b.ability, 0, b.point, 14.0, 16.0f * DAMAGE_SCALE, 0, false, false);
                case "chrono_brand" -> attack(p, b.world, b.ability, 0, b.point, 16.0, 18.0f * DAMAGE_SCALE, 0, false, true);
                case "seraph_verdict" -> attack(p, b.world, b.ability, 0, b.point, 18.0, 24.0f * DAMAGE_SCALE, -0.45, false, false);
                case "tempest_dominion" -> attack(p, b.world, b.ability, 0, b.point, 20.0, 19.0f * DAMAGE_SCALE, 0, false, false);
                // The same healing pass over a cube of side 24, restoring 18 per ally.
                case "aether_bloom" -> { for (LivingEntity e : b.world.getEntitiesOfClass(LivingEntity.class, new AABB(b.point, b.point).inflate(12.0), LivingEntity::isAlive)) if (ally(p, e)) e.heal(18f); HighVfx.sendParticles(b.world, ParticleTypes.HEART, b.point.x, b.point.y + 1, b.point.z, 16, 2.1, 1.2, 2.1, 0.02); }
                case "solar_scripture" -> attack(p, b.world, b.ability, 0, b.point, 18.0, 23.0f * DAMAGE_SCALE, -0.3, false, false);
                case "nether_choir" -> attack(p, b.world, b.ability, 0, b.point, 18.0, 17.0f * DAMAGE_SCALE, 1.0, false, true);
                case "starfall_manuscript" -> attack(p, b.world, b.ability, 0, b.point, 22.0, 25.0f * DAMAGE_SCALE, -0.5, false, false);
                case "void_tempo" -> attack(p, b.world, b.ability, 0, b.point, 18.0, 18.0f * DAMAGE_SCALE, 0, false, true);
                case "skill_void_sovereign" -> attack(p, b.world, b.ability, 0, b.point, 22.0, 26.0f * DAMAGE_SCALE, 1.4, false, true);
                case "skill_heavens_archive" -> attack(p, b.world, b.ability, 0, b.point, 16.0, 20.0f * DAMAGE_SCALE, -0.3, false, true);
                case "skill_clockwork_fate" -> attack(p, b.world, b.ability, 0, b.point, 18.0, 18.0f * DAMAGE_SCALE, 0, false, true);
                case "skill_crown_of_ruin" -> attack(p, b.world, b.ability, 0, b.point, 22.0, 28.0f * DAMAGE_SCALE, -0.8, false, true);
                case "skill_celestial_throne" -> attack(p, b.world, b.ability, 0, b.point, 18.0, 20.0f * DAMAGE_SCALE, -0.2, false, false);
                case "skill_storm_regent" -> attack(p, b.world, b.ability, 0, b.point, 24.0, 24.0f * DAMAGE_SCALE, 0, false, false);
                case "skill_abyssal_formula" -> attack(p, b.world, b.ability, 0, b.point, 18.0, 21.0f * DAMAGE_SCALE, 1.0, false, true);
                case "skill_scarlet_dominion" -> attack(p, b.world, b.ability, 0, b.point, 20.0, 23.0f * DAMAGE_SCALE, -0.6, false, true);
                case "skill_runic_genesis" -> attack(p, b.world, b.ability, 0, b.point, 18.0, 19.0f * DAMAGE_SCALE, -0.3, false, false);
                case "skill_astral_monarch" -> attack(p, b.world, b.ability, 0, b.point, 24.0, 30.0f * DAMAGE_SCALE, -0.7, false, true);
                default -> { }
            }
            // Runs for every fired beat with a live caster, heals included; failures are ignored
            // so the rest of the queue still drains.
            try { ExpansionVfx.impact(b.world, b.point, b.ability); } catch (LinkageError | RuntimeException ignored) { }
        }
    }
}
