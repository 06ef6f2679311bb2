/*
 * J4: config/priteto-summoning.properties (under the working directory, where the game keeps its
 * config) is read once, on first use, with its values clamped; enable_visuals=false stops the
 * visuals. J34: the target list, request, consent, charge and teleport with the FX payload and
 * cooldown; decline, expiry, logout and an unsafe target end it. J35: the client's HUD overlay
 * while the FX payload runs. The settings are read once per JVM, so the J4 test runs first and the
 * later tests put the defaults back through SummonSettings' public fields.
 */
package dev.priteto.example;

import dev.priteto.summoning.net.SummonFxPayload;
import dev.priteto.summoning.server.SummonSettings;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SummoningTest {
    private static void pair(String caster, String target, int x) {
        Host.as(target, "tp " + (x + 40) + ".5 64 0.5", "gamemode creative");
        Host.as(caster, "tp " + x + ".5 64 0.5", "gamemode creative");
        Host.as("Dev", "/pandesummon grant " + caster);
    }

    private static void defaults() {
        SummonSettings.requestSeconds = 30; SummonSettings.cooldownSeconds = 60; SummonSettings.chargeTicks = 30;
        SummonSettings.enableVisuals = true;
    }

    @Test @Order(1)
    void j04SettingsAreClampedAndVisualsCanBeOff() throws Exception {
        Path file = Path.of("config", "priteto-summoning.properties");
        boolean dir = Files.isDirectory(file.getParent());
        String before = Files.exists(file) ? Files.readString(file) : null;
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, "request_timeout_seconds=500\ncooldown_seconds=-5\ncast_animation_ticks=3\nenable_visuals=false\n");
            pair("T3b", "T3c", 11600);
            assertTrue(Host.as("T3b", "/pandesummon request T3c").contains("Enter it? Expires in 120 seconds."));
            String accepted = Host.as("T3c", "verbose on", "/pandesummon accept", "verbose off");
            assertTrue(accepted.contains("Summoning accepted.") && !accepted.contains("summon_fx") && !accepted.contains("effect_cue"), accepted);
            assertTrue(Host.as("T3c", "tick 9", "status").contains("at 11640.5 64.0 0.5"), "the charge is 10 ticks, not 3");
            assertTrue(Host.as("T3c", "tick", "status").contains("You were summoned by T3b."));
            assertTrue(Host.as("T3b", "/pandesummon request T3c").contains("Request sent to T3c."), "no cooldown");
            Host.as("T3c", "/pandesummon decline");
        } finally {
            if (before != null) Files.writeString(file, before);
            else { Files.deleteIfExists(file); if (!dir) Files.deleteIfExists(file.getParent()); }
            defaults();
        }
    }

    @Test @Order(2)
    void j34SummonWithConsentAndCharge() {
        defaults();
        try {
            pair("T3d", "Dev", 11800);
            String list = Host.as("T3d", "press player_summoning");
            assertTrue(list.contains("[chat T3d]   \u2726 Call Dev </pandesummon request Dev>"), list);
            String asked = Host.as("T3d", "/pandesummon request Dev");
            assertTrue(asked.contains("[chat T3d] [Summoning Magic] Request sent to Dev. Waiting for consent."));
            assertTrue(asked.contains("[chat Dev] [Summoning Magic] T3d has opened a summoning gate for you. Enter it? Expires in 30 seconds."));
            assertTrue(asked.contains("[ ACCEPT SUMMON ] </pandesummon accept>") && asked.contains("[ DECLINE ] </pandesummon decline>"));
            String accepted = Host.as("Dev", "verbose on", "/pandesummon accept", "verbose off");
            assertTrue(accepted.contains("[payload] pandenomiumskills:summon_fx to client\n") && accepted.contains("summon_fx to client (no receiver here)"), accepted);
            String arrived = Host.as("Dev", "tick 29", "status", "tick", "status");
            assertTrue(arrived.contains("'Dev' at 11840.5 64.0 0.5") && arrived.contains("[chat Dev] [Summoning Magic] You were summoned by T3d."), arrived);
            assertTrue(arrived.contains("'Dev' at 11799.5 64.0 -0.5") && arrived.contains("[chat T3d] [Summoning Magic] Dev arrived safely."), arrived);
            assertTrue(Host.as("T3d", "/pandesummon request Dev").contains("Cooldown: 60 seconds."));
        } finally {
            Host.as("Dev", "tp 0.5 64 0.5", "gamemode survival");
        }
    }

    @Test @Order(3)
    void j35HudOverlayDrawsForThePayloadsClampedLength() throws Exception {
        // A length of 0 is raised to one tick (50 ms): the rings show at once and are gone soon after.
        PacketDistributor.sendToPlayer(Minecraft.getInstance().serverPlayer(), new SummonFxPayload(0, 0));
        String hud = Host.as("Dev", "hud");
        assertTrue(hud.contains("160408 x1 #B0FF5B43 x52 #C0C442E6 x52 #90FC276C x52 #607728B8 x52"), hud);
        Thread.sleep(100);
        assertFalse(Host.as("Dev", "hud").contains("#B0FF5B43"));
    }

    @Test @Order(4)
    void refusalsDeclineExpiryLogoutAndUnsafeTarget() {
        defaults();
        pair("T3e", "T3f", 12000);
        assertTrue(Host.as("T3f", "/pandesummon request T3e").contains("You must learn Player Summoning first."));
        assertFalse(Host.as("T3e", "/pandesummon request T3e").contains("[chat T3e]"), "silent on oneself");
        Host.as("T3e", "/pandesummon request T3f");
        assertTrue(Host.as("T3e", "/pandesummon request T3f").contains("That player already has an outstanding summoning request."));
        String declined = Host.as("T3f", "/pandesummon decline");
        assertTrue(declined.contains("You declined the summoning request.") && declined.contains("[chat T3e] [Summoning Magic] T3f declined your request."));
        assertTrue(Host.as("T3f", "/pandesummon decline").contains("No pending summoning request."));
        // Sent at a tick of 5 mod 20, so the 20-tick prune has not yet dropped it 601 ticks later.
        Host.as("T3e", "tick " + Math.floorMod(5 - GrandArtTest.server().getTickCount(), 20), "/pandesummon request T3f", "tick 601");
        assertTrue(Host.as("T3f", "/pandesummon accept").contains("That request has expired."));
        Host.as("T3e", "/pandesummon request T3f", "logout T3f", "login T3f", "tp 12040.5 64 0.5");
        assertTrue(Host.as("T3f", "/pandesummon accept").contains("No pending summoning request."));
        // A target who turns spectator during the charge is not moved, and the caster keeps no cooldown.
        Host.as("T3e", "/pandesummon request T3f");
        Host.as("T3f", "/pandesummon accept", "gamemode spectator", "tick 31");
        assertTrue(Host.as("T3f", "status").contains("at 12040.5 64.0 0.5"));
        assertTrue(Host.as("T3f", "gamemode creative", "as T3e", "/pandesummon request T3f").contains("Request sent to T3f."));
        Host.as("T3f", "/pandesummon decline");
    }
}
