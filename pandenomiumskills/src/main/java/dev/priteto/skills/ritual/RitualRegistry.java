/*
 * Registers both RitualMagic variants. Its init subscribes the RitualService tick, command, server
 * start/stop and logout handlers to the game event bus and registers the service's menus. Every
 * call to init adds the listeners again, so calling it twice runs each handler twice.
 */
package dev.priteto.skills.ritual;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.NeoForge;

public final class RitualRegistry {
    /**
     * SOLAR is built with true and CONFLUENCE with false, matching the two icon names in
     * RitualMagic.
     */
    public static final RegistrySupplier<RitualMagic> SOLAR = SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "solar_invocation"), () -> new RitualMagic(true));
    public static final RegistrySupplier<RitualMagic> CONFLUENCE = SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "magicule_confluence"), () -> new RitualMagic(false));
    private RitualRegistry() {}
    public static void init() { NeoForge.EVENT_BUS.addListener(RitualService::tick); NeoForge.EVENT_BUS.addListener(RitualService::commands); NeoForge.EVENT_BUS.addListener(RitualService::started); NeoForge.EVENT_BUS.addListener(RitualService::stopped); NeoForge.EVENT_BUS.addListener(RitualService::logout); RitualService.registerMenus(); }
}
