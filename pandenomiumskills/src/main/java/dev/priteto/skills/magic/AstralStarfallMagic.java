/*
 * A light spiritual magic that holds no state of its own; its constructor passes greater level and
 * starfall to the base.
 */
package dev.priteto.skills.magic;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;

public final class AstralStarfallMagic extends PritetoSpiritualMagic {
    public AstralStarfallMagic() {
        super(Element.LIGHT, SpiritualMagic.SpiritLevel.GREATER, MagicRituals.Spell.STARFALL);
    }
}
