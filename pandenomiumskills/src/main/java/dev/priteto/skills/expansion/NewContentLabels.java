/*
 * Gives the display name of an art's secondary variant. It covers the new arts, the existing style
 * ids they map onto, other skill and ultimate ids, and a set of uppercase names. Matching is exact
 * and case-sensitive. Null or unmatched ids get the generic label.
 */
package dev.priteto.skills.expansion;

public final class NewContentLabels {
    private NewContentLabels() {
    }

    public static String secondary(String id) {
        // Guarded first because switching on a null String would throw NullPointerException.
        if (id == null) {
            return "Secondary Art";
        }

        return switch (id) {
            case "abyss_halo" -> "Expulsion";
            case "astral_lexicon" -> "Grand Page";
            case "chrono_brand" -> "Stasis Tick";
            case "seraph_verdict" -> "Ascension Gate";
            case "tempest_dominion" -> "Kingbolt";
            case "aether_bloom" -> "Sanctuary Drift";
            // Shares its label with solar_lance, the style this art is rewritten to.
            case "solar_scripture" -> "Corona Burst";
            case "nether_choir" -> "Choir Cage";
            case "starfall_manuscript" -> "Nova Seal";
            case "void_tempo" -> "Null Tick";

            case "solar_lance" -> "Corona Burst";
            case "gravity_well" -> "Event Horizon";
            case "frostglass_bloom" -> "Winter Shards";
            case "eclipse_mantle" -> "Nightfall Ward";
            case "verdant_bloom" -> "Thorn Reprisal";
            case "prism_cascade" -> "Refraction Ray";

            case "skill_storm_regent" -> "Cataclysm";
            case "skill_abyssal_formula" -> "Collapse Theorem";
            case "skill_scarlet_dominion" -> "Breakline";
            case "skill_runic_genesis" -> "Genesis Array";
            case "skill_astral_monarch" -> "Supernova";

            case "skill_sunbreak" -> "Dawn Judgment";
            case "skill_void_sovereign" -> "Throne";
            case "skill_heavens_archive" -> "Release";
            case "skill_clockwork_fate" -> "Rewind Scar";
            case "skill_crown_of_ruin" -> "Annihilate";
            case "skill_celestial_throne" -> "Lance Decree";
            case "skill_gravity_loom" -> "Orbit Crush";
            case "skill_echo_blade" -> "Parry Chorus";
            case "skill_iron_choir" -> "Lance Formation";
            case "skill_verdant_oath" -> "Guardian Bloom";
            case "skill_mirror_step" -> "Mirror Barrage";

            case "ultimate_ares" -> "War Banner";
            case "ultimate_artemis" -> "Predator Mark";
            case "ultimate_ragnarok" -> "Ruin Pulse";
            case "ultimate_kusanagi" -> "Sky Splitter";

            // Uppercase keys match only uppercase input; "rift" falls through to the default.
            case "RIFT" -> "Rift Collapse";
            case "STARFALL" -> "Comet Spear";
            case "CHAINS" -> "Abyssal Snare";
            case "STORM" -> "Arc Storm";
            case "SANCTUARY" -> "Aegis Surge";
            case "RENEWAL" -> "Lifebloom Spiral";
            default -> "Secondary Art";
        };
    }
}
