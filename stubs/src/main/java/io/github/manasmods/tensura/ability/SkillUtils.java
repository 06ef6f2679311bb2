// Stand-in for Tensura's SkillUtils (plain host for this mod). A skill is held fully once its
// mastery is not negative (negative mastery means still being learned) and mastered at its maximum
// mastery. This host has none of Tensura's flight skills nor its teleport- or travel-blocking
// effects, so those checks find nothing.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class SkillUtils {
    private SkillUtils() {}

    public static boolean hasSkill(LivingEntity entity, ManasSkill skill) { return SkillAPI.getSkillsFrom(entity).getSkill(skill).isPresent(); }
    public static boolean hasSkillFully(LivingEntity entity, ManasSkill skill) { return SkillAPI.getSkillsFrom(entity).getSkill(skill).filter(i -> i.getMastery() >= 0).isPresent(); }
    public static boolean isSkillMastered(LivingEntity entity, ManasSkill skill) { return SkillAPI.getSkillsFrom(entity).getSkill(skill).filter(i -> i.getMastery() >= skill.getMaxMastery()).isPresent(); }
    public static boolean canFlyWithSkills(Player player) { return false; }
    public static boolean canFlyLegit(Player player) { return canFlyWithSkills(player); }
    public static boolean shouldCancelTeleportation(LivingEntity entity) { return false; }
    public static boolean shouldCancelDimensionTravel(LivingEntity entity) { return false; }
}
