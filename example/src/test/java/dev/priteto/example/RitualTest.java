/*
 * J25: the solar and confluence rituals. The ritual menu opens from the skill and from
 * /panderitual, its BEGIN button starts the channel and at age 64 the beam fires along the aim;
 * refusals cost nothing, moving away or /panderitual cancel ends a channel, and confluence takes
 * capped shares from consenting, sneaking donors. Menus reach only the host's client player, so Dev
 * casts; the other players are donors and bystanders. Ground: x 40000-40300.
 */
package dev.priteto.example;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RitualTest {
    /**
     * The menu tests drive this server player, the one the client's Minecraft instance reports,
     * which stands for Dev.
     */
    static ServerPlayer dev() { return Minecraft.getInstance().serverPlayer(); }

    /**
     * Scans every entity in Dev's level for a living one with this custom name. A null result
     * means the entity is gone, which the beam checks read as a kill.
     */
    static LivingEntity named(String name) {
        for (Entity e : dev().serverLevel().getAllEntities())
            if (e instanceof LivingEntity l && e.hasCustomName() && e.getCustomName().getString().equals(name)) return l;
        return null;
    }

    /**
     * The quoted pattern matches the text literally. The -1 limit keeps trailing empty strings, so
     * a match at the very end still counts: splitting "aXbX" on "X" gives three parts and a count
     * of 2.
     */
    static int count(String text, String part) { return text.split(java.util.regex.Pattern.quote(part), -1).length - 1; }

    @BeforeEach
    void freshDev() {
        // Any channel is cancelled and menus are closed before the rest of the reset, so no
        // earlier ritual can fire during the next test.
        Host.as("Dev", "/panderitual cancel", "close", "sneak off", "gamemode survival", "/panderitual learn", "weather clear", "time day");
        // The stored next-use times are removed so each test can begin a ritual at once.
        dev().getPersistentData().remove("priteto_ritual_next_solar");
        dev().getPersistentData().remove("priteto_ritual_next_confluence");
    }

    @Test
    void j25SolarMenuOpensFromSkillAndCommandAndBeginFiresTheBeamAtAge64() {
        String menus = Host.as("Dev", "tp 40000.5 64 0.5 -90 0", "ep 2000", "mp 1000",
            "hold solar_invocation 12", "screen", "close", "/panderitual solar", "screen");
        // Two menu openings are expected: one from holding the skill and one from the command.
        assertEquals(2, count(menus, "screen: SOLAR INVOCATION (CoreGuiScreen)"), menus);
        // Dev faces +x (yaw -90), and the stone block stands 12 blocks ahead. Sixty-three ticks
        // after BEGIN the channel is one tick short of age 64.
        String channel = Host.as("Dev", "setblock 40012 66 0 stone", "button BEGIN RITUAL", "screen", "tick 63");
        // 3.2 seconds is 64 ticks at 20 a second.
        assertTrue(channel.contains("Channeling for 3.2 seconds."), channel);
        assertFalse(channel.contains("released"), channel);
        // In front of the wall, behind it and behind the caster.
        String fired = Host.as("Dev", "spawn zombie 40006.5 64 0.5 FrontZombie", "spawn zombie 40020.5 64 0.5 WalledZombie",
            "spawn zombie 39992.5 64 0.5 BehindZombie", "tick", "status");
        // The single extra tick reaches age 64 and releases the beam.
        assertTrue(fired.contains("[chat Dev] Solar Invocation released."), fired);
        // 1,000 MP minus the 400 the ritual costs leaves 600.
        assertTrue(fired.contains("mp 600/1000"), fired);
        assertNull(named("FrontZombie"));
        // The zombie past the wall and the one behind the caster both keep their full 20 health.
        assertEquals(20, named("WalledZombie").getHealth());
        assertEquals(20, named("BehindZombie").getHealth());
        // The wall is removed so later rituals on this ground have a clear line.
        Host.as("Dev", "setblock 40012 66 0 air");
        // 64 enemies nearer the caster but off a diagonal beam do not use up its 64 targets.
        dev().getPersistentData().remove("priteto_ritual_next_solar");
        // Yaw -45 aims the beam along the +x/+z diagonal.
        Host.as("Dev", "tp 40000.5 64 100.5 -45 0", "mp 1000", "/panderitual solar", "button BEGIN RITUAL", "tick 63");
        // The 64 zombies stand 10 blocks along plain +x, nearer the caster than the target but off
        // the diagonal.
        Host.as("Dev", Collections.nCopies(64, "spawn zombie 40010.5 64 100.5").toArray(String[]::new));
        Host.as("Dev", "spawn zombie 40014.5 64 114.5 BeamZombie", "tick");
        // The zombie 14 blocks out on both axes lies on the diagonal and is killed, so the 64
        // off-beam zombies did not fill the target limit.
        assertNull(named("BeamZombie"));
    }

    @Test
    void refusalsCostNothingAndMovingOrCancelEndsTheChannel() {
        // Novice has never learned the ritual, so the command refuses before any menu opens.
        assertTrue(Host.as("Novice", "tp 40100 64 30", "/panderitual solar").contains("[chat Novice] Learn this ritual first."));
        // Four BEGIN presses are refused in turn: at night, in rain, with 300 MP against the 400
        // needed, and looking straight down.
        String refused = Host.as("Dev", "tp 40100.5 64 0.5 -90 0", "ep 2000", "mp 1000", "/panderitual solar",
            "time night", "button BEGIN RITUAL", "screen", "time day", "weather rain", "button BEGIN RITUAL", "screen", "weather clear",
            "mp 300", "button BEGIN RITUAL", "screen", "mp 1000", "look -90 -90", "button BEGIN RITUAL", "screen", "look -90 0", "status");
        assertEquals(2, count(refused, "Solar Invocation needs clear daytime sky above you."), refused);
        assertTrue(refused.contains("You need 400 magicules."), refused);
        assertTrue(refused.contains("Look toward the horizon to aim the ritual."), refused);
        // After all four refusals the MP is still full.
        assertTrue(refused.contains("mp 1000/1000"), refused);
        // A second BEGIN while channeling is refused. A move of 5 blocks interrupts the channel,
        // and the next BEGIN meets the cooldown that the spent 400 MP left.
        String channel = Host.as("Dev", "button BEGIN RITUAL", "button BEGIN RITUAL", "screen", "tp 40105.5 64 0.5", "tick",
            "button BEGIN RITUAL", "screen", "status");
        assertTrue(channel.contains("A ritual is already channeling."), channel);
        assertTrue(channel.contains("[chat Dev] Ritual interrupted; its spent energy dissipates."), channel);
        assertTrue(channel.contains("Ritual cooldown is still active."), channel);
        assertTrue(channel.contains("mp 600/1000"), channel);
        // The second cancel has no channel left to end, so only one cancel message appears. The 70
        // ticks run past age 64, yet no release follows.
        String cancelled = Host.as("Dev", "/panderitual confluence", "button BEGIN RITUAL", "/panderitual cancel", "/panderitual cancel", "tick 70");
        assertEquals(1, count(cancelled, "[chat Dev] Ritual cancelled."), cancelled);
        assertFalse(cancelled.contains("released"), cancelled);
    }

    @Test
    void confluenceTakesCappedSharesFromConsentingSneakingDonorsOnly() {
        // Donor and PoorDonor stand within a few blocks of the caster. Refuser turns consent back
        // off, and FarDonor stands about 35 blocks away, so only the first two give.
        Host.as("Donor", "tp 40203 64 3", "ep 10000", "mp 5000", "/panderitual contribute on", "sneak on");
        Host.as("PoorDonor", "tp 40203 64 -3", "ep 2000", "mp 1000", "/panderitual contribute on", "sneak on");
        Host.as("Refuser", "tp 40200 64 6", "ep 10000", "mp 5000", "/panderitual contribute on", "/panderitual contribute off", "sneak on");
        Host.as("FarDonor", "tp 40230 64 20", "ep 10000", "mp 5000", "/panderitual contribute on", "sneak on");
        String out = Host.as("Dev", "tp 40200.5 64 0.5 -90 0", "ep 2000", "mp 1000", "/panderitual confluence", "button BEGIN RITUAL", "tick 64");
        assertEquals(6, count(out, "[bar Donor] Contributed 50 magicules to Dev"), out);
        // PoorDonor's 10% of its starting 1,000 is 100, which is two shares of 50.
        assertEquals(2, count(out, "[bar PoorDonor] Contributed 50 magicules to Dev"), out);
        // Six shares of 50 plus two make 300 + 100 = 400.
        assertTrue(out.contains("[chat Dev] Confluence released with 400 contributed magicules."), out);
        assertFalse(out.contains("Refuser") || out.contains("FarDonor"), out);
        // The MP taken matches the shares counted above: 5,000 - 300 and 1,000 - 100.
        assertTrue(Host.as("Donor", "sneak off", "status").contains("mp 4700/5000"));
        assertTrue(Host.as("PoorDonor", "sneak off", "status").contains("mp 900/1000"));
        // The refusing and the distant donor keep their full 5,000.
        assertTrue(Host.as("Refuser", "sneak off", "status").contains("mp 5000/5000"));
        assertTrue(Host.as("FarDonor", "sneak off", "status").contains("mp 5000/5000"));
    }
}
