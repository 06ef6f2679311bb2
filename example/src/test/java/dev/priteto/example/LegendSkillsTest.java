/*
 * J5, J6, J9: learning the legends for MP (and Acnologia's final-race rule), Astran's night flight
 * paid each second (with the rule the flight mixin answers), and Acnologia's six modes (each
 * learned by its first press).
 */
package dev.priteto.example;

import dev.priteto.skills.legend.Astran;
import dev.priteto.skills.legend.LegendConfig;
import dev.priteto.skills.legend.LegendService;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.HostileMob;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Legend learning, Astran flight and Acnologia's modes are checked on the server-side player
 * through the skill, race and existence storage APIs, with mobs spawned by LegendKit as targets.
 */
class LegendSkillsTest {
    private static double mp(ServerPlayer p) { return TensuraStorages.getExistenceFrom(p).getMagicule(); }
    /**
     * Returns null when the skill is not held.
     */
    private static ManasSkillInstance skill(ServerPlayer p, String id) { return SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse(id)).orElse(null); }

    @Test
    void j05LearnsTheLegendsForMp() {
        String out = Host.as("Learner", "tp 20100 64 0", "/pandelegends learn astran");
        // Without any magicules set, learning Astran reports its 20000 requirement.
        assertTrue(out.contains("[bar Learner] Requires 20000 MP."), out);
        ServerPlayer p = LegendKit.player("Learner");
        // The repeated Astran learn and Acnologia, which needs a final race, give the two refusals
        // counted below.
        out = Host.as("Learner", "ep 30000000", "mp 9000000", "/pandelegends learn astran", "/pandelegends learn astran", "/pandelegends learn acnologia");
        assertNotNull(LegendService.instance(p, "astran"));
        // 9,000,000 - 20,000 = 8,980,000.
        assertEquals(8_980_000, mp(p));
        assertEquals(2, out.split("Already learned, or acquisition requirements are unmet.", -1).length - 1, out);
        RaceAPI.getRaceFrom(p).setRace(new ManasRaceInstance(ResourceLocation.parse("tensura:true_dragon"), List.of()));
        Host.as("Learner", "/pandelegends learn acnologia");
        assertNotNull(LegendService.instance(p, "acnologia"));
        // 8,980,000 - 980,000 = 8,000,000 paid for Acnologia once the true_dragon race is set.
        assertEquals(980_000, mp(p));
        out = Host.as("Learner", "mp 400000", "/pandelegends learn arthur");
        // 400,000 is below Arthur's 500,000, so nothing is learned.
        assertTrue(out.contains("Requires 500000 MP."), out);
        assertNull(LegendService.instance(p, "arthur"));
    }

    @Test
    void acnologiaNeedsAFinalRaceAndEnoughEp() {
        Host.as("Aspirant", "tp 20120 64 0", "ep 30000000");
        ServerPlayer p = LegendKit.player("Aspirant");
        assertFalse(LegendService.finalRace(p));
        ResourceLocation race = ResourceLocation.parse("tensura:demon_lord");
        // demon_lord with true_demon_lord in its list still does not count as a final race.
        RaceAPI.getRaceFrom(p).setRace(new ManasRaceInstance(race, List.of(ResourceLocation.parse("tensura:true_demon_lord"))));
        assertFalse(LegendService.finalRace(p));
        // These are the live lists in the current config, so adding to them changes finalRace at
        // once, and the finally block must undo every change.
        List<String> added = LegendConfig.current.additionalFinalRaces, excluded = LegendConfig.current.excludedFinalRaces;
        try {
            added.add(race.toString());
            assertTrue(LegendService.finalRace(p));
            excluded.add(race.toString());
            // An exclusion overrides an addition for the same race.
            assertFalse(LegendService.finalRace(p));
            excluded.remove(race.toString());
            // With the race accepted, 19,000,000 EP is still too little to learn Acnologia.
            Host.as("Aspirant", "ep 19000000");
            String out = Host.as("Aspirant", "mp 9000000", "/pandelegends learn acnologia");
            assertTrue(out.contains("acquisition requirements are unmet"), out);
        } finally {
            added.remove(race.toString());
            excluded.remove(race.toString());
        }
    }

    @Test
    void j06AstranFliesAtNightPayingEachSecond() {
        Host.as("Astran", "tp 20140 64 0 0 0", "ep 2000000", "mp 1000000", "/pandelegends learn astran");
        ServerPlayer p = LegendKit.player("Astran");
        String out = Host.as("Astran", "time day", "press astran");
        assertTrue(out.contains("[bar Astran] Eclipse Flight requires night."), out);
        assertFalse(p.getAbilities().mayfly);
        double before = mp(p);
        // Forty ticks is two seconds of flight.
        Host.as("Astran", "time night", "press astran", "tick 40");
        assertTrue(p.getAbilities().mayfly);
        assertTrue(Astran.flight(p), "what the flight mixin answers for canFlyWithSkills");
        // The 200 to 300 range allows for a charge of about 100 per second plus one extra charge
        // at the edge.
        assertTrue(before - mp(p) >= 200 && before - mp(p) <= 300, "paid " + (before - mp(p)));
        // The zombie is 2 blocks ahead with 100 health.
        HostileMob z = LegendKit.spawn(p, EntityType.ZOMBIE, 0, 2, 100);
        z.setNoAi(true);
        Host.as("Astran", "attack #" + z.getId());
        // The expected loss of 9 is written as 1 + 8.
        assertEquals(100 - 1 - 8, z.getHealth(), 0.01);
        // 150 covers one more 100 charge but not the next, so flight ends with the requires
        // message.
        out = Host.as("Astran", "mp 150", "tick 40");
        assertTrue(out.contains("[bar Astran] Requires 100 MP."), out);
        assertFalse(p.getAbilities().mayfly);
        // Slow falling is given when flight is taken away.
        assertTrue(p.hasEffect(MobEffects.SLOW_FALLING));
        assertFalse(LegendService.data(p).getBoolean("flight"));
        assertFalse(Astran.flight(p));
    }

    @Test
    void astranFlightEndsAtDayButCreativeKeepsItsOwn() {
        Host.as("DawnFlyer", "tp 20160 64 0", "ep 2000000", "mp 1000000", "/pandelegends learn astran", "time night", "press astran", "tick 20");
        ServerPlayer p = LegendKit.player("DawnFlyer");
        assertTrue(p.getAbilities().mayfly);
        Host.as("DawnFlyer", "time day", "tick 20");
        assertFalse(p.getAbilities().mayfly);
        assertTrue(p.hasEffect(MobEffects.SLOW_FALLING));
        // In creative the player keeps its own flight when day ends Astran's.
        Host.as("DawnFlyer", "gamemode creative", "time night", "tick 20", "press astran", "tick 20", "time day", "tick 20");
        assertTrue(p.getAbilities().mayfly);
        Host.as("DawnFlyer", "gamemode survival");
    }

    @Test
    void acnologiaApocalypseLendsSkillsAndTakesBackOnlyItsOwn() {
        Host.as("Apocalypse", "tp 20180 64 0", "ep 30000000", "mp 15000000", "learn acnologia", "learn tensura:danger_sense");
        ServerPlayer p = LegendKit.player("Apocalypse");
        // The first press only learns the mode, so no skill is lent yet.
        String out = Host.as("Apocalypse", "press acnologia 0");
        assertTrue(out.contains("Learned Apocalypse Embodied."), out);
        assertNull(skill(p, "tensura:eye_of_truth"));
        Host.as("Apocalypse", "press acnologia 0", "tick 20");
        // The second press activates it: 90 armor and strength amplifier 19.
        assertEquals(90, p.getAttribute(Attributes.ARMOR).getModifier(LegendService.id("apocalypse_armor")).amount(), 0.01);
        assertEquals(19, p.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        // Each lent skill is toggled on and tagged as borrowed.
        for (String id : List.of("tensura:eye_of_truth", "tensura:magic_jamming")) {
            assertTrue(skill(p, id).isToggled(), id);
            assertTrue(skill(p, id).getOrCreateTag().getBoolean("acnologia_borrowed"), id);
        }
        // danger_sense was already owned, so it carries no borrowed tag.
        assertFalse(skill(p, "tensura:danger_sense").getOrCreateTag().getBoolean("acnologia_borrowed"));
        // A third press ends the mode, removing the armor and the borrowed skills while keeping
        // the owned danger_sense.
        Host.as("Apocalypse", "press acnologia 0", "tick 20");
        assertNull(p.getAttribute(Attributes.ARMOR).getModifier(LegendService.id("apocalypse_armor")));
        assertNull(skill(p, "tensura:eye_of_truth"));
        assertNull(skill(p, "tensura:magic_jamming"));
        assertNotNull(skill(p, "tensura:danger_sense"));
    }

    @Test
    void j09AcnologiaAttacksPayAndCoolDown() {
        Host.as("Flare", "tp 20200 64 0 0 0", "ep 30000000", "mp 15000000", "learn acnologia");
        ServerPlayer p = LegendKit.player("Flare");
        HostileMob first = LegendKit.spawn(p, EntityType.ZOMBIE, 0, 3, 1000);
        first.setNoAi(true);
        // The first press learns mode 1 and the second casts it.
        Host.as("Flare", "press acnologia 1", "press acnologia 1", "tick 20");
        assertTrue(first.isRemoved());
        // 15,000,000 - 13,800,000 = 1,200,000 paid.
        assertEquals(13_800_000, mp(p));
        ManasSkillInstance acnologia = skill(p, "pandenomiumskills:acnologia");
        assertTrue(acnologia.getCoolDown(1) >= 599);

        HostileMob z = LegendKit.spawn(p, EntityType.ZOMBIE, 0, 3, 1000);
        z.setNoAi(true);
        // The first press learns mode 3; facing away, the next press finds no enemy within five
        // blocks.
        String out = Host.as("Flare", "press acnologia 3", "look 180 0", "press acnologia 3");
        assertTrue(out.contains("[bar Flare] Aim at an enemy within five blocks."), out);
        // A failed aim sets no cooldown.
        assertEquals(0, acnologia.getCoolDown(3));
        Host.as("Flare", "look 0 0", "press acnologia 3");
        assertTrue(z.isRemoved());
        // A hit sets a 120-tick cooldown.
        assertEquals(120, acnologia.getCoolDown(3));

        z = LegendKit.spawn(p, EntityType.ZOMBIE, 0, 3, 1000);
        z.setNoAi(true);
        // The 0-tick hold learns mode 2, and the 20-tick hold channels it.
        Host.as("Flare", "hold acnologia 0 2", "hold acnologia 20 2", "tick 20");
        // 20 ticks at 30,000 each is 600,000, with one tick's cost as tolerance.
        assertEquals(13_800_000 - 20 * 30_000, mp(p), 30_000);
        assertTrue(z.getHealth() < 1000, "eternal flare missed");
        assertTrue(acnologia.getCoolDown(2) >= 89);

        z = LegendKit.spawn(p, EntityType.ZOMBIE, 0, 3, 1000);
        z.setNoAi(true);
        z.setTarget(p);
        Host.as("Flare", "hold acnologia 0 4", "hold acnologia 25 4");
        // 1000 - 80 = 920; the mode also clears the zombie's target and applies weakness 3 and
        // slowness 2.
        assertEquals(1000 - 80, z.getHealth(), 0.01);
        assertNull(z.getTarget());
        assertEquals(3, z.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertEquals(2, z.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(60, acnologia.getCoolDown(4));
    }

    @Test
    void dragonConsumptionNeedsAHeartOrAFullStack() {
        // This first press learns mode 5.
        Host.as("DragonEater", "tp 20220 64 0", "ep 30000000", "mp 15000000", "learn acnologia", "press acnologia 5");
        ServerPlayer p = LegendKit.player("DragonEater");
        // An empty hand is refused, and then so are 10 dragon flesh, which is not a full stack.
        String out = Host.as("DragonEater", "press acnologia 5", "give dragon_flesh 10", "press acnologia 5");
        assertTrue(out.contains("Hold a configured dragon heart or full stack of dragon flesh."), out);
        assertTrue(out.contains("Dragon flesh requires one full stack."), out);
        // 10 + 54 = 64, a full stack, which is consumed completely to give 50 max health.
        Host.as("DragonEater", "give dragon_flesh 54", "press acnologia 5", "tick 20");
        assertTrue(p.getMainHandItem().isEmpty());
        assertEquals(50, p.getMaxHealth(), 0.01);
        // Only one of the two hearts is used, bringing max health to 150.
        Host.as("DragonEater", "give dragon_heart 2", "press acnologia 5", "tick 20");
        assertEquals(1, p.getMainHandItem().getCount());
        assertEquals(150, p.getMaxHealth(), 0.01);
    }
}
