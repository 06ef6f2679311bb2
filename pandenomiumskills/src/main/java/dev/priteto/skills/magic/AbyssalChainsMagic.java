/*
 * A darkness spiritual magic that holds no state of its own; its constructor passes every setting
 * to the shared base.
 */
package dev.priteto.skills.magic;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;

public final class AbyssalChainsMagic extends PritetoSpiritualMagic {
    public AbyssalChainsMagic() {
        super(Element.DARKNESS, SpiritualMagic.SpiritLevel.GREATER, MagicRituals.Spell.CHAINS);
    }
}
