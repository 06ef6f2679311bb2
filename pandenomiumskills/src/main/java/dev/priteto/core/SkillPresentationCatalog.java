/*
 * Turns any effect id the skills pass into the one canonical id the presentation layer keys on:
 * the mod namespace is dropped, the id is lower-cased, and the legacy spell names and short
 * aliases map to their full effect ids through SignatureArts' alias table. Unknown ids come
 * back otherwise unchanged, and null becomes the empty string, so the result is never null.
 */
package dev.priteto.core;

import dev.priteto.skills.vfx.SignatureArts;

import java.util.Locale;

public final class SkillPresentationCatalog {
    private SkillPresentationCatalog() {}

    public static String canonicalEffectId(String id) {
        if (id == null) return "";
        String s = id.toLowerCase(Locale.ROOT);
        if (s.startsWith("pandenomiumskills:")) s = s.substring("pandenomiumskills:".length());
        return SignatureArts.alias(s);
    }
}
