/*
 * J17: a special moon rolls on the first check of a night, is announced to overworld players, reaches
 * the client (the moon texture swap CelestialMoonMixin asks for, the dust), strengthens the lunar lance
 * and clears at dawn; and the night roll's rules.
 */
package dev.priteto.example;

import dev.priteto.skills.celestial.CelestialClient;
import dev.priteto.skills.celestial.CelestialEvents;
import dev.priteto.skills.classes.ClassService;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.HostileMob;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MoonTest {
    private static final ResourceLocation PHASES = ResourceLocation.withDefaultNamespace("textures/environment/moon_phases.png");

    @Test
    void j17ASpecialMoonRisesShowsAndStrengthensTheLunarLance() {
        ServerPlayer p = ClassKit.at("Luna", 32000);
        Host.as("Luna", "ep 1000000", "mp 500000");
        ClassKit.choose(p, "lunar_0");
        CelestialEvents.State state = CelestialEvents.state(p.server.overworld());
        String rise = "";
        long day = 5000;
        for (; day < 5100 && !rise.contains("Moon rises"); day++) rise = Host.as("Luna", "time " + (day * 24000 + 13000), "tick 20");
        int kind = state.kind;
        assertTrue(kind > 0, rise);
        String name = CelestialEvents.NAMES[kind];
        assertTrue(rise.contains("[chat Luna] A " + name + " rises. Magic shimmers beneath the night sky."), rise);
        assertEquals(kind, CelestialClient.active());
        assertEquals("pandenomiumskills:textures/environment/" + name.split(" ")[0].toLowerCase() + "_moon.png", CelestialClient.moon(PHASES).toString());
        ResourceLocation sun = ResourceLocation.withDefaultNamespace("textures/environment/sun.png");
        assertEquals(sun, CelestialClient.moon(sun));
        String later = Host.as("Luna", "verbose on", "tick 40", "verbose off");
        assertFalse(later.contains("Moon rises"), later);                       // one roll a night
        assertTrue(later.contains("minecraft:dust"), later);
        HostileMob target = ClassKit.spawn(p, EntityType.ZOMBIE, 0, 8, 1000);
        Host.as("Luna", "press class_lunar_0 0");
        assertEquals(974, target.getHealth(), 1e-3);                              // 20 x 1.3

        Host.as("Luna", "time " + ((day - 1) * 24000 + 23500), "tick 20");
        assertEquals(0, state.kind);
        assertEquals(0, CelestialClient.active());
        assertEquals(PHASES, CelestialClient.moon(PHASES));
        Host.as("Luna", "tick 40", "press class_lunar_0 0");
        assertEquals(954, target.getHealth(), 1e-3);
        ClassService.reset(p);
    }

    @Test
    void theNightRollRules() {
        CelestialEvents.State s = new CelestialEvents.State();
        assertFalse(s.advance(1000, r -> 0));                                     // day, nothing to clear
        assertTrue(s.advance(13_000, r -> 0));                                    // one in four: 1 + roll of 3
        assertEquals(1, s.kind);
        assertEquals(1, s.visible(20_000));
        assertFalse(s.advance(22_980, r -> 2));                                   // no second roll that night
        assertEquals(0, s.visible(37_000));                                       // the next night shows nothing of it
        assertTrue(s.advance(23_000, r -> 0));                                    // dawn clears it once
        assertEquals(0, s.kind);
        assertFalse(s.advance(23_020, r -> 0));
        assertTrue(s.advance(37_000, r -> r == 4 ? 1 : 0));                       // an ordinary night is still recorded
        assertEquals(0, s.kind);
        assertFalse(s.advance(37_020, r -> 0));
        assertTrue(s.advance(61_000, r -> r == 3 ? 2 : 0));
        assertEquals(3, s.kind);
        CompoundTag saved = s.save(new CompoundTag(), null);
        saved.putInt("kind", 9);
        CelestialEvents.State loaded = CelestialEvents.State.load(saved, null);
        assertEquals(3, loaded.kind);
        assertEquals(2, loaded.lastNight);
        assertEquals(3, loaded.visible(61_000 + 5_000));
        assertTrue(loaded.advance(37_000, r -> 0));                               // a clock set back rolls that night
        assertEquals(1, loaded.visible(37_000));
    }
}
