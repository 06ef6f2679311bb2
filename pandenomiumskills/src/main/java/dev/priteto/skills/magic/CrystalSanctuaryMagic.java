/*
 * A barrier aspectual magic; its constructor passes only its type and the sanctuary spell to the
 * base.
 */
package dev.priteto.skills.magic;

import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;

public final class CrystalSanctuaryMagic extends PritetoAspectualMagic {
    public CrystalSanctuaryMagic() {
        super(AspectualMagic.AspectualType.BARRIER, MagicRituals.Spell.SANCTUARY);
    }
}
