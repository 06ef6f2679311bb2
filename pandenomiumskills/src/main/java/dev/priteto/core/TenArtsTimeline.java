/*
 * Tells whether an art is one of the ten new magics of NewContentRegistry, whose authored
 * multi-beat timeline plays in full once the cast is emitted, so the generic begin, impact,
 * secondary and beat visuals must stay silent for it. The ten unique skills registered beside
 * them (all skill_ ids) are not part of it.
 */
package dev.priteto.core;

import dev.priteto.skills.expansion.NewContentRegistry;

public final class TenArtsTimeline {
    private TenArtsTimeline() {}

    /** Accepts ids with or without the mod namespace; null is not owned. */
    public static boolean owns(String id) {
        if (id == null) return false;
        if (id.startsWith("pandenomiumskills:")) id = id.substring("pandenomiumskills:".length());
        return !id.startsWith("skill_") && NewContentRegistry.isNew(id);
    }
}
