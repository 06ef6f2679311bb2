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
            pair("Summoner", "Summonee", 11600);
            assertTrue(Host.as("Summoner", "/pandesummon request Summonee").contains("Enter it? Expires in 120 seconds."));
            String accepted = Host.as("Summonee", "verbose on", "/pandesummon accept", "verbose off");
            assertTrue(accepted.contains("Summoning accepted.") && !accepted.contains("summon_fx") && !accepted.contains("effect_cue"), accepted);
            assertTrue(Host.as("Summonee", "tick 9", "status").contains("at 11640.5 64.0 0.5"), "the charge is 10 ticks, not 3");
            assertTrue(Host.as("Summonee", "tick", "status").contains("You were summoned by Summoner."));
            assertTrue(Host.as("Summoner", "/pandesummon request Summonee").contains("Request sent to Summonee."), "no cooldown");
            Host.as("Summonee", "/pandesummon decline");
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
            pair("Invoker", "Dev", 11800);
            String list = Host.as("Invoker", "press player_summoning");
            assertTrue(list.contains("[chat Invoker]   \u2726 Call Dev </pandesummon request Dev>"), list);
            String asked = Host.as("Invoker", "/pandesummon request Dev");
            assertTrue(asked.contains("[chat Invoker] [Summoning Magic] Request sent to Dev. Waiting for consent."));
            assertTrue(asked.contains("[chat Dev] [Summoning Magic] Invoker has opened a summoning gate for you. Enter it? Expires in 30 seconds."));
            assertTrue(asked.contains("[ ACCEPT SUMMON ] </pandesummon accept>") && asked.contains("[ DECLINE ] </pandesummon decline>"));
            String accepted = Host.as("Dev", "verbose on", "/pandesummon accept", "verbose off");
            assertTrue(accepted.contains("[payload] pandenomiumskills:summon_fx to client\n") && accepted.contains("summon_fx to client (no receiver here)"), accepted);
            String arrived = Host.as("Dev", "tick 29", "status", "tick", "status");
            assertTrue(arrived.contains("'Dev' at 11840.5 64.0 0.5") && arrived.contains("[chat Dev] [Summoning Magic] You were summoned by Invoker."), arrived);
            assertTrue(arrived.contains("'Dev' at 11799.5 64.0 -0.5") && arrived.contains("[chat Invoker] [Summoning Magic] Dev arrived safely."), arrived);
            assertTrue(Host.as("Invoker", "/pandesummon request Dev").contains("Cooldown: 60 seconds."));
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
        pair("Caller", "Callee", 12000);
        assertTrue(Host.as("Callee", "/pandesummon request Caller").contains("You must learn Player Summoning first."));
        assertFalse(Host.as("Caller", "/pandesummon request Caller").contains("[chat Caller]"), "silent on oneself");
        Host.as("Caller", "/pandesummon request Callee");
        assertTrue(Host.as("Caller", "/pandesummon request Callee").contains("That player already has an outstanding summoning request."));
        String declined = Host.as("Callee", "/pandesummon decline");
        assertTrue(declined.contains("You declined the summoning request.") && declined.contains("[chat Caller] [Summoning Magic] Callee declined your request."));
        assertTrue(Host.as("Callee", "/pandesummon decline").contains("No pending summoning request."));
        // Sent at a tick of 5 mod 20, so the 20-tick prune has not yet dropped it 601 ticks later.
        Host.as("Caller", "tick " + Math.floorMod(5 - GrandArtTest.server().getTickCount(), 20), "/pandesummon request Callee", "tick 601");
        assertTrue(Host.as("Callee", "/pandesummon accept").contains("That request has expired."));
        Host.as("Caller", "/pandesummon request Callee", "logout Callee", "login Callee", "tp 12040.5 64 0.5");
        assertTrue(Host.as("Callee", "/pandesummon accept").contains("No pending summoning request."));
        // A target who turns spectator during the charge is not moved, and the caster keeps no cooldown.
        Host.as("Caller", "/pandesummon request Callee");
        Host.as("Callee", "/pandesummon accept", "gamemode spectator", "tick 31");
        assertTrue(Host.as("Callee", "status").contains("at 12040.5 64.0 0.5"));
        assertTrue(Host.as("Callee", "gamemode creative", "as Caller", "/pandesummon request Callee").contains("Request sent to Callee."));
        Host.as("Callee", "/pandesummon decline");
    }
}
