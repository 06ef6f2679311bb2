/*
 * J2: /pandebalance reload applies the edited balance file: a damage multiplier reaches a spell's
 * hits and a cooldown multiplier its ticks-computed cooldown; a rejected file keeps the previous
 * settings. The cooldown mixin on ManasSkillInstance is applied by the real loader only, so its rule
 * (SkillBalance.seconds) is asked directly. Every test restores the file and reloads it.
 */
package dev.priteto.example;

import com.google.gson.JsonObject;
import dev.priteto.skills.balance.SkillBalance;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SkillBalanceTest {
    private static final Path FILE = Host.DIR.resolve("config/priteto-skill-balance.json");

    /** The hp a status line shows, e.g. 9.0 for "... hp 9.0/20.0 ...". */
    static double hp(String status) {
        int at = status.lastIndexOf(" hp ") + 4;
        return Double.parseDouble(status.substring(at, status.indexOf('/', at)));
    }

    /** The file with storm_judgment's entry replaced by the given JSON. */
    private static String withStorm(String original, String entry) {
        JsonObject root = JsonParser.parseString(original).getAsJsonObject();
        root.getAsJsonObject("skills").add("pandenomiumskills:storm_judgment", JsonParser.parseString(entry));
        return root.toString();
    }

    private static String reload(String content) throws Exception {
        Files.writeString(FILE, content);
        return Host.as("Dev", "/pandebalance reload");
    }

    /** The player casts Storm Judgment (mode 0) at a fresh zombie 6 blocks ahead; its hp after the first strike. */
    private static double storm(String player, int x, String zombie) {
        Host.as(player, "spawn zombie " + x + ".5 64 6.5 " + zombie, "hold storm_judgment 15", "tick 13");
        return hp(Host.as(player, "status " + zombie));
    }

    private static void caster(String player, int x) {
        Host.as(player, "tp " + x + ".5 64 0.5 0 30", "gamemode creative", "ep 100000", "mp 50000");
        Host.as("Dev", "/pandemagic grant " + player + " storm_judgment");
    }

    @Test
    void j02ReloadAppliesDamageAndCooldownMultipliers() throws Exception {
        String original = Files.readString(FILE);
        try {
            caster("StormCaster", 10000);
            String reply = reload(withStorm(original, "{\"defaults\":{\"damage\":-1,\"cooldownSeconds\":-1,\"damageMultiplier\":0.5,\"cooldownMultiplier\":2}}"));
            assertTrue(reply.matches("(?s).*\\[chat Dev] Reloaded damage/cooldown settings for \\d+ skills\\. Existing cooldowns finish normally\\..*"), reply);
            assertEquals(9.0, storm("StormCaster", 10000, "StormTarget1"), "22 x 0.5 = 11 damage");
            // What the cooldown mixin makes of setCoolDown(seconds, mode): scaled and rounded up; no cooldown stays none.
            assertEquals(36, SkillBalance.seconds("pandenomiumskills:storm_judgment", 0, 18));
            assertEquals(0, SkillBalance.seconds("pandenomiumskills:storm_judgment", 0, 0));
            // The base cooldown is 360 ticks; x2 it is 720, so a cast 420 ticks later is refused.
            Host.as("StormCaster", "tick 400");
            assertEquals(20.0, storm("StormCaster", 10000, "StormTarget2"));
            Host.as("StormCaster", "tick 320");
            assertEquals(9.0, storm("StormCaster", 10000, "StormTarget3"));
        } finally {
            reload(original);
        }
    }

    @Test
    void rejectedFilesKeepThePreviousSettings() throws Exception {
        String original = Files.readString(FILE);
        try {
            caster("StormCaster2", 10200);
            // Mode 0 inherits the multiplier, but its flat damage wins.
            reload(withStorm(original, "{\"defaults\":{\"damageMultiplier\":0.5},\"modes\":{\"0\":{\"damage\":3}}}"));
            String[][] bad = {
                {withStorm(original, "{\"defaults\":{\"damageMultiplier\":-3}}"), "Invalid balance value"},
                {withStorm(original, "{\"defaults\":{\"cooldownSeconds\":-0.5}}"), "Use -1 to keep the original cooldown"},
                {withStorm(original, "{\"defaults\":{\"dmg\":2}}"), "Unknown balance field: dmg"},
                {withStorm(original, "{\"modes\":{\"128\":{}}}"), "Mode must be 0..127"},
                {original.replace("\"pandenomiumskills:storm_judgment\"", "\"pandenomiumskills:no_such_skill\""), "Unknown Priteto skill: pandenomiumskills:no_such_skill"},
                {original.replaceFirst("\"schemaVersion\": *1", "\"schemaVersion\": 2"), "Unsupported schemaVersion"}};
            for (String[] b : bad)
                assertTrue(reload(b[0]).contains("[fail Dev] Balance reload rejected; previous settings retained: " + b[1]), b[1]);
            assertEquals(17.0, storm("StormCaster2", 10200, "FlatTarget"), "the flat 3 still applies");
            String denied = Host.as("StormCaster2", "/pandebalance reload");
            assertTrue(denied.contains("[fail StormCaster2]") && !denied.contains("Reloaded"), denied);
        } finally {
            reload(original);
        }
    }
}
