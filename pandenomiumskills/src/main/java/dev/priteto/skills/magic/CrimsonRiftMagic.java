/*
 * A space aspectual magic whose constructor passes only its type and the rift spell to the base.
 */
package dev.priteto.skills.magic;

import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;

public final class CrimsonRiftMagic extends PritetoAspectualMagic {
    public CrimsonRiftMagic() {
        super(AspectualMagic.AspectualType.SPACE, MagicRituals.Spell.RIFT);
    }
}
