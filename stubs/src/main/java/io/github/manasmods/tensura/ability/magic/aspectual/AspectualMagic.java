// Stand-in for Tensura's AspectualMagic (plain host for this mod): magic of one aspect.
package io.github.manasmods.tensura.ability.magic.aspectual;

import io.github.manasmods.tensura.ability.magic.Magic;

public class AspectualMagic extends Magic {
    public AspectualMagic(AspectualType type) { super(MagicType.ASPECTUAL); }

    public enum AspectualType { FIRE, WATER, WIND, EARTH, ICE, LIGHTNING, SPACE, GRAVITY, EXPLOSION, MENTAL, ILLUSION, BARRIER, RECOVERY, ENHANCEMENT, MISC }
}
