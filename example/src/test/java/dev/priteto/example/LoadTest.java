/*
 * J1: the host loads the mod; every registry entry exists and the four settings files are written
 * with their defaults.
 */
package dev.priteto.example;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoadTest {
    /**
     * Every lookup below goes through the mod's own "pandenomiumskills" namespace, so each check
     * finds only this mod's entries.
     */
    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", path); }

    @Test
    void j01LoadsEveryRegistryAndWritesTheDefaults() throws Exception {
        // One tick as Dev runs first, so the registry and file checks below see a host that has
        // already loaded the mod.
        Host.as("Dev", "tick");
        assertNotNull(SkillAPI.getSkillRegistry().get(id("astran")));
        assertNotNull(SkillAPI.getSkillRegistry().get(id("player_summoning")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("dragon_sword_reid")));
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("rune_vault")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("apocalypse_knight")));
        // Each file must hold more than two bytes, so a bare "{}" or "[]" does not pass as written
        // defaults. The file name is passed as the failure label.
        for (String name : new String[]{"skill-balance", "classes", "mob-skills", "legends"})
            assertTrue(Files.size(Host.DIR.resolve("config/priteto-" + name + ".json")) > 2, name);
    }
}
