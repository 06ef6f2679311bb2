// Stand-in for Tensura's SkillHelper (plain host for this mod): learning goes through the entity's
// skill storage, so SkillEvents.UNLOCK_SKILL may veto it.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;

public final class SkillHelper {
    private SkillHelper() {}

    public static boolean learnSkill(LivingEntity entity, ManasSkill skill) { return SkillAPI.getSkillsFrom(entity).learnSkill(skill); }
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance) { return SkillAPI.getSkillsFrom(entity).learnSkill(instance); }
}
