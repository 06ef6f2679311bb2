/*
 * Names the roster effects: the visuals RosterFx sends straight to the bridge, whose seeds carry
 * the mode in the low two bits, 0x100 for an impact and 0x200 for a charge. They are every
 * Expansion 7 catalog id, every class skill (class_<family>_<tier> and class_abyssal_maw, which
 * includes the null counter and the rune fields), the class beams, astran and the legend bolt
 * trail. SignatureArts ids are not roster effects and keep their own path. beamSeed packs a beam's
 * horizontal length and rise as float bits, the first in the high 32 bits.
 */
package dev.priteto.core;

import dev.priteto.skills.classes.ClassSkills;
import dev.priteto.skills.expansion7.Expansion7Catalog;

import java.util.Set;

public final class RosterVisuals {
    private RosterVisuals() {}

    private static final Set<String> OTHERS = Set.of("astran", "legend_trail",
            "class_beam", "class_solar_beam", "class_lunar_beam", "class_storm_beam");

    /** Accepts ids with or without the mod namespace; null is not owned. */
    public static boolean owns(String id) {
        if (id == null) return false;
        if (id.startsWith("pandenomiumskills:")) id = id.substring("pandenomiumskills:".length());
        return OTHERS.contains(id) || Expansion7Catalog.contains(id) || ClassSkills.IDS.contains("pandenomiumskills:" + id);
    }

    public static long beamSeed(double horizontal, double rise) {
        return ((long) Float.floatToIntBits((float) horizontal) << 32) | (Float.floatToIntBits((float) rise) & 0xffffffffL);
    }
}
