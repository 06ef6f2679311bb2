/*
 * J36: the Dragon Sword Reid's main-hand use winds up for 14 ticks, then a wave travels 100 blocks
 * and hits each enemy in its widening cone once, then the sword cools down for 60 s; the off hand
 * passes; what is behind is spared; a caster who leaves ends the slash.
 */
package dev.priteto.example;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import static dev.priteto.example.SkillBalanceTest.hp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReidSwordTest {
    @Test
    void j36SlashWindsUpSweepsAndCoolsDown() {
        // The wielder faces +z (yaw 0). The targets sit 30, 60, 80 and 90 blocks ahead, with the
        // later ones 10 and 25 blocks to the side, inside the widening cone. The spared zombie is
        // 21 blocks behind.
        Host.as("ReidWielder", "tp 12200.5 64 0.5 0 0", "gamemode creative", "give dragon_sword_reid",
                "spawn zombie 12200.5 64 30.5 WaveZombie1", "spawn zombie 12200.5 64 60.5 WaveZombie2", "spawn wither 12210.5 64 80.5 WaveWither",
                "spawn zombie 12225.5 64 90.5 WaveZombie3", "spawn zombie 12200.5 64 -20.5 SparedZombie");
        assertTrue(Host.as("ReidWielder", "use").contains("use: CONSUME"));
        // A second use right after the first already fails, so the cooldown starts at the use, not
        // when the wave ends.
        assertTrue(Host.as("ReidWielder", "use").contains("use: FAIL"), "the sword is cooling down");
        Host.as("ReidWielder", "tick 14");
        // After 14 ticks the windup is only just over, and the nearest target is still at full
        // health.
        assertEquals(20.0, hp(Host.as("ReidWielder", "status WaveZombie1")), "nothing is hit in the windup");
        String after = Host.as("ReidWielder", "tick 27", "entities 120");
        // Each named target must be gone from the entity list within 120 blocks.
        for (String gone : new String[]{"WaveZombie1", "WaveZombie2", "WaveWither", "WaveZombie3"}) assertFalse(after.contains("'" + gone + "'"), gone);
        assertTrue(after.contains("'SparedZombie'"), "behind the caster");
        // The ticks add up to 14 + 27 + 1158 = 1199 after the first use, one short of the
        // cooldown.
        Host.as("ReidWielder", "tick 1158");
        assertTrue(Host.as("ReidWielder", "use").contains("use: FAIL"));
        Host.as("ReidWielder", "tick");
        // The one extra tick makes 1200 ticks, which is 60 s at 20 ticks a second.
        assertTrue(Host.as("ReidWielder", "use").contains("use: CONSUME"), "60 s later");
    }

    @Test
    void offHandPassesAndALeavingCasterEndsTheSlash() {
        Host.as("ReidWielder2", "tp 12420.5 64 0.5 0 0", "gamemode creative", "spawn zombie 12420.5 64 40.5 OffHandTarget");
        // The sword goes straight into the off hand, with no main-hand item, so only the off-hand
        // use path is exercised.
        GrandArtTest.server().getPlayerList().getPlayerByName("ReidWielder2").setItemInHand(InteractionHand.OFF_HAND,
                new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("pandenomiumskills:dragon_sword_reid"))));
        // Off-hand use returns PASS, and 30 ticks, more than the 14-tick windup, pass with no
        // wave.
        assertTrue(Host.as("ReidWielder2", "use off", "tick 30").contains("use: PASS"));
        assertEquals(20.0, hp(Host.as("ReidWielder2", "status OffHandTarget")));
        // The caster logs out 5 ticks into the 14-tick windup and stays away 40 ticks, long enough
        // for the wave to have arrived.
        Host.as("ReidWielder2", "give dragon_sword_reid", "use", "tick 5", "logout ReidWielder2", "tick 40", "login ReidWielder2", "tp 12420.5 64 0.5", "gamemode creative");
        assertEquals(20.0, hp(Host.as("ReidWielder2", "status OffHandTarget")), "no wave after the caster left");
    }
}
