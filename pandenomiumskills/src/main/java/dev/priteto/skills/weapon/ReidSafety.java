/*
 * Marks a damage source to bypass barriers, resistances and dodging and to count as spiritual. The
 * type is reached by reflection, so this class needs no compile-time link to it, and any failure
 * leaves the hit unchanged.
 */
package dev.priteto.skills.weapon;

public final class ReidSafety {
    private static boolean warned;

    private ReidSafety() {}

    // Sets Tensura bypass flags by reflection when the damage source supports them.
    public static void decorate(Object damageSource) {
        if (damageSource == null) return;
        try {
            Class<?> type = Class.forName("io.github.manasmods.tensura.damage.TensuraDamageSource");
            if (!type.isInstance(damageSource)) return;
            type.getMethod("tensura$setBarrierBypassLevel", float.class).invoke(damageSource, 1.0F);
            type.getMethod("tensura$setResistanceBypassLevel", float.class).invoke(damageSource, 1.0F);
            type.getMethod("tensura$setDodgeBypass").invoke(damageSource);
            type.getMethod("tensura$setSpiritual").invoke(damageSource);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException caught) {
            // The static flag limits the warning to one per run; flags set before a failing call
            // stay set.
            if (!warned) {
                warned = true;
                System.err.println("[Priteto Skills] Reid extra damage flags unavailable, applying normal hit: " + caught);
            }
        }
    }
}
