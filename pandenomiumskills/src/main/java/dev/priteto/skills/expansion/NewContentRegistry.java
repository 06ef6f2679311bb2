/*
 * Registers ten new magics and ten new unique skills with ExpansionRegistry, through that class's
 * non-public put(String, Supplier). Each entry stores a supplier that builds a fresh instance
 * whenever it is called. MAGIC_IDS, TYPES and COSTS are parallel arrays, so index i of each
 * describes one magic. isNew is a plain membership test over both id lists.
 */
package dev.priteto.skills.expansion;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.function.Supplier;

public final class NewContentRegistry {
    private NewContentRegistry() {
    }

    private static final String[] MAGIC_IDS = {
            "abyss_halo", "astral_lexicon", "chrono_brand", "seraph_verdict",
            "tempest_dominion", "aether_bloom", "solar_scripture", "nether_choir",
            "starfall_manuscript", "void_tempo"
    };

    /**
     * Each entry must exactly name a constant of the AspectualType enum, or Enum.valueOf throws
     * IllegalArgumentException; the ReflectiveOperationException catch in install does not cover
     * that exception.
     */
    private static final String[] TYPES = {
            "GRAVITY", "SPACE", "SPACE", "ENHANCEMENT",
            "LIGHTNING", "RECOVERY", "FIRE", "MENTAL",
            "EXPLOSION", "SPACE"
    };

    /**
     * Passed as the int third constructor argument of ExpansionMagic, paired with the id at the
     * same index.
     */
    private static final int[] COSTS = {
            310, 295, 300, 340,
            345, 280, 335, 320,
            360, 255
    };

    private static final String[] UNIQUE_IDS = {
            "skill_void_sovereign", "skill_heavens_archive", "skill_clockwork_fate", "skill_crown_of_ruin",
            "skill_celestial_throne", "skill_storm_regent", "skill_abyssal_formula", "skill_scarlet_dominion",
            "skill_runic_genesis", "skill_astral_monarch"
    };

    /**
     * Checks both lists in order; null and unlisted ids give false.
     */
    public static boolean isNew(String id) {
        if (id == null) {
            return false;
        }
        for (String candidate : MAGIC_IDS) {
            if (candidate.equals(id)) {
                return true;
            }
        }
        for (String candidate : UNIQUE_IDS) {
            if (candidate.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any missing class, method or constructor becomes an IllegalStateException. A failure inside
     * a loop leaves the entries already put in place.
     */
    public static void install() {
        try {
            Class<?> parent = Class.forName("dev.priteto.skills.expansion.ExpansionRegistry");
            Method put = parent.getDeclaredMethod("put", String.class, Supplier.class);
            put.setAccessible(true);

            Class<?> typeClass = Class.forName("io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic$AspectualType");
            Class<?> magicClass = Class.forName("dev.priteto.skills.expansion.ExpansionMagic");
            Class<?> uniqueClass = Class.forName("dev.priteto.skills.expansion.ExpansionUniqueSkill");
            Constructor<?> magicCtor = magicClass.getConstructor(String.class, typeClass, int.class);
            Constructor<?> uniqueCtor = uniqueClass.getConstructor(String.class);

            for (int i = 0; i < MAGIC_IDS.length; i++) {
                String id = MAGIC_IDS[i];
                String type = TYPES[i];
                int cost = COSTS[i];
                // The enum constant is resolved once here and captured, so every call of the
                // supplier reuses it and builds a new magic object.
                Object enumValue = Enum.valueOf(typeClass.asSubclass(Enum.class), type);
                Supplier<Object> factory = () -> create(magicCtor, id, enumValue, cost);
                put.invoke(null, id, factory);
            }

            for (String id : UNIQUE_IDS) {
                Supplier<Object> factory = () -> create(uniqueCtor, id);
                put.invoke(null, id, factory);
            }

            // The count in this message is fixed text and does not follow the array lengths.
            System.out.println("[Priteto] Registered 10 new magics and 10 new unique skills");
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Priteto new skill registration failed", ex);
        }
    }

    /**
     * Wraps checked reflective failures, including exceptions thrown by the constructor, in an
     * unchecked exception so create can run inside a Supplier.
     */
    private static Object create(Constructor<?> constructor, Object... args) {
        try {
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("New skill creation failed", ex);
        }
    }
}
