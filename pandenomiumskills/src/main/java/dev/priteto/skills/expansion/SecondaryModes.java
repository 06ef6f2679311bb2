/*
 * Runs each skill's secondary mode as a one-shot burst plus a short timed sequence. cast checks a
 * per-player, per-skill cooldown, records it, queues a Sequence in RUNNING and applies any
 * immediate area effect. tick walks RUNNING once per call, works out each sequence's age from the
 * level's game time, fires strike at fixed ages and render on every third age. Both maps are
 * static and shared by all players, so tick has to be driven regularly from the server loop for
 * sequences to progress and expire.
 */
package dev.priteto.skills.expansion;

import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.magic.SpellDamage;
import dev.priteto.skills.util.CombatTargets;
import dev.priteto.skills.util.SkillGuard;
import dev.priteto.skills.vfx.HighVfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class SecondaryModes {
    /**
     * Keyed by "<player UUID>:secondary:<skill>"; the value is the game tick at which that mode
     * may be cast again. Entries are never removed singly; tickChecked clears the whole map once
     * it passes 4096 entries, which also resets every live cooldown.
     */
    private static final Map<String, Long> COOLDOWNS = new HashMap<>();
    /**
     * Sequences still in progress, in insertion order. cast refuses new ones once 80 are queued,
     * and tickChecked removes them as they expire or lose their owner.
     */
    private static final ArrayList<Sequence> RUNNING = new ArrayList<>();
    private static final double TAU = Math.PI * 2.0;

    private SecondaryModes() {}

    /**
     * Maps a skill id to the display name of its secondary mode; both upper-case and snake_case
     * ids are accepted, matching is exact and case-sensitive, and any unknown id gets the generic
     * "Secondary Art". solar_lance and solar_scripture share a name.
     */
    public static String label(String skill) {
        return switch (skill) {
            case "STORM" -> "Arc Storm";
            case "RIFT" -> "Rift Collapse";
            case "CHAINS" -> "Abyssal Snare";
            case "STARFALL" -> "Comet Spear";
            case "SANCTUARY" -> "Aegis Surge";
            case "RENEWAL" -> "Lifebloom Spiral";
            case "solar_lance" -> "Corona Burst";
            case "gravity_well" -> "Event Horizon";
            case "frostglass_bloom" -> "Winter Shards";
            case "eclipse_mantle" -> "Nightfall Ward";
            case "verdant_bloom" -> "Thorn Reprisal";
            case "prism_cascade" -> "Refraction Ray";
            case "abyss_halo" -> "Expulsion";
            case "astral_lexicon" -> "Grand Page";
            case "chrono_brand" -> "Stasis Tick";
            case "seraph_verdict" -> "Ascension Gate";
            case "tempest_dominion" -> "Kingbolt";
            case "aether_bloom" -> "Sanctuary Drift";
            case "solar_scripture" -> "Corona Burst";
            case "nether_choir" -> "Choir Cage";
            case "starfall_manuscript" -> "Nova Seal";
            case "void_tempo" -> "Null Tick";
            case "ultimate_ragnarok" -> "Ruin Pulse";
            case "skill_sunbreak" -> "Dawn Judgment";
            case "skill_void_sovereign" -> "Throne";
            case "skill_heavens_archive" -> "Release";
            case "skill_clockwork_fate" -> "Rewind Scar";
            case "skill_crown_of_ruin" -> "Annihilate";
            case "skill_celestial_throne" -> "Lance Decree";
            case "skill_storm_regent" -> "Cataclysm";
            case "skill_abyssal_formula" -> "Collapse Theorem";
            case "skill_scarlet_dominion" -> "Breakline";
            case "skill_runic_genesis" -> "Genesis Array";
            case "skill_astral_monarch" -> "Supernova";
            case "skill_gravity_loom" -> "Orbit Crush";
            case "skill_echo_blade" -> "Parry Chorus";
            case "skill_iron_choir" -> "Lance Formation";
            case "skill_verdant_oath" -> "Guardian Bloom";
            case "skill_mirror_step" -> "Mirror Barrage";
            case "ultimate_ares" -> "War Banner";
            case "ultimate_artemis" -> "Predator Mark";
            case "ultimate_kusanagi" -> "Sky Splitter";
            default -> "Secondary Art";
        };
    }

    /**
     * Unpacks a 0xRRGGBB int into 0..1 float channels for a dust particle of scale 0.94, e.g.
     * 0xFFD077 gives r = 255/255 = 1.0, g = 208/255 ≈ 0.816, b = 119/255 ≈ 0.467.
     */
    private static net.minecraft.core.particles.ParticleOptions dust(int rgb) {
        return new DustParticleOptions(new Vector3f(((rgb >>> 16) & 255) / 255f, ((rgb >>> 8) & 255) / 255f, (rgb & 255) / 255f), 0.94f);
    }
    /**
     * Palette particles are built once at class initialisation, so they are shared rather than
     * allocated per cast.
     */
    private static final net.minecraft.core.particles.ParticleOptions WHITE = dust(0xFBF7EA), VIOLET = dust(0x9757DF), BLUE = dust(0x65C5FF), RED = dust(0xFF4775), GOLD = dust(0xFFD077),
        GREEN = dust(0x5AF2AC), ICE = dust(0xA4F2FA), DARK = dust(0x4C4778);

    private static net.minecraft.core.particles.ParticleOptions color(String skill) {
        return switch (skill) {
            case "STORM", "prism_cascade", "tempest_dominion", "skill_echo_blade", "ultimate_artemis", "astral_lexicon", "skill_storm_regent", "skill_heavens_archive", "skill_astral_monarch", "skill_runic_genesis" -> BLUE;
            case "RENEWAL", "SANCTUARY", "verdant_bloom", "skill_verdant_oath", "aether_bloom" -> GREEN;
            case "RIFT", "skill_scarlet_dominion", "skill_mirror_step", "frostglass_bloom" -> RED;
            case "solar_lance", "STARFALL", "seraph_verdict", "solar_scripture", "skill_sunbreak", "skill_iron_choir", "ultimate_ares", "ultimate_kusanagi", "skill_celestial_throne" -> GOLD;
            case "abyss_halo", "skill_void_sovereign", "nether_choir", "skill_crown_of_ruin", "skill_abyssal_formula", "CHAINS", "gravity_well", "skill_gravity_loom", "eclipse_mantle", "ultimate_ragnarok" -> VIOLET;
            case "void_tempo", "skill_clockwork_fate", "chrono_brand" -> RED;
            default -> ICE;
        };
    }

    private static void dot(ServerLevel level, Vec3 at, net.minecraft.core.particles.ParticleOptions particle) {
        if (Double.isFinite(at.x) && Double.isFinite(at.y) && Double.isFinite(at.z))
            HighVfx.sendParticles(level, particle, at.x, at.y, at.z, 1, 0, 0, 0, 0);
    }

    /**
     * The caster always counts as friendly to itself, so allies() includes the caster whenever it
     * is inside the box.
     */
    private static boolean friendly(ServerPlayer caster, LivingEntity entity) { return caster == entity || caster.isAlliedTo(entity); }

    /**
     * Selects living entities in a cube of half-size radius, then keeps only those
     * CombatTargets.hostile accepts and that lie within the sphere of that radius. slow and
     * weakness are 1-based levels turned into amplifiers (level - 1); zero skips the effect.
     * Positive pull draws targets toward center and negative pushes them away, always with a 0.12
     * upward kick.
     */
    private static void enemies(ServerPlayer caster, ServerLevel level, String skill, Vec3 center, double radius, float damage, double pull, int slow, int weakness) {
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius), LivingEntity::isAlive)) {
            if (!CombatTargets.hostile(caster, entity) || entity.position().distanceToSqr(center) > radius * radius) continue;
            if (damage > 0) SpellDamage.hurt(entity, caster, skill, 1, damage);
            if (slow > 0) entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, slow - 1));
            if (weakness > 0) entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 90, weakness - 1));
            // Dividing by max(1, distance) normalises the horizontal pull only beyond one block;
            // closer targets get a proportionally weaker shove. Example: a target 4 blocks east of
            // center with pull 0.45 gives delta.x = -4, distance = 4, so push x = -0.45.
            if (pull != 0) { Vec3 delta = center.subtract(entity.position()); double distance = Math.max(1, delta.length()); entity.push(delta.x / distance * pull, 0.12, delta.z / distance * pull); }
        }
    }

    /**
     * Unlike enemies, no spherical distance check is applied: every friendly entity in the
     * inflated cube is affected. Absorption and regeneration are both amplifier 1, for 160 and 140
     * ticks.
     */
    private static void allies(ServerPlayer caster, ServerLevel level, Vec3 center, double radius, float heal, boolean shield, boolean regeneration) {
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius), LivingEntity::isAlive)) {
            if (!friendly(caster, entity)) continue;
            if (heal > 0) entity.heal(heal);
            if (shield) entity.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 160, 1));
            if (regeneration) entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 140, 1));
        }
        // Hearts are spawned only for healing casts, and once at the centre rather than per healed
        // entity.
        if (heal > 0) HighVfx.sendParticles(level, ParticleTypes.HEART, center.x, center.y + 0.65, center.z, 10, 1.1, 0.65, 1.1, 0.01);
    }

    /**
     * Ray-picks up to range blocks along the look direction, ignoring fluids. On a miss it falls
     * back to the point exactly range blocks ahead of the eyes, so the result is never null and
     * never farther than range.
     */
    private static Vec3 aimed(ServerPlayer caster, double range) {
        var hit = caster.pick(range, 0, false);
        return hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS ? caster.getEyePosition().add(caster.getLookAngle().normalize().scale(range)) : hit.getLocation();
    }

    /**
     * NewContentCombat.secondary gets first claim; when it returns true the skill is handled
     * elsewhere and no cooldown or sequence is recorded here. Otherwise only a live, non-spectator
     * server player can cast.
     */
    public static void cast(LivingEntity source, String skill) { if (NewContentCombat.secondary(source, skill)) return;
        if (!(source instanceof ServerPlayer caster) || !caster.isAlive() || caster.isSpectator()) return;
        ServerLevel level = caster.serverLevel(); long now = level.getGameTime(); String key = caster.getUUID() + ":secondary:" + skill;
        // The -10000 default lets a first cast through. The cap counts sequences from all players
        // together, and both refusals go through SkillGuard.blocked without touching state.
        if (now < COOLDOWNS.getOrDefault(key, -10000L) || RUNNING.size() >= 80) { dev.priteto.skills.util.SkillGuard.blocked(caster, skill, "Mode cooling down or maximum active effects reached"); return; }
        // Sequence lifetime in ticks; strike ages must stay below this or they never fire, e.g.
        // skill_astral_monarch's last hit at 42 fits within 60? No: it falls under the default
        // group of 52 via astral-list, so age 42 < 52 fires.
        int duration = switch (skill) { case "STORM", "STARFALL", "skill_iron_choir", "skill_mirror_step", "ultimate_kusanagi", "tempest_dominion", "skill_storm_regent", "starfall_manuscript", "skill_astral_monarch" -> 56; case "RENEWAL", "SANCTUARY", "skill_verdant_oath", "eclipse_mantle", "aether_bloom", "skill_celestial_throne" -> 60; case "astral_lexicon", "skill_runic_genesis", "skill_heavens_archive" -> 52; default -> 40; };
        // Base cooldown ticks before SkillBalance.ticks scales them: 240 for the four ultimate_
        // ids, 130 otherwise.
        int cooldown = switch (skill) { case "ultimate_ares", "ultimate_artemis", "ultimate_kusanagi", "ultimate_ragnarok" -> 240; default -> 130; };
        // Self-centred modes ignore the aimed point and anchor on the caster, raised 0.9 blocks so
        // the area sits around body height; this point is also stored as the sequence target for
        // later strikes.
        Vec3 point = aimed(caster, 13), facing = caster.getLookAngle().normalize(); if (skill.equals("RENEWAL") || skill.equals("SANCTUARY") || skill.equals("verdant_bloom") || skill.equals("eclipse_mantle") || skill.equals("skill_verdant_oath") || skill.equals("ultimate_ares") || skill.equals("skill_echo_blade") || skill.equals("aether_bloom") || skill.equals("skill_celestial_throne")) point = caster.position().add(0, .9, 0);
        // The cooldown is written before any effect runs, so an exception in the burst below still
        // leaves the mode on cooldown and the sequence queued.
        COOLDOWNS.put(key, now + SkillBalance.ticks(skill, 1, cooldown)); RUNNING.add(new Sequence(level, caster.getUUID(), skill, point, facing, now, duration));
        // Authored visuals play only for skills those catalogs claim; failures are swallowed so
        // missing or broken visuals never stop the gameplay effects that follow.
        if (dev.priteto.core.TenArtsTimeline.owns(skill) || dev.priteto.core.RosterVisuals.owns(dev.priteto.core.SkillPresentationCatalog.canonicalEffectId(skill))) { try { HighVfx.authored(level, point, skill, facing, true); } catch (RuntimeException | LinkageError ignored) {} }
        // Immediate burst on cast. Skills without a case here, such as STORM or STARFALL, act only
        // through the timed hits in strike.
        switch (skill) {
            case "CHAINS" -> enemies(caster, level, skill, point, 3.8, 15, .45, 3, 2);
            case "RIFT" -> enemies(caster, level, skill, point, 4.2, 28, -.65, 0, 1);
            // SANCTUARY shields allies and pushes enemies outward with pull -1 in the same
            // 6.5-block area.
            case "SANCTUARY" -> { allies(caster, level, point, 6.5, 0, true, false); enemies(caster, level, skill, point, 6.5, 12, -1, 1, 0); }
            case "RENEWAL" -> allies(caster, level, point, 6.0, 11, false, true);
            case "gravity_well" -> enemies(caster, level, skill, point, 5.8, 11, 1, 2, 1);
            case "frostglass_bloom" -> enemies(caster, level, skill, point, 4.8, 19, 0, 4, 0);
            case "eclipse_mantle" -> { allies(caster, level, point, 6, 0, true, false); enemies(caster, level, skill, point, 6, 11, 0, 0, 3); }
            case "verdant_bloom" -> { allies(caster, level, point, 5.5, 5, false, true); enemies(caster, level, skill, point, 5, 17, 0, 1, 0); }
            case "skill_sunbreak" -> enemies(caster, level, skill, point, 5.5, 34, -.6, 0, 0);
            case "skill_gravity_loom" -> enemies(caster, level, skill, point, 6.2, 24, 1.4, 3, 0);
            case "skill_echo_blade" -> { allies(caster, level, point, 1, 0, true, false); enemies(caster, level, skill, point, 4.5, 23, -.3, 0, 0); }
            case "skill_verdant_oath" -> allies(caster, level, point, 7, 15, true, true);
            // ultimate_ares also grants the caster Resistance II for 160 ticks, on top of the
            // ally-wide absorption.
            case "ultimate_ares" -> { allies(caster, level, point, 6, 0, true, false); caster.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 1)); enemies(caster, level, skill, point, 5, 26, -.65, 0, 0); }
            case "ultimate_ragnarok" -> enemies(caster, level, skill, point, 7, 36, -.8, 1, 3);
            case "abyss_halo" -> enemies(caster, level, skill, point, 10, 80, 1.6, 3, 2);
            case "astral_lexicon" -> enemies(caster, level, skill, point, 8, 55, -.5, 1, 1);
            case "chrono_brand" -> enemies(caster, level, skill, point, 9, 42, 0, 4, 2);
            case "seraph_verdict" -> enemies(caster, level, skill, point, 10, 90, -.7, 0, 0);
            case "tempest_dominion" -> enemies(caster, level, skill, point, 12, 76, 0, 3, 0);
            case "aether_bloom" -> allies(caster, level, point, 10, 18, true, true);
            case "solar_scripture" -> enemies(caster, level, skill, point, 10, 88, -.4, 0, 0);
            case "nether_choir" -> enemies(caster, level, skill, point, 10, 70, 1.2, 2, 3);
            case "starfall_manuscript" -> enemies(caster, level, skill, point, 12, 96, -.8, 1, 0);
            case "void_tempo" -> enemies(caster, level, skill, point, 9, 48, 0, 3, 2);
            case "skill_void_sovereign" -> enemies(caster, level, skill, point, 12, 100, 1.7, 2, 3);
            case "skill_heavens_archive" -> enemies(caster, level, skill, point, 9, 85, -.2, 1, 2);
            case "skill_clockwork_fate" -> enemies(caster, level, skill, point, 10, 72, 0, 4, 3);
            case "skill_crown_of_ruin" -> enemies(caster, level, skill, point, 12, 110, -1, 1, 3);
            case "skill_celestial_throne" -> { allies(caster, level, point, 12, 20, true, true); enemies(caster, level, skill, point, 11, 82, -.6, 0, 1); }
            case "skill_storm_regent" -> enemies(caster, level, skill, point, 14, 105, 0, 4, 1);
            case "skill_abyssal_formula" -> enemies(caster, level, skill, point, 10, 92, 1, 2, 3);
            case "skill_scarlet_dominion" -> enemies(caster, level, skill, point, 12, 98, -.9, 2, 3);
            case "skill_runic_genesis" -> enemies(caster, level, skill, point, 11, 88, -.6, 1, 1);
            case "skill_astral_monarch" -> enemies(caster, level, skill, point, 13, 115, -.8, 2, 2);
            default -> {}
        }
    }

    /**
     * Fires a skill's timed hits when age equals one of its listed ticks; since tickChecked
     * computes age from game time, each listed tick fires once per game tick it is reached.
     * Orbiting skills offset the centre by cos/sin of age used as radians, e.g. STORM at age 8
     * hits at center plus (cos 8 × 2, 0, sin 8 × 2) ≈ (-0.29, 0, 1.98).
     */
    private static void strike(Sequence sequence, ServerPlayer caster, int age) {
        ServerLevel level = sequence.level; Vec3 center = sequence.target; String skill = sequence.id;
        switch (skill) {
            case "STORM" -> { if (age == 8 || age == 19 || age == 30) enemies(caster, level, skill, center.add(Math.cos(age) * 2, 0, Math.sin(age) * 2), 3, 18, 0, 2, 0); }
            case "STARFALL" -> { if (age == 18) enemies(caster, level, skill, center, 4, 44, -.35, 0, 0); }
            case "solar_lance" -> { if (age == 12) enemies(caster, level, skill, center, 4.6, 30, -.4, 0, 0); }
            case "prism_cascade" -> { if (age == 8 || age == 14 || age == 20) enemies(caster, level, skill, center.add(Math.cos(age) * 1.2, 0, Math.sin(age) * 1.2), 2.8, 14, 0, 0, 0); }
            case "abyss_halo" -> { if (age == 9 || age == 18 || age == 27) enemies(caster, level, skill, center, 9, 60, 1.2, 2, 2); }
            case "astral_lexicon" -> { if (age == 8 || age == 16 || age == 24 || age == 32) enemies(caster, level, skill, center.add(Math.cos(age) * 2.5, 0, Math.sin(age) * 2.5), 5, 36, 0, 0, 1); }
            case "chrono_brand" -> { if (age == 12 || age == 24) enemies(caster, level, skill, center, 8, 44, 0, 4, 2); }
            case "seraph_verdict" -> { if (age == 10 || age == 19 || age == 28) enemies(caster, level, skill, center, 7, 58, -.4, 0, 0); }
            case "tempest_dominion" -> { if (age == 7 || age == 14 || age == 21 || age == 28 || age == 35) enemies(caster, level, skill, center.add(Math.cos(age) * 4, 0, Math.sin(age) * 4), 6, 42, 0, 2, 0); }
            case "aether_bloom" -> { if (age == 12 || age == 24) allies(caster, level, center, 10, 10, true, true); }
            case "solar_scripture" -> { if (age == 12 || age == 21) enemies(caster, level, skill, center, 7, 56, -.3, 0, 0); }
            case "nether_choir" -> { if (age == 9 || age == 18 || age == 27) enemies(caster, level, skill, center, 8, 40, 1, 1, 2); }
            case "starfall_manuscript" -> { if (age == 12 || age == 21 || age == 30 || age == 39) enemies(caster, level, skill, center, 8, 62, -.5, 0, 0); }
            case "void_tempo" -> { if (age == 14 || age == 28) enemies(caster, level, skill, center, 8, 34, 0, 4, 2); }
            case "skill_iron_choir" -> { if (age == 9 || age == 16 || age == 23 || age == 30) enemies(caster, level, skill, center.add(Math.cos(age)*2,0,Math.sin(age)*2), 2.8, 18, 0, 0, 0); }
            case "skill_mirror_step" -> { if (age == 6 || age == 12 || age == 18) enemies(caster, level, skill, center, 3.1, 17, 0, 0, 0); }
            // ultimate_artemis has the default 40-tick duration, so its single hit at age 13 is
            // well inside the window.
            case "ultimate_artemis" -> { if (age == 13) enemies(caster, level, skill, center, 2.1, 48, 0, 4, 0); }
            case "ultimate_kusanagi" -> { if (age == 7 || age == 15) enemies(caster, level, skill, center, 4.6, 34, 0, 0, 0); }
            case "skill_void_sovereign" -> { if (age == 11 || age == 22 || age == 33) enemies(caster, level, skill, center, 9, 66, 1.3, 2, 2); }
            case "skill_heavens_archive" -> { if (age == 9 || age == 18 || age == 27) enemies(caster, level, skill, center, 7, 48, -.4, 1, 1); }
            case "skill_clockwork_fate" -> { if (age == 15 || age == 30) enemies(caster, level, skill, center, 8, 52, 0, 4, 2); }
            case "skill_crown_of_ruin" -> { if (age == 10 || age == 20 || age == 30) enemies(caster, level, skill, center, 10, 70, -.7, 1, 3); }
            case "skill_celestial_throne" -> { if (age == 12 || age == 24) enemies(caster, level, skill, center, 8, 50, -.3, 0, 1); }
            case "skill_storm_regent" -> { if (age == 8 || age == 16 || age == 24 || age == 32) enemies(caster, level, skill, center.add(Math.cos(age) * 4.5, 0, Math.sin(age) * 4.5), 7, 52, 0, 3, 0); }
            case "skill_abyssal_formula" -> { if (age == 12 || age == 24 || age == 36) enemies(caster, level, skill, center, 8, 54, 1, 2, 3); }
            case "skill_scarlet_dominion" -> { if (age == 11 || age == 22 || age == 33) enemies(caster, level, skill, center, 9, 58, -.6, 1, 3); }
            case "skill_runic_genesis" -> { if (age == 10 || age == 19 || age == 28 || age == 37) enemies(caster, level, skill, center, 8, 46, -.2, 1, 1); }
            case "skill_astral_monarch" -> { if (age == 14 || age == 28 || age == 42) enemies(caster, level, skill, center, 10, 72, -.5, 2, 2); }
            default -> {}
        }
    }

    /**
     * Visuals are fed the sequence's stored target and direction, not the caster's current
     * position, so effects stay where they were cast.
     */
    private static void render(Sequence sequence, int age) { HighVfx.secondary(sequence.level, sequence.target, sequence.id, sequence.direction, age); }

    /**
     * Entry point for the server loop. Any runtime or linkage error is reported through
     * SkillGuard.error with no player attached and not rethrown; sequences after the failing one
     * are skipped for this call and resumed on the next.
     */
    public static void tick() {
        try { tickChecked(); }
        catch (LinkageError | RuntimeException error) { SkillGuard.error(null, "Secondary action schedule", error); }
    }

    private static void tickChecked() {
        // age is the game-time distance from the cast tick, so sequences progress with world time
        // rather than with the number of tick calls.
        if (RUNNING.isEmpty()) return; Iterator<Sequence> iterator = RUNNING.iterator(); while (iterator.hasNext()) { Sequence sequence = iterator.next(); int age = (int) (sequence.level.getGameTime() - sequence.start);
            // A negative age covers game time moving backwards; either way the sequence is dropped
            // rather than left to fire out of order.
            if (age < 0 || age >= sequence.duration) { iterator.remove(); continue; }
            // The owner is looked up by UUID every tick, so a player who logs out and back in
            // keeps any sequence that has not yet expired.
            ServerPlayer caster = sequence.level.getServer().getPlayerList().getPlayer(sequence.owner);
            // Ending the sequence when the owner is gone, dead or in another level keeps strike
            // from attacking on behalf of a caster no longer present at the target.
            if (caster == null || !caster.isAlive() || caster.serverLevel() != sequence.level) { iterator.remove(); continue; }
            // Damage is applied every tick before visuals, and visuals run only on every third age
            // to limit particle traffic; a visual failure is swallowed so it never stops later
            // sequences.
            strike(sequence, caster, age); if (age % 3 == 0) try { render(sequence, age); } catch (RuntimeException | LinkageError ignored) {}
        }
        // Size-triggered wipe rather than per-entry expiry: simpler bookkeeping at the price of
        // dropping every active cooldown at once.
        if (COOLDOWNS.size() > 4096) COOLDOWNS.clear();
    }

    /**
     * Snapshot of one cast: level and target are fixed at cast time, owner is resolved each tick,
     * start is the cast's game tick and duration bounds age.
     */
    private record Sequence(ServerLevel level, java.util.UUID owner, String id, Vec3 target, Vec3 direction, long start, int duration) {}
}
