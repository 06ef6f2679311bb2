/*
 * Tells whether an art is one of the elemental magics among the older expansion magics of
 * ExpansionRegistry (FIRE solar_lance, GRAVITY gravity_well, ICE frostglass_bloom). Their beats
 * all land on the cast point or along the cast line, so the cue's timeline plays each hit itself
 * and the server sends no separate per-hit impact.
 */
package dev.priteto.core;

import java.util.Set;

public final class ElementalTimeline {
    private ElementalTimeline() {}

    private static final Set<String> ARTS = Set.of("solar_lance", "gravity_well", "frostglass_bloom");

    /** Accepts ids with or without the mod namespace; null is not owned. */
    public static boolean owns(String id) {
        if (id == null) return false;
        if (id.startsWith("pandenomiumskills:")) id = id.substring("pandenomiumskills:".length());
        return ARTS.contains(id);
    }
}
