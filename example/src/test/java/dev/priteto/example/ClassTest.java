/*
 * J12-J16: the class tree menu (the client plays Dev, so those tests borrow Dev and reset its class),
 * the family abilities, the Abyssal Maw, the Null counter and the kill, quest, reconcile and mob-skill
 * bookkeeping, and the eligibility rule the tree and the choice rest on. The class settings are
 * lowered (no EP, mastery or quests needed) while a test chooses higher tiers, and restored
 * afterwards.
 */
package dev.priteto.example;

import dev.priteto.skills.classes.ClassClient;
import dev.priteto.skills.classes.ClassConfig;
import dev.priteto.skills.classes.ClassNetwork;
import dev.priteto.skills.classes.ClassService;
import dev.priteto.skills.classes.NullSuppression;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.HostileMob;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import static dev.priteto.example.ClassKit.choose;
import static dev.priteto.example.ClassKit.mp;
import static dev.priteto.example.ClassKit.skill;
import static dev.priteto.example.ClassKit.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The class settings file is shared, so every test that writes it or lowers it puts the original
 * back in a finally block and reloads it, and most tests reset the player's class at the end.
 */
class ClassTest {
    /**
     * Returns -1 when the effect is missing, so that an absent effect is told apart from level I,
     * whose amplifier is 0.
     */
    private static int amplifier(ServerPlayer p, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
        MobEffectInstance e = p.getEffect(effect);
        return e == null ? -1 : e.getAmplifier();
    }

    /**
     * A tamed wolf owned by the player, with 40 health and no AI, that the abilities below must
     * treat as a friend, not a foe.
     */
    private static Wolf pet(ServerPlayer owner, double dx, double dz) {
        Wolf wolf = spawn(owner, EntityType.WOLF, dx, dz, 40);
        wolf.setOwnerUUID(owner.getUUID());
        wolf.setTame(true, true);
        return wolf;
    }

    @Test
    void j12MenuShowsTheTreeAndChoosesAClass() {
        ServerPlayer dev = ClassKit.at("Dev", 30000);
        try {
            // Two closes empty any screen stack left open, the reset clears Dev's class, and the 6
            // ticks let the reset settle before the menu opens.
            Host.as("Dev", "close", "close", "/pandeclasses reset Dev", "tick 6");
            String tree = Host.as("Dev", "key classes", "tick 2", "screen");
            assertTrue(tree.contains("screen: Priteto Class Tree (ClassTreeScreen)"), tree);
            assertTrue(tree.contains("[Holy Knight]  tooltip: Holy Knight | AVAILABLE | Reward: Holy Chief"), tree);
            assertTrue(tree.contains("[Divine Marshal]  tooltip: Divine Marshal | LOCKED | Reward: Sacred Commander"), tree);
            // The Abyssal branch stays hidden until it is revealed, which j14 shows happening
            // after beast_1.
            assertFalse(tree.contains("Abyssal"), tree);
            // The scrolls move the details pane down so that the requirement line and the inactive
            // evolve button appear in the screen dump.
            String locked = Host.as("Dev", "button Divine Marshal", "scroll -1", "scroll -1", "scroll -1", "scroll -1", "screen");
            assertTrue(locked.contains("• Requires parent class: holy_0") && locked.contains("[Evolve class] (inactive)"), locked);
            // the open request came less than 5 ticks ago, so this choice is dropped
            String early = Host.as("Dev", "button Back to tree", "button Holy Knight", "button Choose class", "button Yes", "tick 1");
            assertFalse(early.contains("Class chosen"), early);
            assertNull(skill(dev, "class_holy_0"));
            // After 10 more ticks the 5-tick guard has passed, so the same clicks now choose the
            // class.
            String chosen = Host.as("Dev", "tick 10", "button Choose class", "button Yes", "tick 1", "screen");
            assertTrue(chosen.contains("[chat Dev] Class chosen: Holy Knight — Holy Chief"), chosen);
            assertTrue(chosen.contains("[Current class] (inactive)"), chosen);
            // The granted skill records who owns it and which class granted it, and carries
            // NoMagiculeCost.
            CompoundTag tag = skill(dev, "class_holy_0").getTag();
            assertEquals(dev.getUUID(), tag.getUUID("class_owner"));
            assertEquals("holy_0", tag.getString("class_id"));
            assertTrue(tag.getBoolean("NoMagiculeCost"));
            String quests = Host.as("Dev", "button Back to tree", "button Quests", "screen");
            assertTrue(quests.contains("Defeat 25 zombies") && quests.contains(" / 25") && quests.contains("Free the End"), quests);
        } finally {
            Host.as("Dev", "close", "close", "/pandeclasses reset Dev", "tick 6");
        }
    }

    @Test
    void menuRefusesStaleChoicesAndOversizedSettings() throws Exception {
        ClassKit.at("Dev", 30100);
        String original = Files.readString(ClassKit.CLASSES);
        try {
            // Dev has been reset and has no holy_0, and the 10 ticks put the request past the
            // 5-tick guard, so holy_1 is refused for its requirements, not for timing.
            Host.as("Dev", "close", "close", "/pandeclasses reset Dev", "tick 6", "key classes", "tick 2", "button Divine Marshal", "tick 10");
            // Sent straight from the client with no button, like a stale menu asking for a class
            // it no longer qualifies for.
            ClassClient.request("choose", "holy_1");
            String note = Host.as("Dev", "tick 1", "scroll -1", "scroll -1", "scroll -1", "scroll -1", "scroll -1", "scroll -1", "screen");
            assertTrue(note.contains("Requirements changed or choice rejected."), note);
            assertNull(skill(ClassKit.server().getPlayerList().getPlayerByName("Dev"), "class_holy_1"));
            Host.as("Dev", "close", "close", "tick 6");
            // 96 valid classes whose rows (missing lines, requirements) outgrow the menu's 262,144 characters
            List<String> ids = IntStream.range(0, 16).mapToObj("\"%064d\""::formatted).toList();
            String quests = String.join(",", ids.stream().map(id -> "{\"id\":" + id + ",\"name\":\"" + "q".repeat(80)
                    + "\",\"type\":\"kill\",\"target\":\"minecraft:zombie\",\"count\":100000}").toList());
            // Each class carries an 80-character name, a 400-character description, all 16 quests
            // and 16 required skills, which makes every row large.
            String classes = String.join(",", IntStream.range(0, 96).mapToObj(c -> "{\"id\":\"big_" + c + "\",\"name\":\"" + "n".repeat(80)
                    + "\",\"tier\":0,\"parent\":\"\",\"skill\":\"pandenomiumskills:class_holy_0\",\"description\":\"" + "d".repeat(400)
                    + "\",\"ep\":0,\"playerKills\":0,\"quests\":" + ids + ",\"requiredSkills\":" + Collections.nCopies(16, "\"pandenomiumskills:class_null_2\"")
                    + ",\"mastery\":0}").toList());
            Files.writeString(ClassKit.CLASSES, "{\"suppressionTicks\":200,\"suppressionCooldownTicks\":1200,\"subordinateRadius\":24,\"subordinateCap\":10,"
                    + "\"secretClassVersion\":1,\"classes\":[" + classes + "],\"quests\":[" + quests + "]}");
            // The reload accepts the oversized file, so the size limit is met only when the menu
            // is built.
            assertTrue(Host.as("Dev", "/pandeclasses reload").contains("configs reloaded"));
            String big = Host.as("Dev", "key classes", "tick 2", "screen");
            assertTrue(big.contains("[chat Dev] Class configuration is too large for the menu."), big);
            assertFalse(big.contains("ClassTreeScreen"), big);
        } finally {
            Files.writeString(ClassKit.CLASSES, original);
            ClassConfig.load();
            Host.as("Dev", "close", "close", "/pandeclasses reset Dev", "tick 6");
        }
    }

    @Test
    void j13MissileKingdomBlinkAndSolarCharge() throws Exception {
        ClassKit.lowered(() -> {
            ServerPlayer p = ClassKit.at("Mage", 30200);
            choose(p, "warlock_0");
            // 400 MP is below the missile's 500 cost, and with nothing to aim at the first press
            // reports the aiming rule instead.
            String out = Host.as("Mage", "ep 1000000", "mp 400", "time day", "press class_warlock_0 0");
            assertTrue(out.contains("[bar Mage] Aim at a visible enemy within 40 blocks."), out);
            HostileMob far = spawn(p, EntityType.ZOMBIE, 0, 12, 1000);
            assertTrue(Host.as("Mage", "press class_warlock_0 0").contains("[bar Mage] Requires 500 magicules."));
            assertEquals(400, mp(p));
            // The missile takes its 500 MP when it is cast but lands later: 100000 - 500 = 99500,
            // and 20 damage turns 1000 into 980 once it arrives.
            Host.as("Mage", "mp 100000", "press class_warlock_0 0", "tick 2");
            assertEquals(1000, far.getHealth());                     // the missile is still in flight
            Host.as("Mage", "tick 10");
            assertEquals(980, far.getHealth());
            assertEquals(99_500, mp(p));
            assertTrue(Host.as("Mage", "press class_warlock_0 0").contains("cannot use class_warlock_0 now"));
            HostileMob near = spawn(p, EntityType.ZOMBIE, 3, 0, 1000);
            Host.as("Mage", "press class_warlock_0 1");                  // Explosion: its own cooldown, radius 4
            // near took the explosion's 20 (1000 to 980), while far, 12 blocks away, is outside
            // the radius of 4 and keeps its 980 from the missile.
            assertEquals(980, near.getHealth());
            assertEquals(980, far.getHealth());
            // Mastery 2 counts the two casts that went off, the missile and the explosion; the
            // refused presses add nothing.
            assertEquals(2, skill(p, "class_warlock_0").getMastery());

            ClassService.reset(p);
            choose(p, "kingdom_0");
            // 620 - 500 = 120 to raise it, then 50 for the first second leaves 70.
            Host.as("Mage", "mp 620", "press class_kingdom_0", "tick 20");   // 500 to raise it, then 50 a second
            assertEquals(9, amplifier(p, MobEffects.DAMAGE_BOOST));       // Strength X while royal might is on
            assertEquals(70, mp(p));
            // 70 - 50 = 20, and the next 50 cannot be paid, so the tag's royal_active goes false
            // and 20 stays.
            Host.as("Mage", "tick 40");                                  // 20 magicules cannot pay 50: it turns itself off
            assertFalse(skill(p, "class_kingdom_0").getTag().getBoolean("royal_active"));
            assertEquals(20, mp(p));

            ClassService.reset(p);
            choose(p, "spatial_0", "spatial_1");
            // A wall two blocks high at z 10 stands in the blink's path, and Slow Falling comes
            // with the blink.
            Host.as("Mage", "mp 100000", "setblock 30200 64 10 stone", "setblock 30200 65 10 stone", "press class_spatial_1 0");
            assertEquals(8.5, p.getZ(), 1e-6);                              // 1.5 short of the wall at z 10
            assertNotNull(p.getEffect(MobEffects.SLOW_FALLING));
            Host.as("Mage", "tp 30200.5 64 0.5 0 0", "tick 10");
            HostileMob snared = spawn(p, EntityType.ZOMBIE, 0, 6, 1000);
            Host.as("Mage", "press class_spatial_1 1");
            // The snare deals 100 (1000 to 900) and adds Slowness IV (amplifier 3).
            assertEquals(900, snared.getHealth());
            assertEquals(3, snared.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());

            ClassService.reset(p);
            choose(p, "solar_0");
            // Only the 100 daytime ticks under open sky charge it, about 5 seconds at +5, so the
            // 40 night ticks add nothing and the range 20-30 allows for tick timing.
            Host.as("Mage", "tp 30300.5 64 0.5 0 0", "tick 100", "time night", "tick 40");        // +5 charge a second by day under open sky only
            int charge = skill(p, "class_solar_0").getTag().getInt("solar_charge");
            assertTrue(charge >= 20 && charge <= 30, "charge " + charge);
            HostileMob lit = spawn(p, EntityType.ZOMBIE, 0, 8, 1000);
            Host.as("Mage", "press class_solar_0 0");
            // Damage is 20 times (1 + charge/100): at charge 25 that is 25, leaving 975; the cast
            // then spends the whole charge.
            assertEquals(1000 - 20 * (1 + charge / 100f), lit.getHealth(), 1e-3);
            assertEquals(0, skill(p, "class_solar_0").getTag().getInt("solar_charge"));
            ClassService.reset(p);
        });
    }

    @Test
    void holySpiritRuneStormBeastAndNull() throws Exception {
        ClassKit.lowered(() -> {
            ServerPlayer p = ClassKit.at("Sage", 30400);
            Host.as("Sage", "ep 1000000", "mp 500000", "time day");
            choose(p, "holy_0", "holy_1", "holy_2");
            Wolf friend = pet(p, -2, 0);
            // foe stands about 4.2 blocks away and outside 11 blocks away, to show the aura's
            // reach.
            HostileMob foe = spawn(p, EntityType.ZOMBIE, 3, 3, 1000), outside = spawn(p, EntityType.ZOMBIE, 0, 11, 1000);
            Host.as("Sage", "press class_holy_2");
            // Resistance II (amplifier 1) goes to both the caster and the tamed wolf, the foe
            // loses half its health (1000 to 500), outside is untouched, and the cast costs 50,000
            // MP.
            assertEquals(1, amplifier(p, MobEffects.DAMAGE_RESISTANCE));
            assertEquals(1, friend.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
            assertEquals(500, foe.getHealth());
            assertEquals(1000, outside.getHealth());
            assertEquals(450_000, mp(p));

            ClassService.reset(p);
            choose(p, "rune_0", "rune_1", "rune_2");
            // The wolf is set to 10 health so the field's healing can be measured: +3 over the 20
            // ticks, with Resistance III.
            friend.setHealth(10);
            Host.as("Sage", "press class_rune_2", "tick 20");
            assertEquals(2, friend.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
            assertEquals(13, friend.getHealth());
            assertEquals(470, foe.getHealth());                              // enemies in the field take 30 a second
            Host.as("Sage", "tp 30400.5 64 80.5 0 0", "tick 40");         // more than 64 blocks away: the field rests
            assertEquals(470, foe.getHealth());

            ClassService.reset(p);
            choose(p, "spirit_0", "spirit_1", "spirit_2");
            // From 5 health the blessing heals 30 to 35, and adds Regeneration II and Absorption
            // IV.
            friend.setHealth(5);
            Host.as("Sage", "tp 30400.5 64 0.5 0 0", "press class_spirit_2");
            assertEquals(35, friend.getHealth());
            assertEquals(1, friend.getEffect(MobEffects.REGENERATION).getAmplifier());
            assertEquals(3, friend.getEffect(MobEffects.ABSORPTION).getAmplifier());

            ClassService.reset(p);
            choose(p, "storm_0", "storm_1");
            Host.as("Sage", "tp 30500.5 64 0.5 0 0");
            HostileMob first = spawn(p, EntityType.ZOMBIE, 0, 8, 1000);
            // Four zombies about 2 blocks around the first: the chain may reach only three of
            // them.
            List<HostileMob> chained = List.of(spawn(p, EntityType.ZOMBIE, 2, 9, 1000), spawn(p, EntityType.ZOMBIE, -2, 9, 1000),
                    spawn(p, EntityType.ZOMBIE, 2, 11, 1000), spawn(p, EntityType.ZOMBIE, -2, 11, 1000));
            Host.as("Sage", "press class_storm_1");
            assertEquals(900, first.getHealth());
            assertEquals(3, chained.stream().filter(z -> z.getHealth() == 935).count());   // 65% to at most 3 per tier

            ClassService.reset(p);
            choose(p, "beast_0", "beast_1", "beast_2");
            Host.as("Sage", "press class_beast_2");
            AABB around = p.getBoundingBox().inflate(4);
            // Only wolves carrying pande_class_guardian_until count, so Sage's tamed friend is
            // left out.
            List<Wolf> guardians = p.serverLevel().getEntitiesOfClass(Wolf.class, around, w -> w.getPersistentData().contains("pande_class_guardian_until"));
            assertEquals(1, guardians.size());
            Wolf guardian = guardians.getFirst();
            assertTrue(guardian.isTame() && p.getUUID().equals(guardian.getOwnerUUID()));
            assertEquals(9, guardian.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
            // The guardian attacks the storm test's first zombie, still alive at 900 health.
            assertEquals(first, guardian.getTarget());
            Host.as("Sage", "tick 130", "press class_beast_2");          // a new guardian sends the old one away
            assertTrue(guardian.isRemoved());
            // After 1205 more ticks the box holds no guardian-tagged wolf, so the second guardian
            // has gone too.
            Host.as("Sage", "tick 1205");
            assertTrue(p.serverLevel().getEntitiesOfClass(Wolf.class, around, w -> w.getPersistentData().contains("pande_class_guardian_until")).isEmpty());

            ClassService.reset(p);
            choose(p, "null_0");
            double before = mp(p);
            String out = Host.as("Sage", "press class_null_0");
            assertTrue(out.contains("[bar Sage] Reactive ability: triggers when an enemy Ultimate attacks you."), out);
            // The Null class's press only explains its trigger and takes no MP.
            assertEquals(before, mp(p));
            ClassService.reset(p);
        });
    }

    @Test
    void j14AbyssalMawMistAndDigest() throws Exception {
        ClassKit.lowered(() -> {
            ServerPlayer p = ClassKit.at("Maw", 30600);
            Host.as("Maw", "ep 1000000", "mp 99999");
            choose(p, "beast_0");
            // After beast_0 alone, abyssal_sovereign is absent from the snapshot; beast_1 both
            // lists it as eligible and sets the revealed flag.
            assertTrue(ClassNetwork.snapshot(p, "").classes().stream().noneMatch(r -> r.id().equals("abyssal_sovereign")));
            choose(p, "beast_1");
            assertTrue(ClassNetwork.snapshot(p, "").classes().stream().anyMatch(r -> r.id().equals("abyssal_sovereign") && r.eligible()));
            assertTrue(ClassService.data(p).getBoolean("revealed_abyssal_sovereign"));
            choose(p, "abyssal_sovereign");
            // 99,999 MP is one below the mist's 100,000, and with an empty stomach Digest has
            // nothing to return.
            assertTrue(Host.as("Maw", "press class_abyssal_maw 0").contains("[bar Maw] Predatory Mist requires 100,000 magicules."));
            assertTrue(Host.as("Maw", "press class_abyssal_maw 1").contains("[bar Maw] Digest needs captured magicules and room in your reserves."));
            HostileMob prey = spawn(p, EntityType.ZOMBIE, 5, 0, 1000);
            // 150000 - 100000 = 50000 MP left after the mist, and the zombie 5 blocks away is
            // hurt.
            Host.as("Maw", "mp 150000", "press class_abyssal_maw 0", "tick 15");
            assertEquals(50_000, mp(p));
            assertTrue(prey.getHealth() < 1000);
            ManasSkillInstance maw = skill(p, "class_abyssal_maw");
            assertTrue(maw.onCoolDown(0));
            maw.getOrCreateTag().putDouble("MpStomach", 800_000);           // the max is EP/2 = 500,000: room for 450,000
            Host.as("Maw", "press class_abyssal_maw 1");
            // Digest moves only what fits: 50,000 + 450,000 = 500,000 MP, and 800,000 - 450,000 =
            // 350,000 stays in the stomach.
            assertEquals(500_000, mp(p));
            assertEquals(350_000, maw.getTag().getDouble("MpStomach"));
            assertTrue(Host.as("Maw", "press class_abyssal_maw 1").contains("cannot use class_abyssal_maw now"));
            ClassService.reset(p);
        });
    }

    @Test
    void j15NullCounterSuppressesTheAttackersUltimate() throws Exception {
        ClassKit.lowered(() -> {
            ServerPlayer guard = ClassKit.at("NullGuard", 30800);
            // The raised health lets the guard take the rifle's hits through all three counters.
            guard.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100_000);
            guard.setHealth(100_000);
            ServerPlayer foe = ClassKit.at("Rival", 30800);
            // Rival stands 6 blocks in front of the guard, facing +z, so the rifle hits the guard.
            Host.as("Rival", "tp 30800.5 64 -5.5 0 0", "ep 1000000", "mp 400000", "learn artemis_lord_of_precision");
            ManasSkillInstance rifle = skill(foe, "artemis_lord_of_precision");
            choose(guard, "null_0");
            String melee = Host.as("Rival", "attack NullGuard");
            assertFalse(melee.contains("Authority"), melee);                 // only Ultimate hits count
            String out = Host.as("Rival", "press artemis_lord_of_precision 1");
            assertTrue(out.contains("[bar NullGuard] Authority Sense: enemy Ultimate detected."), out);
            assertFalse(out.contains("suppression"), out);
            assertFalse(foe.getPersistentData().contains("pande_null_all_until"));

            choose(guard, "null_1");
            // null_1 suppresses only the attacker's passives for 100 ticks (5 s), so blocked is
            // true with the passive flag set and false without it.
            out = Host.as("Rival", "tick 31", "press artemis_lord_of_precision 1");
            long now = guard.level().getGameTime();
            assertTrue(out.contains("[bar Rival] Ultimate passive suppression: 5 seconds.") && out.contains("[bar NullGuard] Authority counter triggered."), out);
            assertEquals(now + 100, foe.getPersistentData().getLong("pande_null_defence_until"));
            assertTrue(NullSuppression.blocked(rifle, true));
            assertFalse(NullSuppression.blocked(rifle, false));

            choose(guard, "null_2");
            out = Host.as("Rival", "tick 31", "press artemis_lord_of_precision 1");
            now = guard.level().getGameTime();
            assertTrue(out.contains("[bar Rival] Ultimate passive suppression: 10 seconds."), out);
            // null_2 suppresses all of the Ultimate for 200 ticks (10 s) and puts the counter on a
            // 1200-tick cooldown.
            assertEquals(now + 200, foe.getPersistentData().getLong("pande_null_all_until"));
            assertTrue(NullSuppression.blocked(rifle, false));               // what the instance mixin asks before press, hold, release, tick
            assertEquals(now + 1200, skill(guard, "class_null_2").getTag().getLong("null_ready"));
            out = Host.as("Rival", "tick 31", "press artemis_lord_of_precision 1");
            assertFalse(out.contains("Authority"), out);                     // the counter is on its cooldown
            // 31 + 170 = 201 ticks since the counter, just past its 200, so the rifle is no longer
            // blocked.
            Host.as("Rival", "tick 170");
            assertFalse(NullSuppression.blocked(rifle, false));
            ClassService.reset(guard);
        });
    }

    @Test
    void j16KillsQuestsReconcileAndMobSkills() throws Exception {
        String mobs = Files.readString(ClassKit.MOBS);
        try {
            ServerPlayer p = ClassKit.at("Hunter", 31000);
            // Op level 2 lets Hunter run "/pandeclasses reload" later in the test.
            ClassKit.server().setOpLevel("Hunter", 2);
            Host.as("Hunter", "ep 1000000", "mp 1000000");
            choose(p, "warlock_0");
            // A 10-health zombie dies to the missile and counts for the "Defeat 25 zombies" quest.
            HostileMob zombie = spawn(p, EntityType.ZOMBIE, 0, 5, 10);
            // The wolf is killed by a direct player attack but is not recorded, since no quest
            // counts wolves.
            spawn(p, EntityType.WOLF, 3, 0, 10).hurt(p.damageSources().playerAttack(p), 50);
            Host.as("Hunter", "press class_warlock_0 0", "tick 8");
            assertTrue(zombie.isRemoved());
            CompoundTag kills = ClassService.data(p).getCompound("kills");
            assertEquals(1, kills.getInt("minecraft:zombie"));
            assertFalse(kills.contains("minecraft:wolf"));                   // no quest counts wolves
            assertTrue(ClassNetwork.snapshot(p, "").quests().stream().anyMatch(q -> q.name().equals("Defeat 25 zombies") && q.progress() == 1 && q.goal() == 25));
            // A kill made in creative mode is not counted, so the zombie count stays at 1.
            Host.as("Hunter", "gamemode creative");
            spawn(p, EntityType.ZOMBIE, 0, 5, 10).hurt(p.damageSources().playerAttack(p), 50);
            assertEquals(1, ClassService.data(p).getCompound("kills").getInt("minecraft:zombie"));

            // a class skill that no longer matches the class is dropped and granted again with its mastery
            skill(p, "class_warlock_0").setMastery(42);
            Host.as("Hunter", "gamemode survival", "tick 100");
            // Marks the skill as granted by another class, which the next 100 ticks of reconciling
            // must replace.
            skill(p, "class_warlock_0").getTag().putString("class_id", "holy_0");
            Host.as("Hunter", "tick 100");
            ManasSkillInstance again = skill(p, "class_warlock_0");
            assertEquals("warlock_0", again.getTag().getString("class_id"));
            assertEquals(42, again.getMastery());
            ClassService.reset(p);
            choose(p, "warlock_0");                                          // chosen again after a reset, it keeps that mastery
            Host.as("Hunter", "tick 100");
            assertEquals(42, skill(p, "class_warlock_0").getMastery());
            ClassService.reset(p);

            // A Warden listed in the mob-skills file is taught berserker, toggled on and with no
            // magicule cost, within 100 ticks.
            Files.writeString(ClassKit.MOBS, "{\"mobs\":[{\"mob\":\"minecraft:warden\",\"skills\":[\"tensura:berserker\"]}]}");
            Host.as("Hunter", "/pandeclasses reload");
            HostileMob warden = spawn(p, EntityType.WARDEN, 6, 6, 100);
            Host.as("Hunter", "tick 100");
            ResourceLocation berserker = ResourceLocation.parse("tensura:berserker");
            ManasSkillInstance taught = SkillAPI.getSkillsFrom(warden).getSkill(berserker).orElseThrow();
            assertTrue(taught.getTag().getBoolean("NoMagiculeCost") && taught.isToggled());
            Files.writeString(ClassKit.MOBS, "{\"mobs\":[{\"mob\":\"minecraft:warden\",\"skills\":[\"pandenomiumskills:class_holy_0\"]}]}");
            String out = Host.as("Hunter", "/pandeclasses reload");
            // A class-bound skill in that file makes the reload fail, and the berserker settings
            // stay in effect.
            assertTrue(out.contains("Config rejected; previous settings retained: Class-bound skill cannot be assigned to mobs: pandenomiumskills:class_holy_0"), out);
            Files.writeString(ClassKit.MOBS, "{\"mobs\":[]}");
            // An empty mob list, once reconciled, takes the taught skill back from the Warden.
            Host.as("Hunter", "/pandeclasses reload", "tick 100");
            assertTrue(SkillAPI.getSkillsFrom(warden).getSkill(berserker).isEmpty());
        } finally {
            Files.writeString(ClassKit.MOBS, mobs);
            ClassConfig.load();
        }
    }

    @Test
    void eligibilityListsEveryUnmetRequirement() {
        ServerPlayer p = ClassKit.at("Candidate", 31200);
        // The EP line shows 750.4 as 750.
        Host.as("Candidate", "ep 750.4");
        // A base class, tier 0 with no parent and zero requirements, has nothing missing for a
        // player without a class.
        ClassConfig.Definition base = new ClassConfig.Definition("base", "Base", 0, "", "pandenomiumskills:class_holy_0", "", 0, 0, List.of(), List.of(), 0);
        assertEquals(List.of(), ClassService.missing(p, base));
        // Tier 1 under holy_0, asking for 1000 EP, 2 distinct player kills, two quests (one of
        // which has no definition), one skill and parent mastery 10.
        ClassConfig.Definition higher = new ClassConfig.Definition("higher", "Higher", 1, "holy_0", "pandenomiumskills:class_holy_1", "", 1000, 2,
                List.of("initiation", "no_such_quest"), List.of("pandenomiumskills:astran"), 10);
        // Every unmet requirement is listed in this fixed order; a known quest shows its name and
        // progress, an unknown one shows "Missing quest".
        assertEquals(List.of("Requires parent class: holy_0", "EP: 750 / 1000", "Distinct player kills: 0 / 2", "Defeat 25 zombies: 0 / 25",
                "Missing quest: no_such_quest", "Required skill: pandenomiumskills:astran", "Parent skill mastery: 0 / 10"), ClassService.missing(p, higher));
        choose(p, "holy_0");
        skill(p, "class_holy_0").setMastery(10);
        // Two keys in player_victims make 2 distinct kills, which meets the requirement of 2.
        CompoundTag victims = new CompoundTag();
        victims.putBoolean("a", true);
        victims.putBoolean("b", true);
        ClassService.data(p).put("player_victims", victims);
        // Once holy_0 is held, the base class is refused for that reason alone.
        assertEquals(List.of("A base class is already chosen"), ClassService.missing(p, base));
        // Choosing holy_0, its mastery of 10 and the two victims remove the parent, kills and
        // mastery lines, leaving the rest in the same order.
        assertEquals(List.of("EP: 750 / 1000", "Defeat 25 zombies: 0 / 25", "Missing quest: no_such_quest", "Required skill: pandenomiumskills:astran"),
                ClassService.missing(p, higher));
        ClassService.reset(p);
    }
}
