/*
 * Turns any effect id the skills pass into the one canonical id the presentation layer keys on:
 * the mod namespace is dropped, the id is lower-cased, and the legacy spell names and short
 * aliases map to their full effect ids, the same aliases SignatureArts accepts. Unknown ids come
 * back otherwise unchanged, and null becomes the empty string, so the result is never null.
 */
package dev.priteto.core;

import java.util.Locale;

public final class SkillPresentationCatalog {
    private SkillPresentationCatalog() {}

    public static String canonicalEffectId(String id) {
        if (id == null) return "";
        String s = id.toLowerCase(Locale.ROOT);
        if (s.startsWith("pandenomiumskills:")) s = s.substring("pandenomiumskills:".length());
        return switch (s) {
            case "storm" -> "storm_judgment"; case "chains" -> "abyssal_chains"; case "rift" -> "crimson_rift";
            case "sanctuary" -> "crystal_sanctuary"; case "renewal" -> "renewal_rain"; case "starfall" -> "astral_starfall";
            case "reid", "reid_wave" -> "reid_slash"; case "reid_impact", "reid_finisher" -> "reid_impact";
            case "summon", "summoning", "arrival" -> "player_summoning";
            default -> s;
        };
    }
}
