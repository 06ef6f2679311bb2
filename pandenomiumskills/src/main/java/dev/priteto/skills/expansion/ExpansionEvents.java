/*
 * Runs on every post-tick server event, driving the combat, secondary-mode and Expansion7
 * simulations before a guarded visual update.
 */
package dev.priteto.skills.expansion;

import dev.priteto.skills.expansion7.Expansion7Combat;

import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Per-tick dispatcher for the expansion combat, secondary-mode and VFX updates. */
public final class ExpansionEvents {
    /**
     * Set by the first caught failure, so the error line prints once per class load and later
     * failures are swallowed silently.
     */
    private static boolean warned;
    private ExpansionEvents() {
    }
    public static void tick(ServerTickEvent.Post event) {
        // Pure server-side combat and secondary-mode simulations; both must always run.
        ExpansionCombat.tick();
        SecondaryModes.tick();
        if (event.getServer() != null) Expansion7Combat.tick(event.getServer());

        // A VFX failure is reported once and must not stop the simulations above.
        try {
            ExpansionVfx.tick();
        } catch (LinkageError | RuntimeException ex) {
            if (!warned) {
                warned = true;
                System.err.println("[Priteto] expansion VFX disabled: " + ex);
            }
        }
    }
}
