/*
 * Translates a skill identifier into the name shown for that skill's signature art, using one
 * case-insensitive string switch with no state.
 */
package dev.priteto.skills.vfx;

import java.util.Locale;

public final class SkillArtNames {
    private SkillArtNames() {}

    /**
     * Never returns null: a null id becomes the empty string, which matches no case and falls
     * through to the default label.
     */
    public static String primary(String skillId) {
        // Lowering with Locale.ROOT keeps matching independent of the server's default locale; for
        // example "SKILL_SUNBREAK" becomes "skill_sunbreak" and yields "Dawn Cleave".
        return switch (skillId == null ? "" : skillId.toLowerCase(Locale.ROOT)) {
            // Every case label must be lowercase, because the switch input is always lowered
            // first.
            case "skill_void_sovereign" -> "Core";
            case "skill_heavens_archive" -> "Record";
            case "skill_clockwork_fate" -> "Advance";
            case "skill_crown_of_ruin" -> "Edict";
            case "skill_celestial_throne" -> "Radiant Guard";
            case "skill_storm_regent" -> "Regalia";
            case "skill_abyssal_formula" -> "Equation";
            case "skill_scarlet_dominion" -> "Manifest";
            case "skill_runic_genesis" -> "Construct";
            case "skill_astral_monarch" -> "Orbit";
            case "skill_sunbreak" -> "Dawn Cleave";
            case "skill_gravity_loom" -> "Gravitic Threads";
            case "skill_echo_blade" -> "Echo Slash";
            case "skill_iron_choir" -> "Iron Hymn";
            case "skill_verdant_oath" -> "Verdant Covenant";
            case "skill_mirror_step" -> "Mirror Traverse";
            case "ultimate_ragnarok" -> "Ruin Aspect";
            case "ultimate_artemis" -> "Deadeye";
            case "ultimate_ares" -> "Conquest Aspect";
            case "ultimate_kusanagi" -> "Severance Aspect";
            case "solar_lance" -> "Helios Piercer";
            case "gravity_well" -> "Singularity Draw";
            case "frostglass_bloom" -> "Frostglass Garden";
            case "eclipse_mantle" -> "Umbra Shroud";
            case "verdant_bloom" -> "Wildgrowth";
            case "prism_cascade" -> "Spectrum Array";
            case "abyss_halo" -> "Collapse Core";
            case "astral_lexicon" -> "Script Shot";
            case "chrono_brand" -> "Delay Mark";
            case "seraph_verdict" -> "Judgement Spear";
            case "tempest_dominion" -> "Stormfall";
            case "aether_bloom" -> "Bloom Heal";
            case "solar_scripture" -> "Sun Glyph";
            case "nether_choir" -> "Dirge Pulse";
            case "starfall_manuscript" -> "Star Rain";
            case "void_tempo" -> "Phase Crash";
            // Each of these arms accepts both a short and a long form of the id, so "chains" and
            // "abyssal_chains" both give "Abyssal Dominion".
            case "chains", "abyssal_chains" -> "Abyssal Dominion";
            case "starfall", "astral_starfall" -> "Celestial Descent";
            case "rift", "crimson_rift" -> "Crimson Traverse";
            case "sanctuary", "crystal_sanctuary" -> "Crystal Aegis";
            case "renewal", "renewal_rain" -> "Renewal Blessing";
            case "storm", "storm_judgment" -> "Storm Tribunal";
            // Any id not listed above gets this label, so a new skill still shows a name before it
            // has an entry here.
            default -> "Signature Art";
        };
    }
}
