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

/**
 * Grand Arts are exercised through both the skill press and the /pandegrand command, and the tests
 * check what a status line shows for magicules, health and effects at fixed tick counts. hp is the
 * status-string parser imported from SkillBalanceTest.
 */
class GrandArtTest {
    /** The host's server (the client's player, Dev, is always online). */
    static MinecraftServer server() { return Minecraft.getInstance().serverPlayer().getServer(); }

    /** The magicules a status line shows. */
    static double mp(String status) {
        // Adding 4 skips " mp " itself, so for "... mp 46000/50000" the substring up to the next
        // slash is "46000".
        int at = status.indexOf(" mp ") + 4;
        return Double.parseDouble(status.substring(at, status.indexOf('/', at)));
    }

    private static void learner(String player, int x) {
        // Operator level 2 is set by name before the player's /pandegrand commands run.
        server().setOpLevel(player, 2);
        // Day and clear weather are set so that the sky checks of the daytime arts do not refuse
        // the later casts.
        Host.as(player, "tp " + x + ".5 64 0.5 0 20", "gamemode creative", "ep 100000", "mp 50000", "time day", "weather clear");
        assertTrue(Host.as(player, "/pandegrand learn").contains("[chat " + player + "] Learned five Grand Magics and five Unique Skills."));
    }

    @Test
    void j33CometCrownGathersStrikesAndCoolsDown() {
        learner("CometCaster", 11000);
        // The wither stands 8 blocks ahead of the caster, who is facing +z.
        Host.as("CometCaster", "spawn wither 11000.5 64 8.5 CometTarget");
        assertTrue(Host.as("CometCaster", "press grand_comet_crown").contains("[bar CometCaster] Comet Crown \u2014 gathering power for 3 seconds. Sneak to cancel."));
        // 50000 - 46000 = 4000 magicules, taken when the buildup starts and not when the art
        // strikes.
        assertEquals(46000, mp(Host.as("CometCaster", "status")));
        Host.as("CometCaster", "tick 59");
        // After 59 ticks nothing has landed, and 300 is the wither's full health.
        assertEquals(300.0, hp(Host.as("CometCaster", "status CometTarget")));
        // The 60th tick releases the strike, and 460 damage exceeds 300, so the target no longer
        // appears among entities within 20 blocks.
        assertTrue(Host.as("CometCaster", "tick", "entities 20").indexOf("CometTarget") < 0, "460 damage at age 60");
        // Right after the strike the art still counts as in progress, so a second Grand Art is
        // refused.
        assertTrue(Host.as("CometCaster", "/pandegrand comet_crown").contains("[bar CometCaster] Finish your current Grand Art first."));
        Host.as("CometCaster", "tick 100");
        // The regex accepts either 102 or 103 seconds left on the cooldown.
        assertTrue(Host.as("CometCaster", "/pandegrand comet_crown").matches("(?s).*\\[bar CometCaster] Comet Crown: 10[23]s cooldown\\..*"));
        // Runic Bastion, by its command: the caster's buffs from age 60.
        Host.as("CometCaster", "/pandegrand runic_bastion", "tick 61");
        String s = Host.as("CometCaster", "status");
        assertTrue(s.contains("[minecraft:resistance x 2") && s.contains("[minecraft:regeneration x 2"), s);
    }

    @Test
    void refusalsAndRefundedCancels() {
        server().setOpLevel("Canceller", 2);
        Host.as("Canceller", "tp 11300.5 64 0.5 0 20", "gamemode creative", "ep 100000", "mp 50000");
        // A Grand Art that has not been learned is refused before /pandegrand learn.
        assertTrue(Host.as("Canceller", "/pandegrand starweaver").contains("[bar Canceller] Learn Starweaver first."));
        learner("Canceller", 11300);
        // Night fails the daytime sky check, and in the next step daytime rain fails it too.
        assertTrue(Host.as("Canceller", "time night", "/pandegrand solstice_crucible").contains("Solstice Crucible needs clear daytime sky."));
        assertTrue(Host.as("Canceller", "time day", "weather rain", "/pandegrand solstice_crucible").contains("Solstice Crucible needs clear daytime sky."));
        // Clear daytime fails the nighttime check.
        assertTrue(Host.as("Canceller", "weather clear", "/pandegrand lunar_requiem").contains("Lunar Requiem needs clear nighttime sky."));
        // 4000 magicules is below the 4500 this art needs.
        assertTrue(Host.as("Canceller", "mp 4000", "/pandegrand abyssal_singularity").contains("Abyssal Singularity requires 4500 magicules."));
        // Twenty ticks puts the cast inside its 60-tick buildup, with a zombie 6 blocks ahead.
        Host.as("Canceller", "mp 50000", "spawn zombie 11300.5 64 6.5 CancelTarget", "/pandegrand starweaver", "tick 20");
        // Sneaking for a single tick is enough to cancel.
        assertTrue(Host.as("Canceller", "sneak on", "tick", "sneak off").contains("[bar Canceller] Grand Art cancelled; magicules returned. Cooldown remains."));
        // The full 50000 is back after the refund.
        assertEquals(50000, mp(Host.as("Canceller", "status")));
        // The cooldown still applies after a cancel, at 89 seconds here.
        assertTrue(Host.as("Canceller", "/pandegrand starweaver").contains("[bar Canceller] Starweaver: 89s cooldown."));
        Host.as("Canceller", "/pandegrand horizon_cleaver");
        assertTrue(Host.as("Canceller", "/pandegrand cancel").contains("magicules returned"));
        // A second cancel with nothing active prints no action-bar line.
        assertFalse(Host.as("Canceller", "/pandegrand cancel").contains("[bar"), "nothing left to cancel");
        assertEquals(50000, mp(Host.as("Canceller", "status")));
        Host.as("Canceller", "tick 80");
        // After 80 more ticks, which is past where a 60-tick buildup would have struck, the zombie
        // keeps its full 20 health.
        assertEquals(20.0, hp(Host.as("Canceller", "status CancelTarget")), "cancelled arts never strike");
    }
}
