/*
 * Ties the lightning aspect to the storm ritual spell through the shared aspectual magic base
 * class.
 */
package dev.priteto.skills.magic;

import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;

/** Lightning storm judgment. */
public final class StormJudgmentMagic extends PritetoAspectualMagic {
    public StormJudgmentMagic() {
        // Both arguments are fixed, so every instance is identical.
        super(AspectualMagic.AspectualType.LIGHTNING, MagicRituals.Spell.STORM);
    }
}
