/*
 * Fills NEW_SKILLS with 16 ExpansionMagic spells and 16 ExpansionUniqueSkill entries, each
 * registered through SkillRegistry.SKILLS under the pandenomiumskills namespace. It then
 * subscribes the command builder and the tick handler on the NeoForge event bus. Each map key is
 * at once the resource path, the command literal and the id handed to the skill constructor. The
 * guard at the top of init makes repeat calls return without registering anything again.
 */
package dev.priteto.skills.expansion;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Registers the expansion magic and unique skills and hooks up the grant
 * command ({@link ExpansionCommands}) and the tick dispatcher ({@link ExpansionEvents}).
 */
public final class ExpansionRegistry {
    /**
     * Maps each key to its registry supplier. LinkedHashMap keeps insertion order, which fixes the
     * order of the command literals and of the grants done by "all".
     */
    public static final Map<String, RegistrySupplier<? extends ManasSkill>> NEW_SKILLS = new LinkedHashMap<>();

    private ExpansionRegistry() {}

    /**
     * The registry receives the supplier, not an instance. The key must be a valid resource path,
     * and a repeated key would overwrite its map entry.
     */
    private static void put(String key, Supplier<? extends ManasSkill> ability) {
        NEW_SKILLS.put(key, SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", key), ability));
    }

    public static void init() {
        // A non-empty map means init already ran; returning early keeps both the registry entries
        // and the event listeners from being added twice.
        if (!NEW_SKILLS.isEmpty()) return;

        // Casting magic.
        put("solar_lance", () -> new ExpansionMagic("solar_lance", AspectualMagic.AspectualType.FIRE, 225));
        put("gravity_well", () -> new ExpansionMagic("gravity_well", AspectualMagic.AspectualType.GRAVITY, 250));
        put("frostglass_bloom", () -> new ExpansionMagic("frostglass_bloom", AspectualMagic.AspectualType.ICE, 195));
        put("eclipse_mantle", () -> new ExpansionMagic("eclipse_mantle", AspectualMagic.AspectualType.BARRIER, 215));
        put("verdant_bloom", () -> new ExpansionMagic("verdant_bloom", AspectualMagic.AspectualType.RECOVERY, 205));
        put("prism_cascade", () -> new ExpansionMagic("prism_cascade", AspectualMagic.AspectualType.MISC, 245));
        put("abyss_halo", () -> new ExpansionMagic("abyss_halo", AspectualMagic.AspectualType.GRAVITY, 310));
        put("astral_lexicon", () -> new ExpansionMagic("astral_lexicon", AspectualMagic.AspectualType.MISC, 295));
        put("chrono_brand", () -> new ExpansionMagic("chrono_brand", AspectualMagic.AspectualType.SPACE, 300));
        put("seraph_verdict", () -> new ExpansionMagic("seraph_verdict", AspectualMagic.AspectualType.MISC, 340));
        put("tempest_dominion", () -> new ExpansionMagic("tempest_dominion", AspectualMagic.AspectualType.LIGHTNING, 345));
        put("aether_bloom", () -> new ExpansionMagic("aether_bloom", AspectualMagic.AspectualType.RECOVERY, 280));
        put("solar_scripture", () -> new ExpansionMagic("solar_scripture", AspectualMagic.AspectualType.FIRE, 335));
        put("nether_choir", () -> new ExpansionMagic("nether_choir", AspectualMagic.AspectualType.FIRE, 320));
        put("starfall_manuscript", () -> new ExpansionMagic("starfall_manuscript", AspectualMagic.AspectualType.MISC, 360));
        put("void_tempo", () -> new ExpansionMagic("void_tempo", AspectualMagic.AspectualType.SPACE, 255));

        // Unique skills.
        put("skill_sunbreak", () -> new ExpansionUniqueSkill("skill_sunbreak"));
        put("skill_gravity_loom", () -> new ExpansionUniqueSkill("skill_gravity_loom"));
        put("skill_echo_blade", () -> new ExpansionUniqueSkill("skill_echo_blade"));
        put("skill_iron_choir", () -> new ExpansionUniqueSkill("skill_iron_choir"));
        put("skill_verdant_oath", () -> new ExpansionUniqueSkill("skill_verdant_oath"));
        put("skill_mirror_step", () -> new ExpansionUniqueSkill("skill_mirror_step"));
        put("skill_void_sovereign", () -> new ExpansionUniqueSkill("skill_void_sovereign"));
        put("skill_heavens_archive", () -> new ExpansionUniqueSkill("skill_heavens_archive"));
        put("skill_clockwork_fate", () -> new ExpansionUniqueSkill("skill_clockwork_fate"));
        put("skill_crown_of_ruin", () -> new ExpansionUniqueSkill("skill_crown_of_ruin"));
        put("skill_celestial_throne", () -> new ExpansionUniqueSkill("skill_celestial_throne"));
        put("skill_storm_regent", () -> new ExpansionUniqueSkill("skill_storm_regent"));
        put("skill_abyssal_formula", () -> new ExpansionUniqueSkill("skill_abyssal_formula"));
        put("skill_scarlet_dominion", () -> new ExpansionUniqueSkill("skill_scarlet_dominion"));
        put("skill_runic_genesis", () -> new ExpansionUniqueSkill("skill_runic_genesis"));
        put("skill_astral_monarch", () -> new ExpansionUniqueSkill("skill_astral_monarch"));

        // The listeners are added only after the map is full, so the command tree built in
        // ExpansionCommands.register sees every key.
        NeoForge.EVENT_BUS.addListener(ExpansionCommands::register);
        NeoForge.EVENT_BUS.addListener(ExpansionEvents::tick);
    }
}
