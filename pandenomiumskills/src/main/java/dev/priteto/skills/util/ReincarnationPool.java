/*
 * Merges this mod's skill ids into Tensura's reincarnation config lists by reflection. It finds
 * the ReincarnationConfig instance through ManasCore's ConfigRegistry and rewrites both the
 * startingSkills and secondSkills lists. install is synchronized and sets done only after both
 * lists are rewritten, so every call retries until then. A reflective or linkage failure is
 * reported only the first time.
 */
package dev.priteto.skills.util;

import dev.priteto.core.GrandArts;
import dev.priteto.skills.expansion7.Expansion7Catalog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Adds the Priteto Skills identifiers, the expansion Unique Skills and the
 * non-magic Grand Arts to Tensura's reincarnation skill lists.
 */
public final class ReincarnationPool {
    /**
     * Once true, install returns immediately; it is never reset.
     */
    private static boolean done;
    private static boolean warned;

    private ReincarnationPool() {}

    private static final String[] IDS = {
            "skill_sunbreak", "skill_gravity_loom", "skill_echo_blade", "skill_iron_choir",
            "skill_verdant_oath", "skill_mirror_step", "skill_void_sovereign", "skill_heavens_archive",
            "skill_clockwork_fate", "skill_crown_of_ruin", "skill_celestial_throne",
            "skill_storm_regent", "skill_abyssal_formula", "skill_scarlet_dominion",
            "skill_runic_genesis", "skill_astral_monarch"
    };

    public static synchronized void install() {
        if (done) return;
        try {
            Class<?> registry = Class.forName("io.github.manasmods.manascore.config.ConfigRegistry");
            Class<?> reinc = Class.forName("io.github.manasmods.tensura.config.ReincarnationConfig");
            Object config = registry.getMethod("getConfig", Class.class).invoke(null, reinc);
            // A null config or Skills value returns without setting done, so a later tick tries
            // again.
            if (config == null) return; // Try again after the registry is fully available.
            Object skills = reinc.getField("Skills").get(config);
            if (skills == null) return;
            for (String fieldName : new String[]{"startingSkills", "secondSkills"}) {
                Field field = skills.getClass().getField(fieldName);
                List<String> previous = (List<String>) field.get(skills);
                // A LinkedHashSet keeps the existing entries first and drops duplicates. For
                // example, if the first list was rewritten and the second field lookup then threw,
                // the retry does not add the first list's ids twice.
                LinkedHashSet<String> all = new LinkedHashSet<>();
                if (previous != null) all.addAll(previous);
                for (String id : IDS) all.add("pandenomiumskills:" + id);
                // Only expansion specs of kind UNIQUE are added, under the same namespace prefix.
                for (Expansion7Catalog.Spec spec : Expansion7Catalog.all()) {
                    if (spec.kind() == Expansion7Catalog.Kind.UNIQUE) all.add("pandenomiumskills:" + spec.id());
                }
                // Grand Arts with the magic flag set are left out.
                for (GrandArts.Art art : GrandArts.Art.values()) {
                    if (!art.magic) all.add("pandenomiumskills:" + art.id());
                }
                // The field gets a new list, so the previous list object is never modified.
                field.set(skills, new ArrayList<>(all));
            }
            done = true;
            System.out.println("[Priteto] Updated original Unique Skill reincarnation selection lists, including five Grand Arts");
        } catch (ReflectiveOperationException | LinkageError ex) {
            // Only the first failure is printed; later retries that fail stay silent.
            if (!warned) {
                warned = true;
                System.err.println("[Priteto] Reincarnation pool integration pending: " + ex);
            }
        }
    }
}
