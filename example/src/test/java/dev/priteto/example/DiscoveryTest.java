/*
 * J43-J51 (discovery/): research by lens and journal, kept over death; elemental combos; the
 * training pedestal and construct; the archive familiar; relay and conduits; the threshold key,
 * the Expanse and its weather; the ruin heart; dungeon trials, keystone and traps, and where a
 * dungeon starts; the chorus focus. Ground x 63000-69999 (and the Expanse platform).
 */
package dev.priteto.example;

import dev.priteto.skills.content.ArcaneStationEntity;
import dev.priteto.skills.discovery.ArchiveFamiliar;
import dev.priteto.skills.discovery.DungeonStructure;
import dev.priteto.skills.discovery.Dungeons;
import dev.priteto.skills.discovery.Expanse;
import dev.priteto.skills.discovery.Research;
import dev.priteto.skills.discovery.RitualRoles;
import dev.priteto.skills.discovery.TrainingDummy;
import dev.priteto.skills.discovery.Workshop;
import dev.priteto.skills.magic.SpellDamage;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import static dev.priteto.example.ContentKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives named players through Host.as lines like ContentTest, and also reaches into mod classes
 * where commands cannot set a case up: SpellDamage.hurt for staged combo hits, block-entity fields
 * and save tags, player persistent data, Expanse game time to choose a weather phase, and
 * reflection into DungeonStructure's placement. near gives a handle on a spawned construct or
 * familiar so a test can later check its health, name or removal. Many steps rely on tick spacing:
 * rune presses are six ticks apart, combo pairs are checked against a 100-tick window and a
 * 120-tick cooldown, and weather phases change each 2400 ticks of Expanse time. Tests that stone
 * over or move the world clear their blocks afterwards.
 */
class DiscoveryTest {
    private static <T extends LivingEntity> T near(String player, Class<T> type) {
        // Searches 12 blocks around the player; returns null when none is there and, with several,
        // whichever the level lists first.
        ServerPlayer p = player(player);
        return p.serverLevel().getEntitiesOfClass(type, p.getBoundingBox().inflate(12)).stream().findFirst().orElse(null);
    }

    @Test
    void j43LensRecordsDiscoveriesTheJournalShowsThemAndDeathKeepsThem() {
        String p = "Researcher";
        // The ore sits under the block ahead, the crop is at age 3 (not ripe) and the infuser is a
        // station.
        Host.as(p, "tp 63000.5 64 0.5 -90 0", "setblock 63002 63 0 priteto_ore", "setblock 63002 64 2 nightbloom[age=3]", "setblock 63002 64 4 runic_infuser");
        String ore = hold(p, "investigation_lens", "useon 63002 63 0");
        assertTrue(ore.contains("[chat Researcher] Discovery recorded: ore \u2014 research fragment earned.")
                && ore.contains("[chat Researcher] Resonance: ore. Inspect Priteto Ore with the lens."), ore);
        // A second look at the same ore shows its resonance but records no new discovery.
        String again = Host.as(p, "useon 63002 63 0");
        assertTrue(again.contains("Resonance: ore.") && !again.contains("Discovery recorded"), again);
        assertTrue(Host.as(p, "useon 63002 64 2").contains("[bar Researcher] Inspected: Nightbloom \u2014 no new resonance."));
        // Once the crop is ripe at age 7 it counts as a crop discovery.
        assertTrue(Host.as(p, "setblock 63002 64 2 nightbloom[age=7]", "useon 63002 64 2").contains("Discovery recorded: crop"));
        // A station opens its menu unless the player crouches with the lens in hand.
        assertTrue(Host.as(p, "sneak on", "useon 63002 64 4", "sneak off").contains("Discovery recorded: machine"));
        // Ore, crop and machine each earned one fragment: 3 in all.
        assertEquals(3, player(p).getInventory().countItem(item("research_fragment")));
        // The player dies here; the journal read after respawn must still list the discoveries.
        Host.as(p, "hurt Researcher 100");
        hold(p, "research_journal", "use");
        List<String> pages = ((WrittenBookContent) player(p).getMainHandItem().get(DataComponents.WRITTEN_BOOK_CONTENT)).pages().stream().map(f -> f.raw().getString()).toList();
        assertEquals(24, pages.size());
        // Page 0 is not checked; the entries begin at page 1 with dungeon, still undiscovered.
        assertTrue(pages.get(1).startsWith("UNDISCOVERED: dungeon") && pages.get(2).startsWith("DISCOVERED: ore") && pages.get(4).startsWith("DISCOVERED: machine"));
        // The client opens the book (the client's player is Dev).
        Host.as("Dev", "close", "tp 63100.5 64 0.5");
        // Next Page moves from page 1 to page 2 of 24, whose text names dungeon.
        String shown = hold("Dev", "research_journal", "use", "button Next Page", "screen", "close");
        assertTrue(shown.contains("screen: Research Journal (BookViewScreen)") && shown.contains("Page 2 of 24") && shown.contains("dungeon"), shown);
    }

    @Test
    void j44WaterThenIceCastOnAMobResonates() {
        String p = "ComboCaster";
        // Creative mode and the large ep and mp amounts let both spells be cast; pitch 40 aims
        // down at the warden.
        Host.as(p, "tp 63500.5 64 0.5 -90 40", "gamemode creative", "ep 10000000", "mp 5000000", "learn azure_monsoon", "learn glacier_fugue",
                "spawn warden 63503 64 0.5 ComboWarden", "hold azure_monsoon 25 0");
        // The ice spell landing after the water spell on the same warden sets off the combo.
        String combo = Host.as(p, "hold glacier_fugue 25 0");
        assertTrue(combo.contains("[bar ComboCaster] Elemental resonance!") && combo.contains("Discovery recorded: combination"), combo);
        assertTrue(Host.as(p, "status ComboWarden").contains("[minecraft:slowness x 5, Duration: 99]"));
        Host.as(p, "hurt ComboWarden 1000", "gamemode survival");
    }

    @Test
    void comboPairsWindowCooldownAndResistedHits() {
        String p = "ComboCaster2";
        Host.as(p, "tp 63700.5 64 0.5", "gamemode creative");
        ServerPlayer pl = player(p);
        // The warden is created directly so the test controls each hit through SpellDamage.hurt.
        LivingEntity t = EntityType.WARDEN.create(pl.serverLevel());
        t.moveTo(63703.5, 64, 0.5, 0, 0);
        pl.serverLevel().addFreshEntity(t);
        // Clearing invulnerableTime lets the next hit land at once, and removing effects lets each
        // check start from none.
        Runnable reset = () -> { t.invulnerableTime = 0; t.removeAllEffects(); };
        // Darkness then light: invisibility gives way to Glowing.
        t.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 400));
        SpellDamage.hurt(t, pl, "lucid_choir", 2F);
        // Without this the second hit would fall inside the warden's damage immunity and set
        // nothing up.
        t.invulnerableTime = 0;
        SpellDamage.hurt(t, pl, "astral_starfall", 2F);
        assertFalse(t.hasEffect(MobEffects.INVISIBILITY));
        assertEquals(200, t.getEffect(MobEffects.GLOWING).getDuration());
        // Within the 120-tick cooldown another pair does nothing.
        reset.run();
        // This pair comes right after the first combo fired, inside its cooldown.
        SpellDamage.hurt(t, pl, "umbral_vault", 2F);
        t.invulnerableTime = 0;
        SpellDamage.hurt(t, pl, "tempest_needlework", 2F);
        assertNull(t.getEffect(MobEffects.WEAKNESS));
        // 121 ticks passes the 120-tick cooldown.
        Host.as(p, "tick 121");
        // Gravity then lightning after the cooldown: Slowness IV and Weakness II.
        reset.run();
        SpellDamage.hurt(t, pl, "umbral_vault", 2F);
        t.invulnerableTime = 0;
        SpellDamage.hurt(t, pl, "tempest_needlework", 2F);
        // Amplifier 3 is Slowness IV and amplifier 1 is Weakness II.
        assertEquals(3, t.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(1, t.getEffect(MobEffects.WEAKNESS).getAmplifier());
        Host.as(p, "tick 121");
        // Wrong order, a gap over 100 ticks, and a fully resisted first hit set up nothing.
        reset.run();
        // Ice before water is the reverse of the combo order, so nothing fires.
        SpellDamage.hurt(t, pl, "glacier_fugue", 2F);
        t.invulnerableTime = 0;
        SpellDamage.hurt(t, pl, "azure_monsoon", 2F);
        assertNull(t.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        t.invulnerableTime = 0;
        SpellDamage.hurt(t, pl, "azure_monsoon", 2F);
        // 101 ticks after the water hit the ice hit below is outside the 100-tick window.
        Host.as(p, "tick 101");
        reset.run();
        SpellDamage.hurt(t, pl, "glacier_fugue", 2F);
        assertNull(t.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // The resisted water hit must not replace the recorded ice hit.
        t.getAttribute(TensuraAttributes.MAGIC_RESISTANCE).setBaseValue(1);
        reset.run();
        SpellDamage.hurt(t, pl, "azure_monsoon", 2F);
        t.getAttribute(TensuraAttributes.MAGIC_RESISTANCE).setBaseValue(0);
        reset.run();
        SpellDamage.hurt(t, pl, "glacier_fugue", 2F);
        // Had the resisted water hit counted, water then ice would have fired here.
        assertNull(t.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        t.discard();
    }

    @Test
    void j45PedestalConstructReportsEachHitAndNeverDies() {
        String p = "Trainee";
        Host.as(p, "tp 64000.5 64 0.5 -90 35", "setblock 64002 64 0 training_pedestal");
        // The first plain use spawns the construct above the pedestal.
        assertTrue(Host.as(p, "useon 64002 64 0").contains("[chat Trainee] Training construct ready. Cast a spell at it."));
        // A crouch-use moves the defense to 75% magic resistance.
        assertTrue(Host.as(p, "sneak on", "useon 64002 64 0", "sneak off").contains("[chat Trainee] 75% magic resistance. Crouch-use to change defenses."));
        String hit = Host.as(p, "ep 1000000", "mp 500000", "learn azure_monsoon", "hold azure_monsoon 25 0");
        assertTrue(hit.contains("Discovery recorded: training")
                && hit.contains("[chat Trainee] Training | tensura:water_elemental | incoming 9.0 | dealt 2.3 | reduced 6.8 | listed cast cost: 220 MP"), hit);
        // A player's melee hit is physical, so it passes unreduced.
        assertTrue(Host.as(p, "attack training_construct").contains("Training | minecraft:player_attack | incoming 1.0 | dealt 1.0 | reduced 0.0\n"));
        TrainingDummy dummy = near(p, TrainingDummy.class);
        Host.as(p, "hurt training_construct 5000");
        // Even 5000 damage leaves it alive at 1024 health.
        assertTrue(dummy.isAlive() && dummy.getHealth() == 1024F);
        assertEquals("Training Construct \u2014 75% magic resistance", dummy.getCustomName().getString());
        // The host's hurt 5000 came after the attack yet left last_test on the attack.
        assertTrue(Research.data(player(p)).getString("last_test").contains("minecraft:player_attack"), "only players' hits are reported");
    }

    @Test
    void constructOwnershipCyclingRoomAndRemoval() {
        String p = "ConstructOwner";
        Host.as(p, "tp 64200.5 64 0.5", "setblock 64202 64 0 training_pedestal", "useon 64202 64 0");
        Host.as("OtherTrainee", "tp 64200.5 64 2.5");
        // Another player crouch-using the pedestal is refused.
        assertTrue(Host.as("OtherTrainee", "sneak on", "useon 64202 64 0", "sneak off").contains("[bar OtherTrainee] Only the construct's owner can change its defenses."));
        // Five crouch-uses pass 75% space resistance and end on Unshielded.
        String cycled = Host.as(p, "sneak on", "useon 64202 64 0", "useon 64202 64 0", "useon 64202 64 0", "useon 64202 64 0", "useon 64202 64 0", "sneak off");
        assertTrue(cycled.contains("75% space resistance.") && cycled.endsWith("[chat ConstructOwner] Unshielded. Crouch-use to change defenses.\n[host] useon: CONSUME\n"), cycled);
        // The defense saved as -1 loads as index 4; no combo is ever set up on a construct.
        TrainingDummy dummy = near(p, TrainingDummy.class);
        CompoundTag tag = new CompoundTag();
        dummy.addAdditionalSaveData(tag);
        tag.putInt("Defense", -1);
        // The edited tag is read back into the live construct, so the check below sees the loaded
        // defense.
        dummy.readAdditionalSaveData(tag);
        assertEquals(0.75, dummy.getAttribute(TensuraAttributes.SPACE_RESISTANCE).getValue());
        SpellDamage.hurt(dummy, player(p), "azure_monsoon", 2F);
        SpellDamage.hurt(dummy, player(p), "glacier_fugue", 2F);
        // Water then ice on a construct leaves no combo type recorded.
        assertEquals("", dummy.getPersistentData().getString("pande_combo_type"));
        // Stone at y 65 fills the space above this second pedestal.
        Host.as(p, "setblock 64210 65 0 stone", "setblock 64210 64 0 training_pedestal");
        assertTrue(Host.as(p, "useon 64210 64 0").contains("[bar ConstructOwner] Clear two blocks above the pedestal."));
        // Breaking the first pedestal removes the construct it spawned.
        Host.as(p, "click 64202 64 0");
        assertTrue(dummy.isRemoved(), "removing the pedestal takes its construct");
    }

    @Test
    void j46FamiliarFollowsHarvestsRipeNightbloomAndIsRecalled() {
        String p = "FamiliarOwner";
        Host.as(p, "tp 64500.5 64 0.5 -90 0");
        assertTrue(hold(p, "familiar_seal", "use").contains("[chat FamiliarOwner] Archive familiar summoned. It follows you and harvests mature Nightbloom nearby."));
        // A second use while the familiar exists is refused.
        assertTrue(Host.as(p, "use").contains("[chat FamiliarOwner] Your familiar is already summoned. Crouch-use it to recall it."));
        ArchiveFamiliar familiar = near(p, ArchiveFamiliar.class);
        // The owner moves 10 blocks; 60 ticks let the familiar catch up.
        Host.as(p, "tp 64510.5 64 0.5", "tick 60");
        assertTrue(familiar.distanceTo(player(p)) < 3, "followed: " + familiar.position());
        // A ripe crop two blocks from the owner is in the familiar's reach; 100 ticks give it time
        // to harvest.
        Host.as(p, "setblock 64511 63 2 farmland", "setblock 64511 64 2 nightbloom[age=7]", "tick 100");
        String crop = Host.as(p, "block 64511 64 2");
        assertTrue(crop.contains("nightbloom") && !crop.contains("age=7"), crop);  // replanted; a random tick may have grown it since
        // The harvested berries end up in the owner's inventory.
        assertTrue(player(p).getInventory().countItem(item("nightbloom_berries")) >= 1);
        assertTrue(Host.as(p, "sneak on", "use", "sneak off").contains("[chat FamiliarOwner] Familiar recalled. Use again to summon."));
        assertTrue(familiar.isRemoved());
    }

    @Test
    void familiarRoomLinkAndInteractRules() {
        String p = "FamiliarOwner2";
        // Stone beside the player takes the place the familiar would appear in.
        Host.as(p, "tp 64700.5 64 0.5", "setblock 64701 64 0 stone");
        assertTrue(hold(p, "familiar_seal", "use").contains("[chat FamiliarOwner2] Make room beside you first."));
        Host.as(p, "setblock 64701 64 0 air", "use");
        ArchiveFamiliar familiar = near(p, ArchiveFamiliar.class);
        ServerPlayer pl = player(p);
        // The owner standing up does not recall it.
        familiar.interact(pl, InteractionHand.MAIN_HAND);
        assertFalse(familiar.isRemoved(), "only a crouching owner recalls");
        Host.as("Meddler", "tp 64700.5 64 3.5", "sneak on");
        // A crouching player who is not the owner does not recall it either.
        familiar.interact(player("Meddler"), InteractionHand.MAIN_HAND);
        assertFalse(familiar.isRemoved());
        Host.as(p, "sneak on");
        familiar.interact(pl, InteractionHand.MAIN_HAND);
        // Recall also removes the owner's pande_familiar link.
        assertTrue(familiar.isRemoved() && !pl.getPersistentData().hasUUID("pande_familiar"));
        // A familiar whose owner's link names another entity leaves; a killed one clears the link.
        Host.as(p, "sneak off", "use");
        ArchiveFamiliar stale = near(p, ArchiveFamiliar.class);
        // The owner's link now names an entity that does not exist, so the familiar removes itself
        // on the next tick.
        pl.getPersistentData().putUUID("pande_familiar", UUID.randomUUID());
        Host.as(p, "tick");
        assertTrue(stale.isRemoved());
        pl.getPersistentData().remove("pande_familiar");
        Host.as(p, "use");
        // A familiar killed with its link in place clears that link.
        Host.as(p, "hurt archive_familiar 100");
        assertFalse(pl.getPersistentData().hasUUID("pande_familiar"));
    }

    @Test
    void j47RelayFillsWithCrystalsAndFeedsConnectedStations() {
        String p = "RelayOwner";
        // Conduits run from the relay at 65002 to 65005; the forge touches the conduit at 65004
        // and the infuser the one at 65005, while the crusher at 65008 is cut off by the gap at
        // 65007.
        Host.as(p, "tp 65000.5 64 0.5 -90 0", "setblock 65002 64 0 magicule_relay", "setblock 65003 64 0 magicule_conduit", "setblock 65004 64 0 magicule_conduit",
                "setblock 65004 64 1 arcane_forge", "setblock 65005 64 0 magicule_conduit", "setblock 65006 64 0 runic_infuser", "setblock 65008 64 0 arcane_crusher");
        // One crystal fills the relay to 1600.
        assertTrue(hold(p, "magicule_crystal 3", "useon 65002 64 0").contains("[chat RelayOwner] Relay: 1600 / 32000 charge. Use a Magicule Crystal to fill."));
        // A second crystal brings it to 3200; 20 ticks then hand 100 to each connected station.
        Host.as(p, "useon 65002 64 0", "tick 20");
        ArcaneStationEntity forge = blockEntity(p, 65004, 64, 1), infuser = blockEntity(p, 65006, 64, 0), crusher = blockEntity(p, 65008, 64, 0);
        assertEquals(100, forge.data.get(1));
        assertEquals(100, infuser.data.get(1));
        assertEquals(0, crusher.data.get(1), "no conduit reaches it");
        // 3200 - 200 + 1600 from a third crystal = 4600.
        assertTrue(Host.as(p, "useon 65002 64 0").contains("Relay: 4600 / 32000"));
        assertTrue(Host.as("RelayStranger", "tp 65000.5 64 2.5", "useon 65002 64 0").contains("[bar RelayStranger] This relay belongs to another player."));
        // With its owner offline the relay waits.
        Host.EXAMPLE.run("logout " + p);
        Host.as("RelayStranger", "tick 40");
        assertEquals(100, forge.data.get(1));
        Host.EXAMPLE.run("login " + p);
        Host.as(p, "tick 20");
        // Once the owner is back, 20 ticks give the forge another 100.
        assertEquals(200, forge.data.get(1));
        Workshop.Relay relay = blockEntity(p, 65002, 64, 0);
        // 30401 + 1600 would exceed 32000, so the crystal is refused and kept.
        relay.charge = 30401;
        Host.as(p, "tp 65000.5 64 0.5");
        assertTrue(hold(p, "magicule_crystal", "useon 65002 64 0").contains("Relay: 30401 / 32000"), "full: the crystal is kept");
        assertEquals(1, player(p).getInventory().countItem(item("magicule_crystal")));
    }

    private static ServerLevel expanse() { return server().getLevel(Expanse.KEY); }

    @Test
    void j48ThresholdKeyOpensTheExpanseWithItsWeatherAndBringsThePlayerBack() {
        String p = "Traveller";
        // Expanse weather changes each 2400 ticks; next is the upcoming boundary, and the clock is
        // set 300 ticks short of it.
        long next = (expanse().getGameTime() / 2400 + 1) * 2400;
        expanse().setGameTimeForHost(next - 300);
        Host.as(p, "tp 65500.5 64 0.5 -90 0");
        assertTrue(hold(p, "threshold_key", "use").contains("[bar Traveller] The threshold is forming. Step through to enter the Unwritten Expanse."));
        // Thirty ticks let the gate form; the player then steps three blocks forward into it.
        String entered = Host.as(p, "tick 30", "tp 65503.5 64 0.5", "tick");
        assertTrue(entered.contains("[chat Traveller] Discovery recorded: expanse"), entered);
        ServerPlayer pl = player(p);
        assertEquals(Expanse.KEY, pl.level().dimension());
        // Arrivals appear at y 225 and fall slowly.
        assertEquals(225.0, pl.getY());
        assertTrue(Host.as(p, "status").contains("[minecraft:slow_falling x 1"));
        String first = entered + Host.as(p, "tick 20");
        // The first announcement names the phase before the boundary, (next - 1) / 2400 mod 4.
        assertTrue(first.contains("[chat Traveller] This region enters " + Expanse.weatherName((int) ((next - 1) / 2400 % 4)) + "."), first);
        expanse().setGameTimeForHost(next - 5);
        // Set 5 ticks short of the boundary, 10 ticks cross it and the new phase is announced.
        assertTrue(Host.as(p, "tick 10").contains("[chat Traveller] This region enters " + Expanse.weatherName((int) (next / 2400 % 4)) + "."));
        String garden = Host.as(p, "tp 128.5 225 0.5", "tick 20");            // the next region, suspended_gardens, is a phase ahead
        assertTrue(garden.contains("[chat Traveller] This region enters " + Expanse.weatherName((int) (next / 2400 % 4) + 1) + "."), garden);
        // Back at the arrival point, a use of the key opens the way home.
        assertTrue(Host.as(p, "tp 0.5 225 0.5", "tick 100", "use").contains("Step through to return."));
        Host.as(p, "tick 30", "tp 3.5 225 0.5", "tick");
        pl = player(p);
        assertEquals(Level.OVERWORLD, pl.level().dimension());
        // The player returns to the stored point in the overworld.
        assertEquals(65501.5, pl.getX(), 1e-6, "2.5 blocks back from the gate");
        assertEquals(64.0, pl.getY());
    }

    @Test
    void portalNeedsRoomAndABlockedReturnIsRefused() {
        String p = "Traveller2";
        // Stone at y 65, three blocks ahead, sits in the space the portal needs.
        Host.as(p, "tp 65700.5 64 0.5 -90 0", "setblock 65703 65 0 stone");
        assertTrue(hold(p, "threshold_key", "use").contains("[bar Traveller2] The portal needs a clear space about 4 blocks wide and 5 blocks tall."));
        // travel moves the player into the Expanse without a gate and stores a return position.
        assertTrue(Expanse.travel(player(p)));
        BlockPos back = BlockPos.of(player(p).getPersistentData().getLong("pande_return_pos"));
        ServerLevel overworld = server().overworld();
        // Stone fills the stored return spot and the 17 blocks above it.
        for (int dy = 0; dy <= 17; dy++) overworld.setBlock(back.above(dy), Blocks.STONE.defaultBlockState(), 3);
        String blocked = Host.as(p, "tick 100", "use", "tick 30", "tp 3.5 225 0.5", "tick");
        assertTrue(blocked.contains("[chat Traveller2] Your return point is blocked. Clear it before returning."), blocked);
        assertEquals(Expanse.KEY, player(p).level().dimension());
        // Clearing 16 and 17 above opens a two-block gap at the top of the column.
        overworld.setBlock(back.above(17), Blocks.AIR.defaultBlockState(), 3);
        overworld.setBlock(back.above(16), Blocks.AIR.defaultBlockState(), 3);
        // The refused return is tried again and lands in that gap.
        Host.as(p, "tick 20");
        assertEquals(back.getY() + 16, player(p).getY(), "the first free spot above the stored one");
        // Clears the rest of the stone column; 16 and 17 are already air.
        for (int dy = 0; dy <= 15; dy++) overworld.setBlock(back.above(dy), Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void j49RuinHeartRestoresBottlesTheRuneStormAndHeals() {
        String p = "RuinRestorer";
        Host.as(p, "tp 66000.5 64 0.5 -90 0", "setblock 66002 64 0 ruin_heart", "setblock 66002 63 2 priteto_ore");
        assertTrue(Host.as(p, "useon 66002 64 0").contains("[chat RuinRestorer] Restore this ruin: investigate ore, then bring 8 Priteto Ingots and 1 Research Fragment."));
        // Inspecting the ore meets the investigation requirement and earns the fragment; the 8
        // ingots are then given.
        hold(p, "investigation_lens", "useon 66002 63 2", "give priteto_ingot 8", "slot 8");
        String restored = Host.as(p, "useon 66002 64 0");
        assertTrue(restored.contains("[chat RuinRestorer] Sanctuary restored. Its heart now offers regeneration and a weather reading.")
                && restored.contains("Discovery recorded: ruin"), restored);
        assertTrue(Host.as(p, "block 66002 64 0").contains("restored=true"));
        // Restoring takes all 8 ingots and gives a bottled rune storm.
        assertEquals(0, player(p).getInventory().countItem(item("priteto_ingot")));
        assertEquals(1, player(p).getInventory().countItem(item("bottled_rune_storm")));
        // A use on the restored heart grants Regeneration and reports the weather.
        String healed = Host.as(p, "useon 66002 64 0", "status");
        assertTrue(healed.contains("The restored sanctuary offers shelter. Current weather: ") && healed.contains("[minecraft:regeneration x 1, Duration: 200]"), healed);
        // In the Expanse during a rune storm a glass bottle is attuned, once a minute.
        assertTrue(Expanse.travel(player(p)));
        long t = expanse().getGameTime();
        while (t / 2400 % 4 != 1) t += 2400 - t % 2400;
        expanse().setGameTimeForHost(t);
        // A heart already restored is placed in the Expanse beside the arrival point.
        Host.as(p, "setblock 3 225 3 ruin_heart[restored=true]");
        hold(p, "glass_bottle 2");
        String captured = Host.as(p, "useon 3 225 3");
        assertTrue(captured.contains("[chat RuinRestorer] Rune storm captured. This sanctuary can attune another bottle for you in one minute.")
                && captured.contains("Discovery recorded: weather"), captured);
        // The one from restoring plus the one just captured.
        assertEquals(2, player(p).getInventory().countItem(item("bottled_rune_storm")));
        // A second use inside the minute only reports the weather.
        assertTrue(Host.as(p, "useon 3 225 3").contains("Current weather: Rune storm"), "the minute has not passed");
        Host.as(p, "setblock 3 225 3 air");
    }

    @Test
    void j50MemoryTrialOpensItsGateAndPaysOnce() {
        String p = "TrialSolver";
        Host.as(p, "tp 66500.5 64 0.5 -90 0", "setblock 66504 64 0 trial_altar[trial=0]", "setblock 66502 64 2 trial_rune[rune=0]",
                "setblock 66503 64 2 trial_rune[rune=1]", "setblock 66504 64 2 trial_rune[rune=2]", "setblock 66506 64 0 trial_gate");
        // Rune 0 then rune 1 breaks the pattern; six ticks separate each press.
        String wrong = Host.as(p, "useon 66502 64 2", "tick 6", "useon 66503 64 2", "status");
        assertTrue(wrong.contains("[chat TrialSolver] The trial rejects the pattern. Try again.") && wrong.contains("Memory steps: 0 / 4"), wrong);
        // The failed pattern costs 4 health (20 to 16) and brings Slowness II.
        assertEquals(16.0, hp(wrong));
        assertTrue(wrong.contains("[minecraft:slowness x 2"));
        // Runes 0, 2, 1, 0 are the four steps that solve it.
        String solved = Host.as(p, "tick 6", "useon 66502 64 2", "tick 6", "useon 66504 64 2", "tick 6", "useon 66503 64 2", "tick 6", "useon 66502 64 2");
        assertTrue(solved.contains("[chat TrialSolver] Trial solved. The sealed passage opens! Use the altar to collect its reward."), solved);
        assertTrue(Host.as(p, "block 66506 64 0").contains("open=true"));
        String paid = Host.as(p, "useon 66504 64 0");
        assertTrue(paid.contains("Trial reward collected.") && paid.contains("Discovery recorded: dungeon"), paid);
        // The reward gives 3 fragments; the altar pays nothing on later uses.
        assertEquals(3, player(p).getInventory().countItem(item("research_fragment")));
        assertTrue(Host.as(p, "useon 66504 64 0").contains("Trial complete. Its reward has already been collected."));
        assertTrue(BuiltInRegistries.STRUCTURE_TYPE.containsKey(ResourceLocation.parse("pandenomiumskills:expanse_dungeon")));
    }

    @Test
    void dungeonsStartTwelveBelowTheSurfaceInsideTheBuildLimits() throws Exception {
        // World generation is the engine's; this is the placement rule the structure gives it.
        Method find = DungeonStructure.class.getDeclaredMethod("findGenerationPoint", Structure.GenerationContext.class);
        // findGenerationPoint is not public, so it is reached by reflection.
        find.setAccessible(true);
        // The build range is -64 to 320.
        LevelHeightAccessor height = new LevelHeightAccessor() {
            public int getMinBuildHeight() { return -64; }
            public int getMaxBuildHeight() { return 320; }
        };
        DungeonStructure dungeon = new DungeonStructure(new Structure.StructureSettings(), null);
        // Each case is a sampled surface height and the expected start y: 100 gives 88, -40 gives
        // -52 (the lowest accepted), -41 gives no start, and 400 is capped at 290, 30 below the
        // top.
        int[][] cases = {{100, 88}, {-40, -52}, {-41, Integer.MIN_VALUE}, {400, 290}};
        for (int[] c : cases) {
            int[] sampled = new int[2];
            ChunkGenerator generator = new ChunkGenerator() {
                public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
                    sampled[0] = x; sampled[1] = z;
                    return c[0];
                }
            };
            // Chunk (2, -3) covers x 32-47 and z -48 to -33, so its centre is x 40, z -40 and the
            // stub sits at the corner x 32, z -48.
            Optional<?> stub = (Optional<?>) find.invoke(dungeon, new Structure.GenerationContext(generator, null, new ChunkPos(2, -3), height));
            assertEquals(40, sampled[0], "sampled at the chunk's centre");
            assertEquals(-40, sampled[1]);
            assertEquals(c[1] == Integer.MIN_VALUE ? Optional.empty() : Optional.of(new Structure.GenerationStub(new BlockPos(32, c[1], -48))), stub);
        }
    }

    @Test
    void lightAndBalanceTrialsThrottleResetSigilKeystoneAndTraps() {
        String p = "TrialSolver2";
        // The light altar and its two runes, the balance altar and its three, and a lone rune far
        // from both.
        Host.as(p, "tp 66700.5 64 0.5 -90 0", "slot 8", "setblock 66702 64 0 trial_altar[trial=1]", "setblock 66702 64 2 trial_rune[rune=0]", "setblock 66703 64 2 trial_rune[rune=2]",
                "setblock 66730 64 0 trial_altar[trial=2]", "setblock 66730 64 2 trial_rune[rune=1]", "setblock 66731 64 2 trial_rune[rune=2]", "setblock 66732 64 2 trial_rune[rune=0]",
                "setblock 66760 64 0 trial_rune[rune=0]");
        // The lone rune has no altar within reach.
        assertTrue(Host.as(p, "useon 66760 64 0").contains("This rune has no connected trial altar."));
        // Light: Sun lights 1+2 (a second press in the same tick is ignored), Star lights 3.
        assertTrue(Host.as(p, "useon 66702 64 2", "useon 66702 64 2").contains("Current lamps: ON / ON / off"));
        Dungeons.Altar light = blockEntity(p, 66702, 64, 0);
        // Setting the flag makes this altar's reward include the Sanctum Sigil.
        light.sigil = true;
        assertTrue(Host.as(p, "tick 6", "useon 66703 64 2").contains("Trial solved."));
        String sigil = Host.as(p, "useon 66702 64 0");
        // The reward brings 4 charged crystals along with the sigil.
        assertTrue(sigil.contains("Sanctum Sigil recovered.") && player(p).getInventory().countItem(item("charged_magicule_crystal")) == 4, sigil);
        // Balance: Moon + Star overflows (a trap pulse), a crouch-use resets, Sun + Star makes 7.
        Host.as(p, "tp 66728.5 64 0.5");
        // Moon and Star together overflow, which drops the energy to 0.
        String over = Host.as(p, "useon 66730 64 2", "tick 6", "useon 66731 64 2");
        assertTrue(over.contains("The trial rejects the pattern.") && over.contains("Current energy: 0"), over);
        // Another press leaves the pattern half-built, which the reset below clears.
        Host.as(p, "tick 6", "useon 66730 64 2");
        assertTrue(Host.as(p, "sneak on", "useon 66730 64 0", "sneak off").contains("Trial reset."));
        assertTrue(Host.as(p, "tick 6", "useon 66732 64 2", "tick 6", "useon 66731 64 2").contains("Trial solved."));
        // Keystone: three sigils and a gate.
        Host.as(p, "setblock 66740 64 0 sanctum_keystone");
        // Only the one sigil from the light trial is held.
        assertTrue(Host.as(p, "useon 66740 64 0").contains("The treasury requires three Sanctum Sigils."));
        Host.as(p, "give sanctum_sigil 2");
        assertTrue(Host.as(p, "useon 66740 64 0").contains("This keystone has no connected treasury gate."));
        // A gate placed near the keystone lets the three sigils be accepted.
        assertTrue(Host.as(p, "setblock 66742 64 1 trial_gate", "useon 66740 64 0").contains("Three sigils accepted. The grand treasury opens!"));
        // All three sigils are consumed.
        assertEquals(0, player(p).getInventory().countItem(item("sanctum_sigil")));
        assertTrue(Host.as(p, "block 66742 64 1").contains("open=true"));
        assertTrue(Host.as(p, "useon 66740 64 0").contains("The treasury seal is already open."));
        // Traps: 4 damage and Slowness II on landing, then a 40-tick rest; sneaking crosses safely.
        Host.as(p, "tick 40", "setblock 66750 63 0 unstable_rune");
        double before = hp(Host.as(p, "status"));
        // Landing on the trap costs 4 health and brings Slowness II.
        String trapped = Host.as(p, "tp 66750.5 65 0.5", "tick 20", "status");
        assertEquals(before - 4, hp(trapped));
        assertTrue(trapped.contains("[minecraft:slowness x 2"));
        // A second landing 15 ticks later falls within the 40-tick rest.
        assertEquals(before - 4, hp(Host.as(p, "tp 66750.5 65 0.5", "tick 15", "status")), "cooling down");
        // After the rest, crossing while crouched does no damage.
        assertEquals(before - 4, hp(Host.as(p, "tick 40", "sneak on", "tp 66750.5 65 0.5", "tick 20", "sneak off", "status")));
    }

    @Test
    void j51ChorusFocusCyclesRolesAndTheWardenShieldsItself() {
        String p = "FocusHolder";
        Host.as(p, "tp 67500.5 64 0.5");
        // Four uses step through Supplier, Warden and Stabilizer and end on Chanter.
        String cycle = hold(p, "chorus_focus", "use", "use", "use", "use");
        assertTrue(cycle.contains("[chat FocusHolder] Chorus role: Supplier | 7500 MP per tick. Faster energy contribution.")
                && cycle.contains("Warden | 5000 MP per tick. Shields nearby allies") && cycle.contains("Stabilizer | 5000 MP per tick. Can move four blocks")
                && cycle.endsWith("Chanter | 5000 MP per tick. Standard contribution.\n[host] use: CONSUME\n"), cycle);
        ServerPlayer pl = player(p);
        // Chanter may move 2.5 blocks: 2.5 squared is 6.25.
        assertEquals(6.25, RitualRoles.movementSquared(pl));
        // Three more uses land on Stabilizer, allowed four blocks: 16 squared.
        Host.as(p, "use", "use", "use");
        assertEquals(16.0, RitualRoles.movementSquared(pl));
        // Three more uses land on Warden.
        Host.as(p, "use", "use", "use");
        Host.as("Passerby", "tp 67502.5 64 0.5");
        // Waits until tickCount is a multiple of 20, with 0 ticks when it already is; at 47 it
        // waits 13.
        Host.as(p, "tick " + (20 - pl.tickCount % 20) % 20);
        RitualRoles.paid(pl);
        assertTrue(pl.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        // The warden's shield reaches allies only, and the passerby is not one.
        assertFalse(player("Passerby").hasEffect(MobEffects.DAMAGE_RESISTANCE), "not an ally");
    }
}
