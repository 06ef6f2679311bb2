/*
 * J23: /pandemagic grant teaches a spell once. J24: the six spells cast on release past their
 * cast time, mode 0 with its effect and cooldown reply, mode 1 with its secondary art; an early
 * release, short MP, a rift with no place to land and a caster who leaves cast or land nothing.
 */
package dev.priteto.example;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import static dev.priteto.example.SkillBalanceTest.hp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MagicSpellTest {
    private static final String[] SPELLS = {"abyssal_chains", "astral_starfall", "crimson_rift", "crystal_sanctuary", "renewal_rain", "storm_judgment"};

    private static void caster(String player, int x) {
        Host.as(player, "tp " + x + ".5 64 0.5 0 30", "gamemode creative", "ep 1000000", "mp 500000");
        for (String spell : SPELLS) Host.as("Dev", "/pandemagic grant " + player + " " + spell);
    }

    @Test
    void j23GrantTeachesASpellOnce() {
        Host.as("T3m", "tp 10500.5 64 0.5");
        assertTrue(Host.as("Dev", "/pandemagic grant T3m crimson_rift").contains("[chat Dev] Taught CrimsonRiftMagic to T3m"));
        assertTrue(Host.as("Dev", "/pandemagic grant T3m crimson_rift").contains("[fail Dev] Magic could not be learned (already known or requirement unmet)."));
        assertTrue(Host.as("T3m", "/pandemagic grant T3m storm_judgment").contains("[fail T3m]"));
        ServerPlayer p = GrandArtTest.server().getPlayerList().getPlayerByName("T3m");
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse("pandenomiumskills:storm_judgment")).isPresent());
    }

    @Test
    void j24TheSixSpellsAndTheirSecondaryArts() {
        caster("T3s", 10600);
        Host.as("T3s", "spawn wither 10600.5 64 5 T3sW");
        Host.as("T3s", "hold abyssal_chains 20");
        String w = Host.as("T3s", "status T3sW");
        assertTrue(w.contains("[minecraft:slowness x 3") && w.contains("[minecraft:weakness x 1"), w);
        assertTrue(Host.as("T3s", "hold abyssal_chains 20").contains("[chat T3s] [Priteto] CHAINS: Spell is cooling down"));
        Host.as("T3s", "hold astral_starfall 20", "tick 45");
        assertEquals(300 - 3 * 32, hp(Host.as("T3s", "status T3sW")));
        Host.as("T3s", "hold storm_judgment 15", "tick 45");
        assertEquals(204 - 3 * 22, hp(Host.as("T3s", "status T3sW")));
        Host.as("T3s", "tp 10650.5 64 0.5", "gamemode survival", "hurt T3s 10", "hold renewal_rain 15", "tick 55");
        assertEquals(20.0, hp(Host.as("T3s", "status")), "five heals of 6");
        Host.as("T3s", "gamemode creative", "tp 10600.5 64 0.5");
        String self = Host.as("T3s", "hold crystal_sanctuary 15", "status");
        assertTrue(self.contains("[minecraft:absorption x 2") && self.contains("[minecraft:resistance x 1"), self);
        Host.as("T3s", "spawn zombie 10600.5 64 14.5 T3sZ", "look 0 0", "hold crimson_rift 15");
        assertTrue(Host.as("T3s", "status").contains("at 10600.5 64.0 12.5"), "rift 12 blocks ahead");
        assertEquals(2.0, hp(Host.as("T3s", "status T3sZ")), "18 at the landing spot");
        // Mode 1, Abyssal Snare: 15 damage, Slowness III and Weakness II around the aim point.
        Host.as("T3s", "tp 10600.5 64 0.5 0 30", "hold abyssal_chains 20 1");
        w = Host.as("T3s", "status T3sW");
        assertEquals(138 - 15, hp(w));
        assertTrue(w.contains("[minecraft:slowness x 3") && w.contains("[minecraft:weakness x 2"), w);
    }

    @Test
    void nothingIsCastWithoutCastTimeMpLandingOrCaster() {
        caster("T3s2", 10800);
        Host.as("T3s2", "spawn wither 10800.5 64 5 T3s2W");
        Host.as("T3s2", "hold astral_starfall 10", "tick 45");
        assertEquals(300.0, hp(Host.as("T3s2", "status T3s2W")), "released before the cast time of 18");
        Host.as("T3s2", "mp 200", "hold astral_starfall 20", "tick 45");
        assertEquals(300.0, hp(Host.as("T3s2", "status T3s2W")), "300 MP needed");
        assertTrue(Host.as("T3s2", "status").contains(" mp 200/"));
        // Looking straight up there is no floor along the look: refused, and no cooldown is kept.
        Host.as("T3s2", "mp 500000");
        assertTrue(Host.as("T3s2", "look 0 -90", "hold crimson_rift 15").contains("[chat T3s2] [Priteto] RIFT: No safe teleport destination found"));
        Host.as("T3s2", "look 0 0", "hold crimson_rift 15");
        assertTrue(Host.as("T3s2", "status").contains("at 10800.5 64.0 12.5"));
        // Pulses of a caster who logged out are dropped.
        Host.as("T3s2", "tp 10800.5 64 0.5 0 30", "hold astral_starfall 20", "logout T3s2", "tick 45", "login T3s2", "tp 10800.5 64 0.5");
        assertEquals(300.0, hp(Host.as("T3s2", "status T3s2W")));
    }
}
