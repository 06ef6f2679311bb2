// Stand-in for Tensura's Magic (plain host for this mod): a spell cast by holding its key; the cast
// time is the default one, or the mastery one once the magic is mastered.
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.world.entity.LivingEntity;

public class Magic extends TensuraSkill {
    private final MagicType type;

    public Magic(MagicType type) { this.type = type; }

    public MagicType getMagicType() { return type; }
    public int getDefaultCastTime() { return 20; }
    public int getMasteryCastTime() { return 10; }
    public int getCastingTime(ManasSkillInstance instance, LivingEntity entity) {
        return instance.getMastery() >= getMaxMastery() ? getMasteryCastTime() : getDefaultCastTime();
    }
    public int getCastingTime(ManasSkillInstance instance, LivingEntity entity, int mode) { return getCastingTime(instance, entity); }

    public enum MagicType { SPIRITUAL, ASPECTUAL, SUMMONING }
}
