/*
 * J18-J21: the automatic evolution of the four mastered uniques at 500,000 EP, Artemis and Kusanagi
 * with their conjured rifle and blade (charge, release, recharge, expiry), and Ares and Ragnarok with
 * their extra modes and damage multipliers.
 */
package dev.priteto.example;

import dev.priteto.skills.skill.UltimateEvolution;
import dev.priteto.skills.weapon.ReidRegistry;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.HostileMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.Test;

import java.util.UUID;

import static dev.priteto.example.ClassKit.mp;
import static dev.priteto.example.ClassKit.skill;
import static dev.priteto.example.ClassKit.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the four ultimate skills on a test server: Host commands advance ticks, press skill modes,
 * charge items and hurt entities, and direct reads of ServerPlayer, HostileMob and
 * ManasSkillInstance check health, magicules, effects and held items. ClassKit.at places each
 * test's player at a distinct coordinate from 33000 to 33800. Zombies spawn with 1024 health, so
 * hits of 200 or 1000 can be read off exactly. master and count are the shared helpers: one raises
 * a skill to its maximum mastery, the other counts the conjured rifle or blade.
 */
class UltimateTest {
    /**
     * Sets mastery straight to the skill's own maximum, which j18 needs before a unique can
     * evolve.
     */
    private static void master(ServerPlayer p, String id) {
        ManasSkillInstance i = skill(p, id);
        i.setMastery(i.getSkill().getMaxMastery());
    }

    /**
     * Counts the chosen conjured weapon across the whole inventory; a result of 0 shows that a
     * conjuration was dismissed, refused or removed.
     */
    private static int count(ServerPlayer p, boolean rifle) {
        return p.getInventory().countItem(rifle ? ReidRegistry.ASTRAL_RIFLE.get() : ReidRegistry.ECLIPSE_BLADE.get());
    }

    @Test
    void j18MasteredUniquesEvolveAt500kEp() {
        ServerPlayer p = ClassKit.at("Evolver", 33000);
        // Starts one EP under 500,000; the later raise to exactly 500,000 shows that reaching the
        // threshold is enough.
        Host.as("Evolver", "learn tensura:sniper", "learn tensura:berserker", "learn tensura:berserk", "learn tensura:severer", "ep 499999");
        for (String id : new String[]{"tensura:sniper", "tensura:berserker", "tensura:berserk"}) master(p, id);
        Host.as("Evolver", "tick 20");
        assertNull(skill(p, "artemis_lord_of_precision"));                       // 1 EP short
        String out = Host.as("Evolver", "ep 500000", "tick 20");
        assertTrue(out.contains("to ArtemisSkill at >= 500000 EP."), out);
        for (String id : new String[]{"artemis_lord_of_precision", "ares_lord_of_conquest", "ragnarok_lord_of_ruin"}) assertNotNull(skill(p, id), id);
        for (String id : new String[]{"tensura:sniper", "tensura:berserker", "tensura:berserk"}) assertNull(skill(p, id), id);
        assertNull(skill(p, "kusanagi_lord_of_severance"));                      // Severer is not mastered
        assertNotNull(skill(p, "tensura:severer"));
        master(p, "tensura:severer");
        // Sniper is learned again so that the last step can check a mastered unique whose ultimate
        // is already held.
        Host.as("Evolver", "learn tensura:sniper", "tick 20");
        assertNotNull(skill(p, "kusanagi_lord_of_severance"));
        assertNull(skill(p, "tensura:severer"));
        master(p, "tensura:sniper");
        Host.as("Evolver", "tick 20");
        assertNotNull(skill(p, "tensura:sniper"));                               // Artemis is already held: the unique stays
    }

    @Test
    void j19ArtemisAndKusanagiConjureAndAttack() {
        ServerPlayer p = ClassKit.at("Archer", 33200);
        Host.as("Archer", "ep 1000000", "mp 500000", "learn artemis_lord_of_precision", "learn kusanagi_lord_of_severance");
        // near stands 10 blocks ahead and far 14 on the same facing line, so a single-target shot
        // and a piercing lance give different results.
        HostileMob near = spawn(p, EntityType.ZOMBIE, 0, 10, 1024), far = spawn(p, EntityType.ZOMBIE, 0, 14, 1024);
        String out = Host.as("Archer", "press artemis_lord_of_precision 0");
        assertTrue(out.contains("[bar Archer] Hold use to charge; release to attack. Conjuration lasts 10 minutes."), out);
        assertTrue(p.getMainHandItem().is(ReidRegistry.ASTRAL_RIFLE.get()));
        Host.as("Archer", "press artemis_lord_of_precision 1");               // Astral Shot: one target along the ray
        // Astral Shot deals 200 (1024 to 824) for 5,000 MP; the lance below deals 1,000 (far goes
        // from 1024 to 24, near's 824 is gone) for 25,000.
        assertEquals(824, near.getHealth());
        assertEquals(1024, far.getHealth());
        assertEquals(495_000, mp(p));
        assertTrue(Host.as("Archer", "press artemis_lord_of_precision 1").contains("[bar Archer] That weapon attack is recharging."));
        // The 11 ticks wait out the recharge that refused the second shot.
        Host.as("Archer", "tick 11", "press artemis_lord_of_precision 2");    // Constellation Lance pierces
        assertTrue(near.isDeadOrDying());
        assertEquals(24, far.getHealth());
        assertEquals(470_000, mp(p));
        // Two attacks landed, the shot and the lance, and mastery reads 2.
        assertEquals(2, skill(p, "artemis_lord_of_precision").getMastery());
        assertTrue(Host.as("Archer", "press artemis_lord_of_precision 0").contains("[bar Archer] Conjured weapon dismissed."));
        assertEquals(0, count(p, true));

        // close is 6 ahead; side is 8 across and only 2 forward, about 76 degrees off the facing,
        // so it lies outside the cone; far at 14 lies past the 12-block reach.
        HostileMob close = spawn(p, EntityType.ZOMBIE, 0, 6, 1024), side = spawn(p, EntityType.ZOMBIE, 8, 2, 1024);
        Host.as("Archer", "tick 11", "press kusanagi_lord_of_severance 1");   // the blade's cone: 12 blocks, about 63 degrees
        assertEquals(824, close.getHealth());
        assertEquals(24, far.getHealth());
        assertEquals(1024, side.getHealth());
        // With only 1,000 MP left, mode 2 is refused at 25,000, the same cost the lance drew.
        assertTrue(Host.as("Archer", "mp 1000", "press kusanagi_lord_of_severance 2").contains("[bar Archer] Requires 25000 magicules."));
        // Filling all 36 main slots leaves no room, so mode 0 conjures nothing.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.QUARTZ));
        out = Host.as("Archer", "press kusanagi_lord_of_severance 0");
        assertTrue(out.contains("[bar Archer] Make one inventory slot available to conjure your weapon."), out);
        assertEquals(0, count(p, false));
        p.getInventory().clearContent();
    }

    @Test
    void j20ConjuredBladeChargesReleasesAndVanishes() {
        ServerPlayer p = ClassKit.at("Swordsman", 33400);
        Host.as("Swordsman", "ep 1000000", "mp 500000", "learn kusanagi_lord_of_severance", "press kusanagi_lord_of_severance 0");
        HostileMob target = spawn(p, EntityType.ZOMBIE, 0, 5, 1024);
        ItemStack blade = p.getMainHandItem();
        assertTrue(blade.is(ReidRegistry.ECLIPSE_BLADE.get()));
        Host.as("Swordsman", "charge 5", "attack #" + target.getId());          // too short; left clicks do nothing
        assertEquals(1024, target.getHealth());
        assertEquals(500_000, mp(p));
        // A 15-tick charge gives the lighter release, 200 damage for 5,000 MP; the 45-tick charge
        // after it kills for 25,000, matching the rifle's two attacks in j19.
        Host.as("Swordsman", "charge 15");
        assertEquals(824, target.getHealth());
        assertEquals(495_000, mp(p));
        Host.as("Swordsman", "tick 20", "charge 45");
        assertTrue(target.isDeadOrDying());
        assertEquals(470_000, mp(p));

        // The stack's custom data is copied, its expires stamp set to the current game time and
        // written back, so the blade is expired from now on.
        CompoundTag tag = blade.get(DataComponents.CUSTOM_DATA).copyTag();
        tag.putLong("expires", p.server.overworld().getGameTime());
        blade.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Using the expired blade fails, and one tick later the held stack is empty.
        assertTrue(Host.as("Swordsman", "charge 15").contains("use: FAIL"));
        Host.as("Swordsman", "tick 1");
        assertTrue(blade.isEmpty());                                             // an expired conjuration vanishes
        // The reused tag carries a fresh 1000-tick expiry, so only the random conjurer UUID
        // differs from the player's; the blade is still gone after a tick.
        ItemStack foreign = new ItemStack(ReidRegistry.ECLIPSE_BLADE.get());
        tag.putUUID("conjurer", UUID.randomUUID());
        tag.putLong("expires", p.server.overworld().getGameTime() + 1000);
        foreign.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        p.getInventory().add(foreign);
        Host.as("Swordsman", "tick 1");
        assertEquals(0, count(p, false));
        // A new blade is conjured and then the skill is forgotten, so the last count checks
        // removal on forgetting rather than on expiry.
        Host.as("Swordsman", "press kusanagi_lord_of_severance 0");
        SkillAPI.getSkillsFrom(p).forgetSkill(ResourceLocation.parse("pandenomiumskills:kusanagi_lord_of_severance"));
        Host.as("Swordsman", "tick 1");
        assertEquals(0, count(p, false));                                        // the blade leaves with the skill
    }

    @Test
    void j21AresAndRagnarokModesAndMultipliers() {
        ServerPlayer ares = ClassKit.at("Ares", 33600);
        Host.as("Ares", "ep 1000000", "mp 500000", "learn ares_lord_of_conquest");
        ManasSkillInstance banner = skill(ares, "ares_lord_of_conquest");
        assertEquals(2, banner.getSkill().getModes(banner));
        assertEquals("War Banner", banner.getSkill().getModeName(banner, 1).getString());
        HostileMob foe = spawn(ares, EntityType.ZOMBIE, 0, 2.5, 1024);
        Host.as("Ares", "attack #" + foe.getId());
        assertEquals(1024 - 1.85, foe.getHealth(), 1e-3);                         // a slotted direct hit x1.85
        assertEquals(0, ares.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());   // the hit flourish
        Host.as("Ares", "tick 45", "hurt Ares 10");
        assertEquals(20 - 6.5, ares.getHealth(), 1e-3);                           // taken x0.65
        Host.as("Ares", "tick 11", "press ares_lord_of_conquest 1");
        // War Banner raises the resistance to amplifier 1 and also strikes foe, whose health drops
        // below the 1024 - 1.85 it had.
        assertEquals(1, ares.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertTrue(foe.getHealth() < 1024 - 1.85);
        Host.as("Ares", "press ares_lord_of_conquest 0", "tick 20");          // Berserker's toggle goes on as before
        assertTrue(banner.isToggled());
        assertNotNull(ares.getEffect(MobEffects.DAMAGE_BOOST));

        ServerPlayer ruin = ClassKit.at("Ragnarok", 33800);
        Host.as("Ragnarok", "ep 1000000", "mp 500000", "learn ragnarok_lord_of_ruin");
        ManasSkillInstance pulse = skill(ruin, "ragnarok_lord_of_ruin");
        assertEquals("Ruin Pulse", pulse.getSkill().getModeName(pulse, 1).getString());
        HostileMob prey = spawn(ruin, EntityType.ZOMBIE, 0, 2.5, 1024);
        // The hurt comes first, taking health from 20 to 10 with no reduction, then a plain attack
        // that already carries the x1.85.
        Host.as("Ragnarok", "hurt Ragnarok 10", "attack #" + prey.getId());
        assertEquals(10, ruin.getHealth(), 1e-3);                                 // no rage yet: taken in full
        assertEquals(1024 - 1.85, prey.getHealth(), 1e-3);
        Host.as("Ragnarok", "press ragnarok_lord_of_ruin 0");
        assertEquals(500_000 - 375, mp(ruin));                                    // Berserk's 500 x0.75
        Host.as("Ragnarok", "tick 11", "hurt Ragnarok 5");
        // 5 damage x0.7 is 3.5, leaving 6.5 of the 10.
        assertEquals(10 - 3.5, ruin.getHealth(), 1e-3);                           // raging: taken x0.7
        HostileMob aimed = spawn(ruin, EntityType.ZOMBIE, 0, 13, 1024);
        Host.as("Ragnarok", "press ragnarok_lord_of_ruin 1");                     // at the aimed point, 13 blocks ahead
        assertTrue(aimed.getHealth() < 1024);

        // 60,000 x 1.85 would be 111,000, but multiply stops the amount at 100,000; a negative
        // amount such as -4 is left untouched.
        Changeable<Float> amount = Changeable.of(60_000f);
        UltimateEvolution.multiply(amount, 1.85f);
        assertEquals(100_000f, amount.get());
        Changeable<Float> negative = Changeable.of(-4f);
        UltimateEvolution.multiply(negative, 1.85f);
        assertEquals(-4f, negative.get());
    }
}
