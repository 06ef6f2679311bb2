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
    /**
     * These are the spell ids the grant command takes. The caster helper teaches all six, so a
     * cast below never fails for lack of the spell.
     */
    private static final String[] SPELLS = {"abyssal_chains", "astral_starfall", "crimson_rift", "crystal_sanctuary", "renewal_rain", "storm_judgment"};

    /**
     * Each caster stands on its own x (10500, 10600, 10800), so the spells and mobs of one test do
     * not reach another. They face yaw 0, pitch 30, and get creative mode plus large EP and MP, so
     * cost never blocks a cast unless a test lowers MP itself.
     */
    private static void caster(String player, int x) {
        Host.as(player, "tp " + x + ".5 64 0.5 0 30", "gamemode creative", "ep 1000000", "mp 500000");
        for (String spell : SPELLS) Host.as("Dev", "/pandemagic grant " + player + " " + spell);
    }

    @Test
    void j23GrantTeachesASpellOnce() {
        Host.as("Pupil", "tp 10500.5 64 0.5");
        // The first grant teaches the spell, and the identical second grant must fail, so each
        // spell is taught only once.
        assertTrue(Host.as("Dev", "/pandemagic grant Pupil crimson_rift").contains("[chat Dev] Taught CrimsonRiftMagic to Pupil"));
        assertTrue(Host.as("Dev", "/pandemagic grant Pupil crimson_rift").contains("[fail Dev] Magic could not be learned (already known or requirement unmet)."));
        // A grant issued by Pupil fails. The registry lookup below then confirms the refused spell
        // was never added to Pupil's skills.
        assertTrue(Host.as("Pupil", "/pandemagic grant Pupil storm_judgment").contains("[fail Pupil]"));
        ServerPlayer p = GrandArtTest.server().getPlayerList().getPlayerByName("Pupil");
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse("pandenomiumskills:storm_judgment")).isPresent());
    }

    @Test
    void j24TheSixSpellsAndTheirSecondaryArts() {
        caster("Spellcaster", 10600);
        // A wither is the target because the asserts track it from 300 health through several
        // casts without it dying.
        Host.as("Spellcaster", "spawn wither 10600.5 64 5 SpellTarget");
        Host.as("Spellcaster", "hold abyssal_chains 20");
        String w = Host.as("Spellcaster", "status SpellTarget");
        assertTrue(w.contains("[minecraft:slowness x 3") && w.contains("[minecraft:weakness x 1"), w);
        // A recast of the same spell straight after the first hits the cooldown and returns the
        // CHAINS cooldown reply.
        assertTrue(Host.as("Spellcaster", "hold abyssal_chains 20").contains("[chat Spellcaster] [Priteto] CHAINS: Spell is cooling down"));
        Host.as("Spellcaster", "hold astral_starfall 20", "tick 45");
        // Three pulses of 32 are expected: 300 - 96 = 204.
        assertEquals(300 - 3 * 32, hp(Host.as("Spellcaster", "status SpellTarget")));
        Host.as("Spellcaster", "hold storm_judgment 15", "tick 45");
        // Three strikes of 22 land on the 204 left by the starfall: 204 - 66 = 138, which the mode
        // 1 cast below starts from.
        assertEquals(204 - 3 * 22, hp(Host.as("Spellcaster", "status SpellTarget")));
        // The caster moves 50 blocks off and switches to survival so damage counts. Hurt down to
        // 10, then five heals of 6 (10 + 30) are expected to stop at 20.
        Host.as("Spellcaster", "tp 10650.5 64 0.5", "gamemode survival", "hurt Spellcaster 10", "hold renewal_rain 15", "tick 55");
        assertEquals(20.0, hp(Host.as("Spellcaster", "status")), "five heals of 6");
        Host.as("Spellcaster", "gamemode creative", "tp 10600.5 64 0.5");
        String self = Host.as("Spellcaster", "hold crystal_sanctuary 15", "status");
        assertTrue(self.contains("[minecraft:absorption x 2") && self.contains("[minecraft:resistance x 1"), self);
        // The zombie stands at z 14.5, and the caster looks level along +z.
        Host.as("Spellcaster", "spawn zombie 10600.5 64 14.5 RiftTarget", "look 0 0", "hold crimson_rift 15");
        // From z 0.5 the rift lands at z 12.5, 12 blocks ahead, just short of the zombie.
        assertTrue(Host.as("Spellcaster", "status").contains("at 10600.5 64.0 12.5"), "rift 12 blocks ahead");
        // A zombie of 20 health left at 2 took 18 from the landing.
        assertEquals(2.0, hp(Host.as("Spellcaster", "status RiftTarget")), "18 at the landing spot");
        // Mode 1, Abyssal Snare: 15 damage, Slowness III and Weakness II around the aim point.
        Host.as("Spellcaster", "tp 10600.5 64 0.5 0 30", "hold abyssal_chains 20 1");
        // The trailing 1 on the cast above selects mode 1. The wither starts this cast at the 138
        // left by the storm.
        w = Host.as("Spellcaster", "status SpellTarget");
        assertEquals(138 - 15, hp(w));
        assertTrue(w.contains("[minecraft:slowness x 3") && w.contains("[minecraft:weakness x 2"), w);
    }

    @Test
    void nothingIsCastWithoutCastTimeMpLandingOrCaster() {
        caster("Spellcaster2", 10800);
        Host.as("Spellcaster2", "spawn wither 10800.5 64 5 SpellTarget2");
        // A hold of 10 ticks ends before the cast time of 18, so the wither keeps its full 300.
        Host.as("Spellcaster2", "hold astral_starfall 10", "tick 45");
        assertEquals(300.0, hp(Host.as("Spellcaster2", "status SpellTarget2")), "released before the cast time of 18");
        Host.as("Spellcaster2", "mp 200", "hold astral_starfall 20", "tick 45");
        assertEquals(300.0, hp(Host.as("Spellcaster2", "status SpellTarget2")), "300 MP needed");
        // MP still reads 200 after the refusal, so a cast refused for MP spends none.
        assertTrue(Host.as("Spellcaster2", "status").contains(" mp 200/"));
        // Looking straight up there is no floor along the look: refused, and no cooldown is kept.
        Host.as("Spellcaster2", "mp 500000");
        assertTrue(Host.as("Spellcaster2", "look 0 -90", "hold crimson_rift 15").contains("[chat Spellcaster2] [Priteto] RIFT: No safe teleport destination found"));
        // Right after the refusal a level look casts the rift at once, which shows the refused
        // cast left no cooldown behind.
        Host.as("Spellcaster2", "look 0 0", "hold crimson_rift 15");
        assertTrue(Host.as("Spellcaster2", "status").contains("at 10800.5 64.0 12.5"));
        // Pulses of a caster who logged out are dropped.
        Host.as("Spellcaster2", "tp 10800.5 64 0.5 0 30", "hold astral_starfall 20", "logout Spellcaster2", "tick 45", "login Spellcaster2", "tp 10800.5 64 0.5");
        // The caster logs out mid-cast and logs back in 45 ticks later. The wither still has 300,
        // so no pulse landed while the caster was gone.
        assertEquals(300.0, hp(Host.as("Spellcaster2", "status SpellTarget2")));
    }
}
