/*
 * J33: /pandegrand learn; a Grand Art cast by its skill or by /pandegrand gathers power for 60
 * ticks, then strikes or buffs, then cools down; sneaking or /pandegrand cancel in the buildup
 * refunds; sky, MP, ownership and one-at-a-time refusals.
 */
package dev.priteto.example;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

import static dev.priteto.example.SkillBalanceTest.hp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GrandArtTest {
    /** The host's server (the client's player, Dev, is always online). */
    static MinecraftServer server() { return Minecraft.getInstance().serverPlayer().getServer(); }

    /** The magicules a status line shows. */
    static double mp(String status) {
        int at = status.indexOf(" mp ") + 4;
        return Double.parseDouble(status.substring(at, status.indexOf('/', at)));
    }

    private static void learner(String player, int x) {
        server().setOpLevel(player, 2);
        Host.as(player, "tp " + x + ".5 64 0.5 0 20", "gamemode creative", "ep 100000", "mp 50000", "time day", "weather clear");
        assertTrue(Host.as(player, "/pandegrand learn").contains("[chat " + player + "] Learned five Grand Magics and five Unique Skills."));
    }

    @Test
    void j33CometCrownGathersStrikesAndCoolsDown() {
        learner("T3g", 11000);
        Host.as("T3g", "spawn wither 11000.5 64 8.5 T3gW");
        assertTrue(Host.as("T3g", "press grand_comet_crown").contains("[bar T3g] Comet Crown \u2014 gathering power for 3 seconds. Sneak to cancel."));
        assertEquals(46000, mp(Host.as("T3g", "status")));
        Host.as("T3g", "tick 59");
        assertEquals(300.0, hp(Host.as("T3g", "status T3gW")));
        assertTrue(Host.as("T3g", "tick", "entities 20").indexOf("T3gW") < 0, "460 damage at age 60");
        assertTrue(Host.as("T3g", "/pandegrand comet_crown").contains("[bar T3g] Finish your current Grand Art first."));
        Host.as("T3g", "tick 100");
        assertTrue(Host.as("T3g", "/pandegrand comet_crown").matches("(?s).*\\[bar T3g] Comet Crown: 10[23]s cooldown\\..*"));
        // Runic Bastion, by its command: the caster's buffs from age 60.
        Host.as("T3g", "/pandegrand runic_bastion", "tick 61");
        String s = Host.as("T3g", "status");
        assertTrue(s.contains("[minecraft:resistance x 2") && s.contains("[minecraft:regeneration x 2"), s);
    }

    @Test
    void refusalsAndRefundedCancels() {
        server().setOpLevel("T3g2", 2);
        Host.as("T3g2", "tp 11300.5 64 0.5 0 20", "gamemode creative", "ep 100000", "mp 50000");
        assertTrue(Host.as("T3g2", "/pandegrand starweaver").contains("[bar T3g2] Learn Starweaver first."));
        learner("T3g2", 11300);
        assertTrue(Host.as("T3g2", "time night", "/pandegrand solstice_crucible").contains("Solstice Crucible needs clear daytime sky."));
        assertTrue(Host.as("T3g2", "time day", "weather rain", "/pandegrand solstice_crucible").contains("Solstice Crucible needs clear daytime sky."));
        assertTrue(Host.as("T3g2", "weather clear", "/pandegrand lunar_requiem").contains("Lunar Requiem needs clear nighttime sky."));
        assertTrue(Host.as("T3g2", "mp 4000", "/pandegrand abyssal_singularity").contains("Abyssal Singularity requires 4500 magicules."));
        Host.as("T3g2", "mp 50000", "spawn zombie 11300.5 64 6.5 T3g2Z", "/pandegrand starweaver", "tick 20");
        assertTrue(Host.as("T3g2", "sneak on", "tick", "sneak off").contains("[bar T3g2] Grand Art cancelled; magicules returned. Cooldown remains."));
        assertEquals(50000, mp(Host.as("T3g2", "status")));
        assertTrue(Host.as("T3g2", "/pandegrand starweaver").contains("[bar T3g2] Starweaver: 89s cooldown."));
        Host.as("T3g2", "/pandegrand horizon_cleaver");
        assertTrue(Host.as("T3g2", "/pandegrand cancel").contains("magicules returned"));
        assertFalse(Host.as("T3g2", "/pandegrand cancel").contains("[bar"), "nothing left to cancel");
        assertEquals(50000, mp(Host.as("T3g2", "status")));
        Host.as("T3g2", "tick 80");
        assertEquals(20.0, hp(Host.as("T3g2", "status T3g2Z")), "cancelled arts never strike");
    }
}
