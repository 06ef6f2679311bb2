/*
 * J29-J31: the expansion grant command, the sixteen older expansion arts (a magic is held and let go,
 * a unique pressed; mode 1 is the secondary art) and the twenty new arts whose pulses NewContentCombat
 * queues, with the cooldown, landing, energy and silent-refusal rules they rest on.
 */
package dev.priteto.example;

import org.junit.jupiter.api.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test drives the example host through Host.as console lines under its own player name, and
 * most of them move that player to a far-apart x coordinate so that entities and cooldowns from
 * other tests stay apart.
 */
class ExpansionTest {
    /** The entity's health as the status line shows it; 0 once it is gone. */
    static double hp(String player, String name) {
        // The lazy .*? takes the first "hp" after the quoted name, and the group stops at the
        // slash, so a line reading "hp 466.0/500.0" yields 466.0.
        Matcher m = Pattern.compile("'" + name + "' at .*? hp ([0-9.]+)/").matcher(Host.as(player, "status " + name));
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }

    /**
     * The -1 limit keeps trailing empty pieces, so a match at the very end still counts: "aXbX"
     * split on "X" gives three pieces, which is two matches. Pattern.quote makes brackets,
     * parentheses and dots in chat messages match literally.
     */
    private static int count(String text, String part) { return text.split(Pattern.quote(part), -1).length - 1; }

    @Test
    void j29GrantTeachesOneOrAllAndRefusesKnownUnknownAndNonOperators() {
        // Grantee has to be logged in before Dev names it as the target, and its first Host.as
        // call does that.
        Host.as("Grantee", "tp 50000.5 64 0.5");
        // The first grant teaches solar_lance, the repeat is refused, "bogus" fails argument
        // parsing, and "all" teaches every remaining art.
        String out = Host.as("Dev", "/pandeexpansion grant Grantee solar_lance", "/pandeexpansion grant Grantee solar_lance",
                "/pandeexpansion grant Grantee bogus", "/pandeexpansion grant Grantee all");
        assertTrue(out.contains("[chat Dev] Learned Priteto: solar_lance"), out);
        // Two refusals: the repeated grant, and solar_lance again inside "all", which it is
        // already known for.
        assertEquals(2, count(out, "[fail Dev] Cannot learn solar_lance (already known or unavailable)."), out);
        assertTrue(out.contains("[fail Dev] Incorrect argument for command"), out);
        // The 32 learned lines are the single solar_lance grant plus the 31 other arts that "all"
        // teaches.
        assertEquals(32, count(out, "[chat Dev] Learned Priteto: "), out);
        assertTrue(out.contains("Learned Priteto: skill_astral_monarch"), out);
        // Grantee is not an operator, so its own grant fails, and the skills listing shows every
        // granted art still at 0.0 mastery.
        out = Host.as("Grantee", "/pandeexpansion grant Grantee all", "skills");
        assertTrue(out.contains("[fail Grantee]"), out);
        assertEquals(32, count(out, "mastery 0.0"), out);
    }

    @Test
    void j30MagicReleaseStrikesAheadPaysItsCostThenCoolsDown() {
        // The early release (10 of 20 ticks) casts nothing and costs nothing.
        String out = Host.as("Lancer", "tp 50200.5 64 0.5 0 15", "gamemode creative", "ep 100000", "mp 50000", "learn solar_lance",
                "spawn warden 50200.5 64 6.5 LanceTarget", "hold solar_lance 10", "hold solar_lance 25", "tick 30", "status");
        // 50000 - 49775 = 225 magicules, paid by the full 25-tick hold alone.
        assertTrue(out.contains("mp 49775/"), out);
        // The warden starts at 500 health, as HaloTarget2 below shows, so the lance dealt at least
        // 90.
        assertTrue(hp("Lancer", "LanceTarget") <= 410, out);
        // A second hold right after the first cast is refused with a chat message instead of
        // casting.
        out = Host.as("Lancer", "hold solar_lance 25");
        assertTrue(out.contains("[chat Lancer] [Priteto] solar_lance: Ability is cooling down"), out);
    }

    @Test
    void uniqueSecondaryBurstsAtTheAimThenItsModeCoolsDown() {
        // Press mode 1 of the unique; the two ticks let the burst land on the warden 13 blocks
        // ahead.
        Host.as("Sunbreaker", "tp 50400.5 64 0.5 0 0", "gamemode creative", "learn skill_sunbreak", "spawn warden 50400.5 64 13.5 SunbreakTarget",
                "press skill_sunbreak 1", "tick 2");
        // 500 - 466 = 34 damage from one burst.
        assertEquals(466, hp("Sunbreaker", "SunbreakTarget"), 0.01);
        // The repeated press is refused, and the health check after it shows that no second burst
        // landed.
        String out = Host.as("Sunbreaker", "press skill_sunbreak 1", "tick 2");
        assertTrue(out.contains("[Priteto] skill_sunbreak: Mode cooling down or maximum active effects reached"), out);
        assertEquals(466, hp("Sunbreaker", "SunbreakTarget"), 0.01);
    }

    @Test
    void mirrorStepLandsAheadAndHitsButRefusesWithoutFloorAndKeepsNoCooldown() {
        // At yaw 0 the player looks along +z, so the target 9 blocks ahead lies on the path of the
        // step.
        String out = Host.as("MirrorStepper", "tp 50600.5 64 0.5 0 0", "gamemode creative", "learn skill_mirror_step",
                "spawn warden 50600.5 64 9.5 MirrorTarget", "press skill_mirror_step", "status");
        // The step ends 11 blocks ahead at z 11.5, past the target at z 9.5.
        assertTrue(out.contains("'MirrorStepper' at 50600.5 64.0 11.5"), out);
        assertTrue(out.contains("speed x 2"), out);
        // 500 - 290 = 210 damage from passing through the warden.
        assertEquals(290, hp("MirrorStepper", "MirrorTarget"), 0.01);
        // In the air there is no floor anywhere along the look: refused, not moved, and no cooldown written.
        out = Host.as("AirStepper", "tp 50800.5 100 0.5 0 0", "gamemode creative", "learn skill_mirror_step", "press skill_mirror_step", "status");
        assertTrue(out.contains("[chat AirStepper] [Priteto] skill_mirror_step: No safe landing area found"), out);
        assertTrue(out.contains("'AirStepper' at 50800.5 100.0 0.5"), out);
        // An immediate retry on the ground succeeds, which shows that the refusal in the air wrote
        // no cooldown.
        out = Host.as("AirStepper", "tp 50800.5 64 0.5 0 0", "press skill_mirror_step", "status");
        assertTrue(out.contains("'AirStepper' at 50800.5 64.0 11.5"), out);
    }

    @Test
    void supportMagicHealsOnlyWhenTheCasterCanPay() {
        // With only 100 magicules the cast cannot be paid; "hurt Healer 10" takes the player from
        // 20 to 10 health, which is what the heal is meant to restore.
        String out = Host.as("Healer", "tp 51000.5 64 0.5", "ep 100000", "mp 100", "learn verdant_bloom", "hurt Healer 10",
                "hold verdant_bloom 25", "tick 60", "status");
        // Health stays at 10 and magicules stay at 100, so an unaffordable cast neither heals nor
        // charges.
        assertTrue(out.contains("hp 10.0/20.0 mp 100/"), out);
        out = Host.as("Healer", "mp 50000", "hold verdant_bloom 25", "tick 60", "status");
        // 50000 - 49795 = 205 magicules paid, and health is back to the full 20.
        assertTrue(out.contains("hp 20.0/20.0 mp 49795/"), out);
        assertTrue(out.contains("regeneration x 2") && out.contains("resistance x 1"), out);
    }

    @Test
    void j31NewArtsPulseAtTheAimAndStaySilentOnCooldown() {
        Host.as("HaloCaster", "tp 51200.5 64 0.5 0 15", "gamemode creative", "ep 100000", "mp 50000", "learn abyss_halo",
                "learn skill_crown_of_ruin", "learn skill_celestial_throne", "spawn warden 51200.5 64 6.5 HaloTarget", "hold abyss_halo 25", "tick 40");
        // A health of 0 means the warden is no longer found in the status output.
        assertEquals(0, hp("HaloCaster", "HaloTarget"));
        // A fresh warden stands in the same spot while abyss_halo is still cooling down.
        String out = Host.as("HaloCaster", "spawn warden 51200.5 64 6.5 HaloTarget2", "hold abyss_halo 25", "tick 40");
        // The refusal is silent: no chat line at all, unlike the older arts.
        assertFalse(out.contains("[chat HaloCaster]"), out);
        assertEquals(500, hp("HaloCaster", "HaloTarget2"), 0.01);
        // The alternate art has its own cooldown, and the support art shields instead of striking.
        out = Host.as("HaloCaster", "press skill_crown_of_ruin 1", "tick 30", "press skill_celestial_throne", "tick 10", "status");
        assertEquals(0, hp("HaloCaster", "HaloTarget2"));
        assertTrue(out.contains("resistance x 1") && out.contains("regeneration x 2"), out);
    }
}
