/*
 * J7, J8, J10, J11: Arthur's nine modes and the bound Excalibur, the Skill Copy screen (the client
 * plays Dev, so that test borrows Dev and undoes its changes), the four knights of King's Call, and
 * the chaos host that recruits the mobs an Arthur kills.
 */
package dev.priteto.example;

import dev.priteto.skills.legend.Excalibur;
import dev.priteto.skills.legend.Knight;
import dev.priteto.skills.legend.LegendBolt;
import dev.priteto.skills.legend.LegendEntities;
import dev.priteto.skills.legend.LegendMenu;
import dev.priteto.skills.legend.LegendRoster;
import dev.priteto.skills.legend.LegendService;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.SubordinateHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.HostileMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import java.util.Comparator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test plays its own player at x positions at least 50 blocks apart, more than the 40-block
 * box that knights() searches. The exception is the Skill Copy test, which borrows the client's
 * Dev and restores it in finally.
 */
class ArthurTest {
    private static double mp(ServerPlayer p) { return TensuraStorages.getExistenceFrom(p).getMagicule(); }

    /**
     * The player gets 4,000,000 EP and 2,000,000 magicule before learning the skill by command, so
     * the MP totals asserted below start from 2,000,000.
     */
    private static ServerPlayer arthur(String name, int x) {
        Host.as(name, "tp " + x + " 64 0 0 0", "ep 4000000", "mp 2000000", "/pandelegends learn arthur");
        return LegendKit.player(name);
    }

    private static List<Knight> knights(ServerPlayer king) {
        // Only knights whose kingId equals this player's UUID count. Sorting by role lets index 0
        // to 3 match roles 0 to 3.
        return king.serverLevel().getEntitiesOfClass(Knight.class, king.getBoundingBox().inflate(40), k -> king.getUUID().equals(k.kingId()))
                .stream().sorted(Comparator.comparingInt(Knight::role)).toList();
    }

    @Test
    void j07ArthurModesSummonStrikeAndCommand() {
        ServerPlayer p = arthur("Arthur", 20300);
        // Modes 2 and 1 pressed before any sword is held answer with hints instead of acting.
        String out = Host.as("Arthur", "press arthur 2", "press arthur 1");
        assertTrue(out.contains("[bar Arthur] Raise Excalibur to call your knights."), out);
        assertTrue(out.contains("[bar Arthur] Hold your Excalibur to copy a skill."), out);
        Host.as("Arthur", "press arthur 0");
        assertTrue(Excalibur.valid(p, p.getMainHandItem()));

        HostileMob z = LegendKit.spawn(p, EntityType.ZOMBIE, 0, 6, 1000);
        // Zombies are spawned with 1000 health and no AI, so they stay in place while the damage
        // is measured.
        z.setNoAi(true);
        Host.as("Arthur", "press arthur 3", "tick 10");
        // After ten ticks, 150 damage has landed (1000 to 850), and magicule stands at 2,000,000 -
        // 500,000 - 40,000 = 1,460,000.
        assertEquals(850, z.getHealth(), 0.01);
        assertEquals(2_000_000 - 500_000 - 40_000, mp(p));

        Host.as("Arthur", "press arthur 4", "press arthur 5", "hurt Arthur 10");
        // With modes 4 and 5 on, 10 damage is scaled by 0.75 and then 0.65, so 4.875 is taken and
        // 15.125 health remains.
        assertEquals(20 - 10 * 0.75 * 0.65, p.getHealth(), 0.01);
        // The bolt is owned by the zombie and starts 3 blocks east of the player. It must no
        // longer exist 20 ticks later.
        assertTrue(LegendBolt.fire(z, "arthur", 3, 150, 3, 0, p.position().add(3, 1, 0), new Vec3(0.01, 0, 0)));
        Host.as("Arthur", "tick 20");
        assertTrue(p.serverLevel().getEntitiesOfClass(LegendBolt.class, p.getBoundingBox().inflate(16), b -> b.getOwner() == z).isEmpty());
        float before = z.getHealth();
        Host.as("Arthur", "attack #" + z.getId());
        // One sword hit must take 81 × 1.3 = 105.3 health.
        assertEquals(81 * 1.3, before - z.getHealth(), 0.01);

        Host.as("Arthur", "press arthur 2");
        List<Knight> called = knights(p);
        assertEquals(List.of(0, 1, 2, 3), called.stream().map(Knight::role).toList());
        assertTrue(called.stream().allMatch(k -> k.distanceTo(p) < 3));
        ManasSkillInstance skill = LegendService.instance(p, "arthur");
        // This clears mode 2's cooldown, so the refusal that follows comes from the call still
        // being active and the count stays at four.
        skill.setCoolDown(0, 2);
        out = Host.as("Arthur", "press arthur 2");
        assertTrue(out.contains("This King's Call is still active."), out);
        assertEquals(4, knights(p).size());

        out = Host.as("Arthur", "press arthur 6", "tick 20", "press arthur 7", "tick 20", "press arthur 8");
        assertTrue(out.contains("Your active followers will follow.") && out.contains("Your followers will stay.")
                && out.contains("Your active followers will protect you."), out);
        // After follow, stay and protect (modes 6, 7, 8), the stored command is 2.
        assertEquals(2, LegendService.data(p).getInt("command"));
        Host.as("Arthur", "tick 20", "press arthur 0");
        // A second mode 0 press takes the sword out of the inventory.
        assertFalse(p.getInventory().contains(new ItemStack(LegendEntities.EXCALIBUR.get())));
    }

    @Test
    void excaliburServesOnlyItsKingAndLatestSummon() {
        ServerPlayer p = arthur("SwordKing", 20350);
        Host.as("SwordKing", "press arthur 0");
        ItemStack old = p.getMainHandItem().copy();
        // The sword is summoned three times, so only the newest stack is valid and the first copy
        // is not.
        Host.as("SwordKing", "tick 20", "press arthur 0", "tick 20", "press arthur 0");
        assertTrue(Excalibur.valid(p, p.getMainHandItem()));
        assertFalse(Excalibur.valid(p, old));
        p.getInventory().setItem(5, old);
        Host.as("SwordKing", "tick");
        // A stale copy put back in slot 5 is emptied within one tick.
        assertTrue(p.getInventory().getItem(5).isEmpty());

        Host.as("Thief", "tp 20352 64 0");
        ServerPlayer thief = LegendKit.player("Thief");
        thief.getInventory().setItem(3, p.getMainHandItem().copy());
        ItemEntity dropped = new ItemEntity(p.serverLevel(), p.getX(), p.getY() + 1, p.getZ(), p.getMainHandItem().copy());
        p.serverLevel().addFreshEntity(dropped);
        Host.as("Thief", "tick");
        // Within one tick, copies held by another player and copies lying on the ground are
        // removed.
        assertTrue(thief.getInventory().getItem(3).isEmpty());
        assertTrue(dropped.isRemoved());
    }

    @Test
    void j08SkillCopyScreenCopiesAnEligibleSkill() {
        ServerPlayer dev = Minecraft.getInstance().serverPlayer();
        SkillStorage skills = SkillAPI.getSkillsFrom(dev);
        // Dev's EP and magicule are saved so the finally block can restore them for other tests.
        double ep = TensuraStorages.getExistenceFrom(dev).getEP(), magicule = mp(dev);
        try {
            Host.as("Dev", "tp 20400 64 0 0 0", "ep 4000000", "mp 2000000", "/pandelegends learn arthur", "press arthur 0");
            HostileMob z = LegendKit.spawn(dev, EntityType.ZOMBIE, 0, 4, 20);
            z.setNoAi(true);
            SkillStorage held = SkillAPI.getSkillsFrom(z);
            // The zombie holds three mod skills and a temporary danger_sense. Only Astran shows as
            // eligible on the screen.
            for (String id : List.of("astran", "artemis_lord_of_precision", "gawain_unique"))
                held.learnSkill(SkillAPI.getSkillRegistry().get(LegendService.id(id)));
            ManasSkillInstance lent = SkillAPI.getSkillRegistry().get(ResourceLocation.parse("tensura:danger_sense")).createDefaultInstance();
            lent.setRemoveTime(100);
            held.learnSkill(lent);

            // At yaw 180 the first press gets the aim message. After turning back to yaw 0, the
            // second press opens the screen.
            String out = Host.as("Dev", "look 180 0", "press arthur 1", "look 0 0", "press arthur 1", "screen");
            assertTrue(out.contains("Aim at a visible target within 16 blocks."), out);
            assertTrue(out.contains("1 eligible skills") && out.contains("[Astran, the Eclipse Hunter]"), out);
            out = Host.as("Dev", "button Astran, the Eclipse Hunter", "button Yes");
            assertTrue(out.contains("[bar Dev] Copied Astran, the Eclipse Hunter permanently."), out);
            assertNotNull(LegendService.instance(dev, "astran"));
            // The copy costs 50,000 on top of the 500,000 already spent: 2,000,000 - 500,000 -
            // 50,000 = 1,450,000.
            assertEquals(2_000_000 - 500_000 - 50_000, mp(dev));
            assertEquals(60, LegendService.instance(dev, "arthur").getCoolDown(1));
            // The zombie keeps its own Astran after the copy.
            assertTrue(LegendService.instance(z, "astran") != null);

            // Mode 1's cooldown is cleared, and the copies that follow are each refused: a skill
            // Dev already has, Artemis, and the temporary danger_sense.
            LegendService.instance(dev, "arthur").setCoolDown(0, 1);
            assertFalse(LegendMenu.copy(dev, "pandenomiumskills:astran"));
            Host.as("Dev", "press arthur 1");
            assertFalse(LegendMenu.copy(dev, "pandenomiumskills:artemis_lord_of_precision"));
            assertFalse(LegendMenu.copy(dev, "tensura:danger_sense"));
            // With magicule at 10 and Astran relearned only by the zombie, the copy is still
            // refused and Dev does not regain it.
            TensuraStorages.getExistenceFrom(dev).setMagicule(10);
            held.forgetSkill(LegendService.id("astran"));
            skills.forgetSkill(LegendService.id("astran"));
            held.learnSkill(SkillAPI.getSkillRegistry().get(LegendService.id("astran")));
            assertFalse(LegendMenu.copy(dev, "pandenomiumskills:astran"));
            assertTrue(LegendService.instance(dev, "astran") == null);
        } finally {
            // The screen is closed and the sword is put away before the skills and the mod's
            // persistent data are removed. Dev is then moved back to spawn with its saved EP and
            // magicule.
            Host.as("Dev", "close", "press arthur 0");
            for (String id : List.of("arthur", "astran")) skills.forgetSkill(LegendService.id(id));
            dev.getPersistentData().remove(LegendService.DATA);
            Host.as("Dev", "tp 0.5 64 0.5 0 0", "ep " + ep, "mp " + magicule);
        }
    }

    @Test
    void j10KnightsGuardTheirKingFightAndLeave() {
        ServerPlayer p = arthur("King", 20600);
        HostileMob foe = LegendKit.spawn(p, EntityType.ZOMBIE, 0, 6, 1000);
        Host.as("King", "press arthur 0", "press arthur 2");
        List<Knight> k = knights(p);
        Knight gawain = k.get(0), percival = k.get(1), tristan = k.get(2);
        p.hurt(p.damageSources().mobAttack(foe), 20);
        // The king takes none of the 20 damage, and Gawain's health drops by 13.
        assertEquals(20, p.getHealth(), 0.01);
        assertEquals(1000 - 13, gawain.getHealth(), 0.01);
        Host.as("King", "tick 40");
        assertTrue(foe.getHealth() < 1000);

        tristan.hurt(p.damageSources().generic(), 100);
        // Of 100 damage dealt, Tristan loses 65.
        assertEquals(1000 - 65, tristan.getHealth(), 0.01);
        tristan.setHealth(200);
        Host.as("King", "tick");
        // Dropped to 200 health, Tristan is in form 1 after one tick.
        assertEquals(1, tristan.form());
        HostileMob victim = LegendKit.spawn(p, EntityType.ZOMBIE, 0, -6, 1000);
        victim.setNoAi(true);
        float health = tristan.getHealth();
        victim.hurt(tristan.damageSources().mobAttack(tristan), 40);
        // Tristan's own 40-damage attack on the victim heals Tristan by 10.
        assertEquals(health + 10, tristan.getHealth(), 0.01);

        percival.hurt(p.damageSources().generic(), 1e7f);
        assertTrue(percival.isAlive());
        for (Knight other : List.of(k.get(0), k.get(2), k.get(3))) other.hurt(p.damageSources().generic(), 1e7f);
        // 13 is 1 + 4 + 8, the bits of roles 0, 2 and 3. These are the three knights just struck
        // down, while Percival (role 1) survived.
        assertEquals(13, LegendService.data(p).getInt("fallen") & 13);
        Host.as("King", "tick");
        assertEquals(2, percival.form());
        percival.hurt(p.damageSources().generic(), 50);
        // In form 2, Percival is left at 1 health by a 50-damage hit.
        assertEquals(1, percival.getHealth(), 0.01);
        Host.as("King", "tick 201");
        assertTrue(percival.isRemoved());

        // The cooldown and call_until are both cleared so a new call can be made.
        LegendService.instance(p, "arthur").setCoolDown(0, 2);
        LegendService.data(p).putLong("call_until", 0);
        Host.as("King", "press arthur 2", "tick");
        List<Knight> second = knights(p);
        assertEquals(4, second.size());
        Host.as("King", "tick 2400");
        // All four knights of the second call are gone after 2400 ticks.
        assertTrue(second.stream().allMatch(Knight::isRemoved));
        LegendService.instance(p, "arthur").setCoolDown(0, 2);
        Host.as("King", "press arthur 2", "tick");
        SkillAPI.getSkillsFrom(p).forgetSkill(LegendService.id("arthur"));
        Host.as("King", "tick");
        // Forgetting the skill removes the knights of the third call within one tick.
        assertTrue(knights(p).isEmpty());
    }

    @Test
    void j11ChaosHostRecruitsFollowsAndStays() {
        ServerPlayer p = arthur("Warlord", 20700);
        HostileMob z = LegendKit.spawn(p, EntityType.ZOMBIE, 0, 2, 20);
        String out = Host.as("Warlord", "press arthur 0", "attack #" + z.getId());
        assertTrue(out.contains("[bar Warlord] Recruited Zombie into your host."), out);
        // The killing attack recruits the zombie instead of killing it: it stays alive at its full
        // 20 health and is owned by the player.
        assertTrue(z.isAlive());
        assertEquals(20, z.getHealth(), 0.01);
        assertEquals(p.getUUID(), SubordinateHelper.getSubordinateOwnerUUID(z));
        LegendRoster roster = LegendRoster.get(p.serverLevel());
        assertEquals(1, roster.count(p.getUUID()));
        CompoundTag saved = roster.save(new CompoundTag(), null);
        // Tag type 10 is a compound. The saved list must pair the zombie's UUID with its owner's.
        assertTrue(saved.getList("members", 10).stream().anyMatch(t -> ((CompoundTag) t).getUUID("mob").equals(z.getUUID())
                && ((CompoundTag) t).getUUID("owner").equals(p.getUUID())));
        Host.as("Warlord", "tick 20");
        // With one recruit, the player's maximum health is 25 after 20 ticks.
        assertEquals(25, p.getMaxHealth(), 0.01);

        Host.as("Warlord", "tp 20710 64 0", "tick 60");
        assertTrue(z.distanceTo(p) < 5, "follows: " + z.distanceTo(p));
        Host.as("Warlord", "press arthur 7", "tp 20725 64 0", "tick 60");
        // After mode 7 the recruit stays behind, more than 12 blocks away once the player has
        // moved 15 blocks east.
        assertTrue(z.distanceTo(p) > 12, "stays: " + z.distanceTo(p));
        HostileMob foe = LegendKit.spawn(p, EntityType.ZOMBIE, 3, 0, 1000);
        foe.setNoAi(true);
        // Mode 6 sets following again. The player switches to slot 1 and hits a motionless foe,
        // and the recruit must damage it within 80 ticks.
        Host.as("Warlord", "press arthur 6", "slot 1", "attack #" + foe.getId(), "tick 80");
        assertTrue(foe.getHealth() < 999, "defends: " + foe.getHealth());

        HostileMob warden = LegendKit.spawn(p, EntityType.WARDEN, 0, -3, 500);
        warden.hurt(p.damageSources().playerAttack(p), 1e6f);
        assertFalse(warden.isAlive());
        Host.as("Peasant", "tp 20740 64 0");
        ServerPlayer peasant = LegendKit.player("Peasant");
        HostileMob other = LegendKit.spawn(peasant, EntityType.ZOMBIE, 0, 2, 20);
        other.hurt(peasant.damageSources().playerAttack(peasant), 100);
        assertFalse(other.isAlive());
        // Neither the warden kill nor a kill by another player adds to the roster, so its count
        // stays 1.
        assertEquals(1, roster.count(p.getUUID()));
    }
}
