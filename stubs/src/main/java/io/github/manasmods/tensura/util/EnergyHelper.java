// Stand-in for Tensura's EnergyHelper (plain host for this mod). isOutOfEnergy pays the magicule
// cost of a skill's mode (nothing for an instance tagged NoMagiculeCost) and answers true, paying
// nothing, when the magicules do not cover it. Max EP is the base max EP or, when higher, the
// current EP; half of it is magicules.
package io.github.manasmods.tensura.util;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.world.entity.LivingEntity;

public final class EnergyHelper {
    private EnergyHelper() {}

    public static boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, int mode) {
        boolean free = instance.getTag() != null && instance.getTag().getBoolean("NoMagiculeCost");
        double cost = free || !(instance.getSkill() instanceof TensuraSkill skill) ? 0 : skill.getMagiculeCost(entity, instance, mode);
        if (!(cost > 0)) return false;
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence.getMagicule() < cost) return true;
        existence.setMagicule(existence.getMagicule() - cost);
        existence.markDirty();
        return false;
    }

    public static double getMaxMagicule(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        return Math.max(existence.getBaseMaxEP(), existence.getEP()) / 2;
    }
    public static void setBaseMaxEP(LivingEntity entity, double ep) { TensuraStorages.getExistenceFrom(entity).setBaseMaxEP(ep); }
}
