/*
 * J32 and J18's Expansion 7 half: the catalog's magics (hold, release), uniques and ultimates (press)
 * in their modes, with the cooldown, energy and pulse-capacity refusals; the roster shapes the
 * offensive arts test targets against, and the sovereign ultimates' mode plans and shapes; and the
 * evolution of a mastered unique at 500000 EP.
 */
package dev.priteto.example;

import dev.priteto.core.RosterPatterns;
import dev.priteto.skills.expansion7.Expansion7Catalog;
import dev.priteto.skills.expansion7.SovereignCombatProfiles;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static dev.priteto.example.ExpansionTest.hp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Exercises Expansion 7 arts end to end through Host.as scripts and reads target health with
 * ExpansionTest.hp. It also calls RosterPatterns, SovereignCombatProfiles and the manascore
 * SkillAPI directly. player resolves a server-side ServerPlayer by name through the integrated
 * server's player list, so a test can change skill state that no command exposes. Each scenario
 * uses its own players at separate x coordinates. Within a test, each step depends on the
 * cooldowns, health, energy or queued beats the previous steps left behind, so the steps cannot be
 * reordered.
 */
class Expansion7Test {
    private static ServerPlayer player(String name) { return Minecraft.getInstance().serverPlayer().getServer().getPlayerList().getPlayerByName(name); }

    @Test
    void j32MagicModesStrikeOncePulseLaterAndCoolDownPerMode() {
        // The hold runs after mp is cut to 100, and the warden's health stays at 500.
        Host.as("CanticleCaster", "tp 52000.5 64 0.5 0 15", "gamemode creative", "ep 100000", "mp 50000", "learn auric_canticle",
                "spawn warden 52001.5 64 7.5 CanticleTarget", "mp 100", "hold auric_canticle 30 0");
        assertEquals(500, hp("CanticleCaster", "CanticleTarget"), 0.01);
        // A release before the casting time and a mode the art lacks cast nothing and cost nothing.
        String out = Host.as("CanticleCaster", "mp 50000", "hold auric_canticle 10 0", "hold auric_canticle 30 3", "hold auric_canticle 30 0", "status CanticleCaster", "status CanticleTarget");
        // Only the third hold is charged: 50000 - 49820 = 180.
        assertTrue(out.contains("mp 49820/"), out);
        assertTrue(out.contains("glowing"), out);
        // 500 - 491 = 9 damage from the single mode 0 strike.
        assertEquals(491, hp("CanticleCaster", "CanticleTarget"), 0.01);
        out = Host.as("CanticleCaster", "hold auric_canticle 30 0");
        // An immediate second mode 0 hold is refused.
        assertTrue(out.contains("[chat CanticleCaster] [Priteto] auric_canticle: Ability is cooling down"), out);
        // Mode 2 has its own cooldown: three pulses of 9 x 0.54, twelve ticks apart.
        Host.as("CanticleCaster", "hold auric_canticle 30 2", "tick 40");
        // Expected 491 - 14.58 = 476.42; forty ticks leave room for all three pulses.
        assertEquals(491 - 3 * 4.86, hp("CanticleCaster", "CanticleTarget"), 0.05);
        // By now the 100-tick cooldown of mode 0 has run out.
        Host.as("CanticleCaster", "hold auric_canticle 30 0");
        // 482 is 491 minus a second 9-point mode 0 strike; the pulse total is carried over from
        // the step before.
        assertEquals(482 - 3 * 4.86, hp("CanticleCaster", "CanticleTarget"), 0.05);
    }

    @Test
    void uniqueAndUltimateModesHitEnemiesHealTheCasterAndArmIt() {
        String out = Host.as("Chancellor", "tp 52200.5 64 0.5 0 15", "gamemode creative", "ep 1000000", "mp 900000", "learn skill_storm_chancellor",
                "learn ultimate_thunder_imperator", "spawn warden 52201.5 64 7.5 ChancellorTarget", "press skill_storm_chancellor 0", "status ChancellorTarget");
        assertTrue(out.contains("slowness x 2"), out);
        // Mode 0 of the unique takes 500 - 476 = 24 and leaves slowness x 2.
        assertEquals(476, hp("Chancellor", "ChancellorTarget"), 0.01);
        Host.as("Chancellor", "press ultimate_thunder_imperator 0");
        // Only a drop is asserted here, with no exact amount.
        assertTrue(hp("Chancellor", "ChancellorTarget") < 476);
        out = Host.as("VerdantHealer", "tp 52300.5 64 0.5", "ep 1000000", "mp 900000", "learn ultimate_verdant_sovereign", "hurt VerdantHealer 10",
                "press ultimate_verdant_sovereign 3", "status", "tick 60", "status");
        assertTrue(out.contains("resistance x 1") && out.contains("speed x 1"), out);
        // After hurt 10, the mode 3 press and 60 ticks, the healer is back at 20 of 20 and still
        // at its teleport point.
        assertTrue(out.contains("'VerdantHealer' at 52300.5 64.0 0.5 hp 20.0/20.0"), out);
    }

    @Test
    void pulseCapacityRefusesNewBeatsUntilTheQueueDrains() {
        List<String> lines = new ArrayList<>(List.of("gamemode creative", "ep 1000000", "mp 9000000"));
        for (Expansion7Catalog.Spec s : Expansion7Catalog.all())
            if (s.kind() != Expansion7Catalog.Kind.MAGIC) { lines.add("learn " + s.id()); lines.add("press " + s.id() + " 2"); }
        String[] all = lines.toArray(String[]::new);
        Host.as("QueueFiller", "tp 52400.5 164 0.5 0 0");
        // QueueFiller runs the whole script before LateCaster runs the same one, so the shared
        // queue is already loaded when LateCaster's presses come in.
        String out = Host.as("QueueFiller", all) + Host.as("LateCaster", "tp 52450.5 164 0.5 0 0") + Host.as("LateCaster", all);
        // At least one of LateCaster's presses must be refused for pulse capacity.
        assertTrue(out.contains("[chat LateCaster] [Priteto] ") && out.contains(": Too many active spells; try again shortly"), out);
        // 120 ticks drain the queue, so the next press goes through.
        Host.as("LateCaster", "tick 120");
        out = Host.as("LateCaster", "press ultimate_genesis_cantor 3");
        assertFalse(out.contains("Too many active spells"), out);
        Host.as("LateCaster", "tick 120");
    }

    @Test
    void rosterShapesCoverEveryOffensiveArtAndStayInsideTheirDisc() {
        for (Expansion7Catalog.Spec s : Expansion7Catalog.all())
            if (s.kind() != Expansion7Catalog.Kind.ULTIMATE) assertNotNull(RosterPatterns.find(s.id()).mode(2), s.id());
        assertNull(RosterPatterns.find("solar_lance"));
        for (RosterPatterns.Shape shape : RosterPatterns.Shape.values()) {
            // (8, 6.1) lies sqrt(64 + 37.21) ≈ 10.06 from the centre, just outside radius 10, so
            // every shape rejects it.
            assertFalse(RosterPatterns.contains(shape, 8, 6.1, 10, 0), shape.name());
            // A NaN coordinate and a zero radius are rejected by every shape.
            assertFalse(RosterPatterns.contains(shape, Double.NaN, 0, 10, 0), shape.name());
            assertFalse(RosterPatterns.contains(shape, 1, 1, 0, 0), shape.name());
        }
        assertFalse(RosterPatterns.contains(RosterPatterns.Shape.RING, 1, 1, 10, 0));
        assertTrue(RosterPatterns.contains(RosterPatterns.Shape.RING, 7, 0, 10, 0));
        // The fan rejects a point behind the centre, and the line rejects one 4 to the side.
        assertFalse(RosterPatterns.contains(RosterPatterns.Shape.FAN, -3, 0, 10, 0));
        assertFalse(RosterPatterns.contains(RosterPatterns.Shape.LINE, 0, 4, 10, 0));
        assertTrue(RosterPatterns.contains(RosterPatterns.Shape.WAVE, 0, 1, 10, 0));
        // The wave's last argument moves which offsets count: at 3, z = 1 drops out and z = 7
        // comes in.
        assertFalse(RosterPatterns.contains(RosterPatterns.Shape.WAVE, 0, 1, 10, 3));
        assertTrue(RosterPatterns.contains(RosterPatterns.Shape.WAVE, 0, 7, 10, 3));
        // The mirror gives opposite answers for the same point at last argument 0 and 1.
        assertEquals(!RosterPatterns.contains(RosterPatterns.Shape.MIRROR, 0, 3, 10, 0), RosterPatterns.contains(RosterPatterns.Shape.MIRROR, 0, 3, 10, 1));
    }

    @Test
    void sovereignPlansScaleEachModeAndTheirShapesKeepTheirGeometry() {
        SovereignCombatProfiles.Plan burst = SovereignCombatProfiles.plan("ultimate_solstice_archon", 0);
        // Exact values, checked to 1e-9.
        assertEquals(5.084, burst.radius(), 1e-9);
        assertEquals(1.113, burst.damageMultiplier(), 1e-9);
        assertEquals(1, burst.beats());
        SovereignCombatProfiles.Plan tribunal = SovereignCombatProfiles.plan("ultimate_abyssal_tribunal", 1);
        assertEquals(SovereignCombatProfiles.Pattern.SANCTUARY, tribunal.pattern());
        assertTrue(tribunal.support() && !tribunal.affectsEnemies());
        SovereignCombatProfiles.Plan chronicle = SovereignCombatProfiles.plan("ultimate_eternal_chronicle", 3);
        assertEquals(7, chronicle.beats());
        assertEquals(12, chronicle.delay());
        // Mode 4 and an unknown id both throw, so plan accepts a known id with modes 0 to 3.
        assertThrows(IllegalArgumentException.class, () -> SovereignCombatProfiles.plan("ultimate_eternal_chronicle", 4));
        assertThrows(IllegalArgumentException.class, () -> SovereignCombatProfiles.plan("ultimate_unknown", 0));
        // Local x forward, z sideways; the caller's distance cuts every shape off at the plan's radius.
        assertFalse(SovereignCombatProfiles.contains(burst, 1, 0, 5.2, 0, 0));
        assertFalse(SovereignCombatProfiles.contains(burst, Double.NaN, 0, 1, 0, 0));
        SovereignCombatProfiles.Plan ring = SovereignCombatProfiles.plan("ultimate_abyssal_tribunal", 2);
        // The ring rejects distance 3 and accepts distance 4.
        assertFalse(SovereignCombatProfiles.contains(ring, 3, 0, 3, 0, 0));
        assertTrue(SovereignCombatProfiles.contains(ring, 4, 0, 4, 0, 0));
        SovereignCombatProfiles.Plan lance = SovereignCombatProfiles.plan("ultimate_thunder_imperator", 0);
        // The lance keeps a sideways offset of 1.9, drops 2.1, and drops anything behind (x = -1).
        assertTrue(SovereignCombatProfiles.contains(lance, 3, 1.9, 3.6, 0, 0));
        assertFalse(SovereignCombatProfiles.contains(lance, 3, 2.1, 3.7, 0, 0));
        assertFalse(SovereignCombatProfiles.contains(lance, -1, 0, 1, 0, 0));
        SovereignCombatProfiles.Plan mirror = SovereignCombatProfiles.plan("ultimate_parallax_emperor", 0);
        // The same mirror point fails at last argument 1 and passes at 2.
        assertFalse(SovereignCombatProfiles.contains(mirror, 2, 0.3, 2.1, 0, 1));
        assertTrue(SovereignCombatProfiles.contains(mirror, 2, 0.3, 2.1, 0, 2));
        SovereignCombatProfiles.Plan fan = SovereignCombatProfiles.plan("ultimate_cinder_revelation", 0);
        // At x = 2 the fan's edge lies between z = 2.8 (about 54.5 degrees) and z = 2.9 (about
        // 55.4 degrees).
        assertTrue(SovereignCombatProfiles.contains(fan, 2, 2.8, 3.5, 0, 0));
        assertFalse(SovereignCombatProfiles.contains(fan, 2, 2.9, 3.5, 0, 0));
        SovereignCombatProfiles.Plan clock = SovereignCombatProfiles.plan("ultimate_eternal_chronicle", 0);
        // gap = (π - 0.65) / 6 ≈ 0.415 rad; the point sits on the circle of radius 3 at that
        // angle.
        double gap = (Math.PI - 0.65) / 6;
        assertTrue(SovereignCombatProfiles.contains(clock, 3 * Math.cos(gap), 3 * Math.sin(gap), 3, 0, 0));
        assertFalse(SovereignCombatProfiles.contains(clock, 3 * Math.cos(gap), 3 * Math.sin(gap), 3, 0, 1));
        SovereignCombatProfiles.Plan vortex = SovereignCombatProfiles.plan("ultimate_eventide_regent", 0);
        assertTrue(SovereignCombatProfiles.contains(vortex, 2, 0, 2, 0, 1));
        // (5, 0) fails while the fourth argument is 0 and passes once it is 1.
        assertFalse(SovereignCombatProfiles.contains(vortex, 5, 0, 5, 0, 1));
        assertTrue(SovereignCombatProfiles.contains(vortex, 5, 0, 5, 1, 1));
        SovereignCombatProfiles.Plan shards = SovereignCombatProfiles.plan("ultimate_glass_ascendant", 0);
        // The shards accept a point slightly behind (-0.4, 1.6) but reject (-0.6, 0).
        assertTrue(SovereignCombatProfiles.contains(shards, -0.4, 1.6, 1.7, 0, 0));
        assertFalse(SovereignCombatProfiles.contains(shards, -0.6, 0, 0.6, 0, 0));
    }

    @Test
    void masteredUniqueEvolvesAtFiveHundredThousandEpAndNoSooner() {
        // The player starts one EP below 500000.
        Host.as("GildedWitness", "tp 52600.5 64 0.5", "learn skill_gilded_witness", "learn skill_tidal_arbiter", "learn skill_luminous_outcast", "ep 499999");
        ServerPlayer p = player("GildedWitness");
        // Only gilded_witness and luminous_outcast are set to mastery 500; tidal_arbiter is left
        // as learned.
        for (String id : new String[]{"skill_gilded_witness", "skill_luminous_outcast"})
            SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", id)).get().setMastery(500);
        // Forty-one ticks at 499999 EP produce no ultimate.
        String out = Host.as("GildedWitness", "tick 41", "skills");
        assertTrue(out.contains(":skill_gilded_witness mastery") && !out.contains("ultimate_"), out);
        out = Host.as("GildedWitness", "ep 500000", "tick 41", "skills");
        // At 500000 EP, gilded_witness is replaced by ultimate_solstice_archon.
        assertTrue(out.contains(":ultimate_solstice_archon mastery") && !out.contains(":skill_gilded_witness mastery"), out);
        // The unmastered tidal_arbiter does not evolve.
        assertTrue(out.contains("skill_tidal_arbiter") && !out.contains("ultimate_abyssal_tribunal"), out);
        // luminous_outcast is still listed even at mastery 500.
        assertTrue(out.contains("skill_luminous_outcast"), out);
    }
}
