/*
 * Rewrites twenty new art ids into existing style ids, so primary and secondary casts both reuse
 * an existing art's behaviour, and starts the new art's opening effect along the way. rewrite()
 * returns the id unchanged for unlisted ids or non-player owners. Otherwise it reads the owner's
 * level, look angle and a target point reflectively and calls HighVfx.begin before returning the
 * style. An effect failure is only logged, and the style is still returned.
 */
package dev.priteto.skills.expansion;

import java.lang.reflect.Method;
import java.util.Map;

public final class NewContentDispatch {
    private NewContentDispatch() {
    }

    /**
     * Several new arts share one style, so they inherit that style's behaviour; Map.ofEntries
     * makes the table immutable and rejects a duplicate key when the class loads.
     */
    private static final Map<String, String> STYLES = Map.ofEntries(
            Map.entry("abyss_halo", "gravity_well"),
            Map.entry("astral_lexicon", "prism_cascade"),
            Map.entry("chrono_brand", "frostglass_bloom"),
            Map.entry("seraph_verdict", "solar_lance"),
            Map.entry("tempest_dominion", "prism_cascade"),
            Map.entry("aether_bloom", "verdant_bloom"),
            Map.entry("solar_scripture", "solar_lance"),
            Map.entry("nether_choir", "gravity_well"),
            Map.entry("starfall_manuscript", "prism_cascade"),
            Map.entry("void_tempo", "frostglass_bloom"),

            Map.entry("skill_void_sovereign", "skill_gravity_loom"),
            Map.entry("skill_heavens_archive", "prism_cascade"),
            Map.entry("skill_clockwork_fate", "frostglass_bloom"),
            Map.entry("skill_crown_of_ruin", "skill_sunbreak"),
            Map.entry("skill_celestial_throne", "skill_verdant_oath"),
            Map.entry("skill_storm_regent", "prism_cascade"),
            Map.entry("skill_abyssal_formula", "skill_gravity_loom"),
            Map.entry("skill_scarlet_dominion", "skill_sunbreak"),
            Map.entry("skill_runic_genesis", "skill_iron_choir"),
            Map.entry("skill_astral_monarch", "prism_cascade"));

    /**
     * mapPrimary and mapSecondary both go through rewrite, so both variants of a new art map to
     * the same style.
     */
    public static String mapPrimary(Object owner, String id) {
        return rewrite(owner, id);
    }

    public static String mapSecondary(Object owner, String id) {
        return rewrite(owner, id);
    }

    private static String rewrite(Object owner, String id) {
        String style = STYLES.get(id);
        if (style == null) {
            return id;
        }

        try {
            Class<?> playerClass = Class.forName("net.minecraft.server.level.ServerPlayer");
            // A null or non-player owner falls back to the raw id, so no effect starts and no
            // rewrite happens.
            if (owner == null || !playerClass.isInstance(owner)) {
                return id;
            }

            Object world = owner.getClass().getMethod("serverLevel").invoke(owner);
            Object look = owner.getClass().getMethod("getLookAngle").invoke(owner);
            Object point;
            // The support arts start at the owner's feet; others use a 25-block pick along the
            // look direction with fluids ignored.
            if (id.equals("aether_bloom") || id.equals("skill_celestial_throne")) {
                point = owner.getClass().getMethod("position").invoke(owner);
            } else {
                Object hit = owner.getClass().getMethod("pick", double.class, float.class, boolean.class)
                        .invoke(owner, 25.0, 0.0f, false);
                point = hit.getClass().getMethod("getLocation").invoke(hit);
            }

            Class<?> vfx = Class.forName("dev.priteto.skills.vfx.HighVfx");
            Method begin = vfx.getMethod("begin", Object.class, Object.class, String.class, Object.class);
            begin.invoke(null, world, point, id, look);
        } catch (ReflectiveOperationException | LinkageError ex) {
            System.err.println("[Priteto] New art VFX warning: " + id + ": " + ex);
        }

        // Reached both after a started effect and after a logged reflective failure.
        return style;
    }
}
