// Stand-in for Tensura's SpiritualMagic (plain host for this mod): magic lent by a spirit of an
// element; its hits carry that element.
package io.github.manasmods.tensura.ability.magic.spiritual;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;

public class SpiritualMagic extends Magic {
    private final Element element;

    public SpiritualMagic(Element element, SpiritLevel level) { super(MagicType.SPIRITUAL); this.element = element; }

    public Element getElement() { return element; }

    public enum SpiritLevel { GREATER }
}
