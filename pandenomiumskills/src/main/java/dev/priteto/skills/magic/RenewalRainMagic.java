/*
 * Ties the recovery aspect to the renewal ritual spell through the shared aspectual magic base
 * class.
 */
package dev.priteto.skills.magic;

import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;

/** Recovery renewal rain. */
public final class RenewalRainMagic extends PritetoAspectualMagic {
    public RenewalRainMagic() {
        // Both arguments are fixed, so every instance is identical.
        super(AspectualMagic.AspectualType.RECOVERY, MagicRituals.Spell.RENEWAL);
    }
}
