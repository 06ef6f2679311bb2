/*
 * J38-J42 (content/): the priteto armor set bonus, the tools and the creative tab; the six relics
 * (MP cost, effect, cooldown, durability, "Requires N magicules."); the four arcane stations with
 * their screen, fuel, Channel button and dropped contents; the rune vault; the nightbloom crop and
 * its food. Ground x 60000-62999.
 */
package dev.priteto.example;

import dev.priteto.skills.content.ArcaneStationEntity;
import dev.priteto.skills.content.PandeContent;
import dev.priteto.skills.content.RuneVaultEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import static dev.priteto.example.ContentKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives named players through Host.as command lines in one shared world and checks the printed
 * output, the mp and hp numbers parsed from status lines, block entity fields, item components and
 * inventory counts. Each test places its blocks and mobs at its own x column, and all but the
 * forge test log in their own player; the forge test uses Dev, the client's player, because only
 * that player's screen can be read. Steps depend on order: hold gives an item and selects it
 * before its lines run, useon opens a station or vault before quick lines move stacks into it, and
 * tick counts are chosen to land just before or just after a process finishes. Target mobs are
 * read with status first and then killed with hurt 100.
 */
class ContentTest {
    @Test
    void j38FullArmorSetPaysForResistanceAndTheTabListsEveryItem() {
        String p = "Armored";
        // A yaw of -90 faces +x, toward the targets each test spawns a few blocks further along x.
        Host.as(p, "tp 60000.5 64 0.5 -90 0", "ep 10000", "mp 5000");
        // Using a held armor piece equips it, so after this loop all four slots are filled.
        for (String piece : new String[]{"priteto_helmet", "priteto_chestplate", "priteto_leggings", "priteto_boots"})
            hold(p, piece, "use");
        // Over these 100 ticks the full set charges 100 magicules, 5000 down to 4900, while its
        // effects are active.
        String s = Host.as(p, "tick 100", "status");
        assertEquals(4900, mp(s));
        assertTrue(s.contains("[minecraft:resistance x 1") && s.contains("[minecraft:water_breathing x 1"), s);
        // The sword: 1 + 3 + 3 = 7 damage.
        Host.as(p, "spawn zombie 60002.5 64 0.5 SwordTarget");
        hold(p, "priteto_sword", "attack SwordTarget");
        // A zombie starts at 20 health, so 20 - 7 = 13; status is read before hurt 100 clears the
        // zombie away.
        assertEquals(13.0, hp(Host.as(p, "status SwordTarget", "hurt SwordTarget 100")));
        assertEquals(1800, new ItemStack(PandeContent.PICKAXE.get()).getMaxDamage());
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("pandenomiumskills:priteto_foundations"));
        // Equal counts plus every registered item being found below means the tab lists the
        // registered items and nothing else.
        assertEquals(PandeContent.ITEMS.getEntries().size(), tab.getDisplayItems().size());
        PandeContent.ITEMS.getEntries().forEach(e -> assertTrue(tab.getDisplayItems().stream().anyMatch(i -> i.is(e.get())), e.getId().toString()));
    }

    @Test
    void setBonusNeedsAllFourPiecesAndAHundredMagicules() {
        String p = "PartArmored";
        Host.as(p, "tp 60200.5 64 0.5", "ep 10000", "mp 5000");
        ServerPlayer pl = player(p);
        // The pieces are put straight into the slots, so no use action is involved.
        pl.setItemSlot(EquipmentSlot.HEAD, new ItemStack(PandeContent.HELMET.get()));
        pl.setItemSlot(EquipmentSlot.CHEST, new ItemStack(PandeContent.CHESTPLATE.get()));
        pl.setItemSlot(EquipmentSlot.LEGS, new ItemStack(PandeContent.LEGGINGS.get()));
        // With only three pieces, 100 ticks pass with mp still 5000 and no resistance.
        String three = Host.as(p, "tick 100", "status");
        assertEquals(5000, mp(three));
        assertFalse(three.contains("resistance"), three);
        pl.setItemSlot(EquipmentSlot.FEET, new ItemStack(PandeContent.BOOTS.get()));
        // 99 is one short of the 100 the bonus needs, so the full set neither charges nor grants
        // resistance.
        String poor = Host.as(p, "mp 99", "tick 100", "status");
        assertEquals(99, mp(poor));
        assertFalse(poor.contains("resistance"), poor);
    }

    @Test
    void runicStaffStrikesPaysWearsAndRefusesWhenShort() {
        String p = "StaffWielder";
        // 400 MP is below the staff's 500 cost, which the first use must refuse.
        Host.as(p, "tp 60400.5 64 0.5 -90 0", "ep 100000", "mp 400", "spawn zombie 60405.5 64 0.5 StaffTarget");
        assertTrue(hold(p, "runic_staff", "use").contains("[bar " + p + "] Requires 500 magicules."));
        // The refused use left the zombie untouched at its full 20 health.
        assertEquals(20.0, hp(Host.as(p, "status StaffTarget")));
        // With enough MP the strike deals 8 (20 to 12) and costs 500 (10000 to 9500).
        Host.as(p, "mp 10000", "use");
        assertEquals(12.0, hp(Host.as(p, "status StaffTarget")));
        assertEquals(9500, mp(Host.as(p, "status")));
        ItemStack staff = player(p).getMainHandItem();
        // One cast wears one point of the 384.
        assertEquals(1, staff.getDamageValue());
        assertEquals(384, staff.getMaxDamage());
        assertTrue(Host.as(p, "use").contains("use: FAIL"), "30-tick cooldown");
        // The refused cast charged nothing: mp is still 9500.
        assertEquals(9500, mp(Host.as(p, "status", "hurt StaffTarget 100")));
    }

    @Test
    void j39EachRelicCastsItsEffectAndCooldownsChargeNothing() {
        String p = "RelicUser";
        Host.as(p, "tp 60600.5 64 0.5 -90 0", "ep 100000", "mp 20000", "spawn zombie 60605.5 64 0.5 RelicTarget");
        // Restoration charm: refused at full health without paying, else heals 6 for 1000.
        assertTrue(hold(p, "restoration_charm", "use").contains("use: FAIL"));
        // Hurt for 8, the player drops from 20 to 12; the heal of 6 brings it to 18 and 20000 -
        // 1000 leaves 19000.
        Host.as(p, "hurt " + p + " 8", "use");
        String healed = Host.as(p, "status");
        assertEquals(18.0, hp(healed));
        assertEquals(19000, mp(healed));
        // Frost scepter: 6 damage and Slowness III; a second use inside 80 ticks is refused free.
        hold(p, "frost_scepter", "use");
        String frozen = Host.as(p, "status RelicTarget");
        // 20 - 6 = 14.
        assertEquals(14.0, hp(frozen));
        assertTrue(frozen.contains("[minecraft:slowness x 3, Duration: 80]"), frozen);
        assertTrue(Host.as(p, "use").contains("use: FAIL"));
        // 19000 - 17800 = 1200 for the scepter; the refused second use added nothing.
        assertEquals(17800, mp(Host.as(p, "status")));
        // Warding talisman, starlight lantern, zephyr feather.
        hold(p, "warding_talisman", "use");
        hold(p, "starlight_lantern", "use");
        String warded = Host.as(p, "status");
        // 17800 - 15000 = 2800 for the talisman and lantern together.
        assertEquals(15000, mp(warded));
        assertTrue(warded.contains("[minecraft:resistance x 2, Duration: 200]") && warded.contains("[minecraft:fire_resistance x 1")
                && warded.contains("[minecraft:night_vision x 1, Duration: 600]"), warded);
        // The lantern's glow reaches the zombie as well as the player.
        assertTrue(Host.as(p, "status RelicTarget").contains("[minecraft:glowing x 1, Duration: 200]"));
        Host.as(p, "hurt RelicTarget 100");
        // Yaw -90 and pitch -30 aim up and toward +x; two ticks let the launch carry the player.
        hold(p, "zephyr_feather", "look -90 -30", "use", "tick 2");
        ServerPlayer pl = player(p);
        // The player started at y 64 and x 60600.5, so both checks need movement along that view.
        assertTrue(pl.getY() > 65 && pl.getX() > 60602, "launched along the view: " + pl.position());
        assertTrue(Host.as(p, "status").contains("[minecraft:slow_falling x 1"));
        // 15000 - 14400 = 600 for the feather.
        assertEquals(14400, mp(Host.as(p, "status")));
    }

    @Test
    void j40ForgeSmeltsOnFuelChannelsMagiculesAndDropsItsContents() {
        // close clears any screen Dev left open, so screen below reports only the forge.
        Host.as("Dev", "tp 61000.5 64 0.5 -90 0", "close", "ep 100000", "mp 10000");
        // Used on the top of the ground block at y 63, the forge is placed at y 64.
        hold("Dev", "arcane_forge", "useon 61002 63 0");
        String open = Host.as("Dev", "useon 61002 64 0", "screen");
        assertTrue(open.contains("screen: Arcane Forge (ArcaneStationScreen)") && open.contains("Charge: 0") && open.contains("[Channel 500 MP]"), open);
        Host.as("Dev", "give raw_priteto 2", "give lapis_lazuli 1");
        // The menu lists the forge's 3 slots, then main inventory, then hotbar, so quick turns
        // hotbar slot s into 3 + 27 + s and main slot s into 3 + s - 9; hotbar slot 1 becomes menu
        // slot 31.
        assertTrue(Host.as("Dev", quick("Dev", "raw_priteto", 3)).contains("moved 2 pandenomiumskills:raw_priteto"));
        assertTrue(Host.as("Dev", quick("Dev", "lapis_lazuli", 3)).contains("moved 1 minecraft:lapis_lazuli"));
        ArcaneStationEntity forge = blockEntity("Dev", 61002, 64, 0);
        // After 199 ticks the output is still empty; the next tick, the 200th, produces the ingot.
        Host.as("Dev", "tick 199");
        assertTrue(forge.getItem(2).isEmpty());
        assertTrue(Host.as("Dev", "tick", "screen").contains("(item) Priteto Ingot"));
        // One of the two raw ores was used; the other still waits in the input slot.
        assertEquals(1, forge.getItem(0).getCount());
        Host.as("Dev", "tick 5");
        assertEquals(0, forge.data.get(1), "no fuel left: the second ingot waits");
        assertTrue(Host.as("Dev", "button Channel 500 MP").contains("pressed [Channel 500 MP]"));
        // Channel adds 400 charge and takes 500 MP.
        assertEquals(400, forge.data.get(1));
        assertEquals(9500, mp(Host.as("Dev", "status")));
        // One tick of work on the second ore spends 1 of the 400 charge.
        assertTrue(Host.as("Dev", "tick", "screen").contains("Charge: 399"), "the second raw ore takes the channelled charge");
        // Breaking the forge drops its remaining raw ore and the finished ingot.
        Host.as("Dev", "close", "click 61002 64 0");
        assertEquals(1, dropped("Dev", 61002, 64, 0, "raw_priteto"));
        assertEquals(1, dropped("Dev", 61002, 64, 0, "priteto_ingot"));
    }

    @Test
    void stationModesFuelsChannelLimitsAndSavedProgress() {
        String p = "StationUser";
        Host.as(p, "tp 61500.5 64 0.5 -90 0", "ep 100000", "mp 10000", "setblock 61502 64 0 arcane_crusher", "setblock 61502 64 2 crystal_resonator",
                "give quartz 1", "give magicule_crystal 2", "useon 61502 64 0");
        // The quartz goes to the crusher's input and both crystals to its fuel; 200 ticks finish
        // one crush.
        Host.as(p, quick(p, "quartz", 3), quick(p, "magicule_crystal", 3), "tick 200", "close");
        ArcaneStationEntity crusher = blockEntity(p, 61502, 64, 0);
        // One quartz crushes into two dust.
        assertTrue(crusher.getItem(2).is(PandeContent.QUARTZ_DUST.get()) && crusher.getItem(2).getCount() == 2);
        assertEquals(1400, crusher.data.get(1), "one crystal burnt for 1600, 200 spent");
        // The resonator takes a crystal as input (its recipe) before fuel; amethyst is fuel only.
        Host.as(p, "give magicule_crystal 1", "give amethyst_shard 1", "useon 61502 64 2");
        // The crystal fills input slot 0 and the amethyst goes to fuel slot 1, so slot 1 holds a
        // non-crystal.
        Host.as(p, quick(p, "magicule_crystal", 3), quick(p, "amethyst_shard", 3));
        ArcaneStationEntity resonator = blockEntity(p, 61502, 64, 2);
        assertTrue(resonator.getItem(0).is(PandeContent.CRYSTAL.get()) && resonator.getItem(1).getCount() == 1 && !resonator.getItem(1).is(PandeContent.CRYSTAL.get()));
        // Channel: refused above 7600 charge and below 500 MP; each success adds 400 for 500 MP.
        assertEquals(400, resonator.receiveCharge(400));
        ServerPlayer pl = player(p);
        // 400 + 400 from the channel = 800.
        assertTrue(resonator.channel(pl));
        // 800 + 6800 = 7600.
        assertEquals(6800, resonator.receiveCharge(6800));
        // At exactly 7600 channel still succeeds, reaching 8000.
        assertTrue(resonator.channel(pl), "7600 is the limit");
        assertFalse(resonator.channel(pl), "8000 is above 7600");
        // Two successful channels: 10000 - 2 x 500 = 9000.
        assertEquals(9000, mp(Host.as(p, "status")));
        // At 8000 the resonator accepts no more charge.
        assertEquals(0, resonator.receiveCharge(50));
        // A crusher whose output cannot take the product stalls without spending charge.
        crusher.setItem(0, new ItemStack(PandeContent.RAW.get()));
        // 63 dust leaves room for only one more, so the crusher cannot place its product.
        crusher.setItem(2, new ItemStack(PandeContent.DUST.get(), 63));
        Host.as(p, "tick 20");
        // Twenty stalled ticks leave the charge at the 1400 measured above.
        assertEquals(1400, crusher.data.get(1));
        // Saved progress is clamped when loaded.
        CompoundTag tag = resonator.saveWithoutMetadata(null);
        tag.putInt("Progress", 500);
        tag.putInt("Charge", -5);
        resonator.loadWithComponents(tag, null);
        // Progress 500 loads as 199, one tick short of a 200-tick job, and charge -5 loads as 0;
        // the input stack survives the round trip.
        assertEquals(199, resonator.data.get(0));
        assertEquals(0, resonator.data.get(1));
        assertTrue(resonator.getItem(0).is(PandeContent.CRYSTAL.get()));
        Host.as(p, "close");
    }

    @Test
    void j41RuneVaultKeepsItemsSignalsComparatorsAndDropsThem() {
        String p = "VaultOwner";
        Host.as(p, "tp 62000.5 64 0.5 -90 0");
        // The vault is placed on the ground block at y 63, lands at y 64, and is then opened.
        hold(p, "rune_vault", "useon 62002 63 0", "useon 62002 64 0", "give diamond 64", "give iron_ingot 32");
        // The vault menu has 27 own slots, so quick maps hotbar slot s to 54 + s and main slot s
        // to 18 + s.
        Host.as(p, quick(p, "diamond", 27), quick(p, "iron_ingot", 27), "close");
        RuneVaultEntity vault = blockEntity(p, 62002, 64, 0);
        assertEquals(64, vault.getItem(0).getCount());
        assertEquals(0, player(p).getInventory().countItem(item("minecraft:diamond")));
        BlockPos at = new BlockPos(62002, 64, 0);
        // (1 + 0.5) / 27 of the way full: floor(0.78) + 1.
        assertTrue(player(p).serverLevel().getBlockState(at).hasAnalogOutputSignal());
        assertEquals(1, player(p).serverLevel().getBlockState(at).getAnalogOutputSignal(player(p).serverLevel(), at));
        // Slots 0 and 2-26 full and slot 1 at 32 of 64 make 26.5 / 27; times 14 that is 13.74,
        // floor 13, plus 1 gives 14.
        for (int i = 2; i < 27; i++) vault.setItem(i, new ItemStack(item("minecraft:diamond"), 64));
        assertEquals(14, player(p).serverLevel().getBlockState(at).getAnalogOutputSignal(player(p).serverLevel(), at));
        // Emptying the extra slots keeps the break below to the 64 diamonds and 32 iron.
        for (int i = 2; i < 27; i++) vault.setItem(i, ItemStack.EMPTY);
        // A fresh entity loaded from the vault's save tag holds the same stacks.
        RuneVaultEntity copy = new RuneVaultEntity(at, vault.getBlockState());
        copy.loadWithComponents(vault.saveWithoutMetadata(null), null);
        assertEquals(32, copy.getItem(1).getCount());
        // Opening and closing before the click leaves no menu open while the block breaks.
        assertTrue(Host.as(p, "useon 62002 64 0", "close", "click 62002 64 0").contains("broke 62002, 64, 0"));
        assertEquals(64, dropped(p, 62002, 64, 0, "minecraft:diamond"));
        assertEquals(32, dropped(p, 62002, 64, 0, "minecraft:iron_ingot"));
    }

    @Test
    void j42NightbloomGrowsOnFarmlandGlowsWhenRipeAndFeeds() {
        String p = "Farmer";
        Host.as(p, "tp 62500.5 64 0.5 -90 0", "setblock 62502 63 1 farmland");
        // The ground block at z 0 is not farmland, so planting there fails.
        assertTrue(hold(p, "nightbloom_seeds 4", "useon 62502 63 0").contains("useon: FAIL"), "not on stone");
        Host.as(p, "useon 62502 63 1");
        var level = player(p).serverLevel();
        BlockPos crop = new BlockPos(62502, 64, 1);
        assertEquals(0, level.getBlockState(crop).getLightEmission());
        // Random tick speed is raised so the crop matures within 200 ticks; finally puts back the
        // vanilla default of 3 even if a tick step throws.
        try {
            level.setRandomTickSpeed(4096);
            Host.as(p, "tick 200");
        } finally {
            level.setRandomTickSpeed(3);
        }
        assertTrue(Host.as(p, "block 62502 64 1").contains("{age=7}"));
        // The young crop gave no light; the ripe one (age 7) gives 5.
        assertEquals(5, level.getBlockState(crop).getLightEmission());
        // Breaking the ripe crop drops berries and seeds next to it.
        Host.as(p, "click 62502 64 1");
        assertTrue(dropped(p, 62502, 64, 1, "nightbloom_berries") >= 1);
        assertTrue(dropped(p, 62502, 64, 1, "nightbloom_seeds") >= 1);
        FoodProperties berries = new ItemStack(PandeContent.BERRIES.get()).get(DataComponents.FOOD), pie = new ItemStack(PandeContent.PIE.get()).get(DataComponents.FOOD);
        assertEquals(3, berries.nutrition());
        assertEquals(2.4F, berries.saturation(), 1e-4);
        assertEquals(10, pie.nutrition());
        assertEquals(14F, pie.saturation(), 1e-4);
        hold(p, "nightbloom_pie 2", "use");
        // Of the two pies given, one remains after use.
        assertEquals(1, player(p).getInventory().countItem(PandeContent.PIE.get()), "one pie eaten");
    }
}
