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
        Host.as("T3w", "tp 12200.5 64 0.5 0 0", "gamemode creative", "give dragon_sword_reid",
                "spawn zombie 12200.5 64 30.5 T3wZ1", "spawn zombie 12200.5 64 60.5 T3wZ2", "spawn wither 12210.5 64 80.5 T3wW",
                "spawn zombie 12225.5 64 90.5 T3wZ3", "spawn zombie 12200.5 64 -20.5 T3wZ4");
        assertTrue(Host.as("T3w", "use").contains("use: CONSUME"));
        assertTrue(Host.as("T3w", "use").contains("use: FAIL"), "the sword is cooling down");
        Host.as("T3w", "tick 14");
        assertEquals(20.0, hp(Host.as("T3w", "status T3wZ1")), "nothing is hit in the windup");
        String after = Host.as("T3w", "tick 27", "entities 120");
        for (String gone : new String[]{"T3wZ1", "T3wZ2", "T3wW", "T3wZ3"}) assertFalse(after.contains("'" + gone + "'"), gone);
        assertTrue(after.contains("'T3wZ4'"), "behind the caster");
        Host.as("T3w", "tick 1158");
        assertTrue(Host.as("T3w", "use").contains("use: FAIL"));
        Host.as("T3w", "tick");
        assertTrue(Host.as("T3w", "use").contains("use: CONSUME"), "60 s later");
    }

    @Test
    void offHandPassesAndALeavingCasterEndsTheSlash() {
        Host.as("T3w2", "tp 12420.5 64 0.5 0 0", "gamemode creative", "spawn zombie 12420.5 64 40.5 T3w2Z");
        GrandArtTest.server().getPlayerList().getPlayerByName("T3w2").setItemInHand(InteractionHand.OFF_HAND,
                new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("pandenomiumskills:dragon_sword_reid"))));
        assertTrue(Host.as("T3w2", "use off", "tick 30").contains("use: PASS"));
        assertEquals(20.0, hp(Host.as("T3w2", "status T3w2Z")));
        Host.as("T3w2", "give dragon_sword_reid", "use", "tick 5", "logout T3w2", "tick 40", "login T3w2", "tp 12420.5 64 0.5", "gamemode creative");
        assertEquals(20.0, hp(Host.as("T3w2", "status T3w2Z")), "no wave after the caster left");
    }
}
