/*
 * Passes a held cast's progress unchanged to HighVfx.charge, which decides which ticks show
 * anything.
 */
package dev.priteto.skills.vfx;

/** Charge-progress visuals for held casts, forwarded to {@link HighVfx}. */
public final class ChargeVfx {
    private ChargeVfx() {}

    /** Show a charge visual while the hold timer advances. */
    public static void tick(Object caster, String spell, int heldTicks, int requiredTicks) {
        HighVfx.charge(caster, spell, heldTicks, requiredTicks);
    }
}
