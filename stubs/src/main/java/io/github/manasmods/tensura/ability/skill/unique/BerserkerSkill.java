// Stand-in for Tensura's Berserker unique skill (plain host for this mod): a toggle (a press flips it
// too) that, while on, pays 100 magicules each second for Strength I and turns itself off when they
// run out.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class BerserkerSkill extends Skill {
    public BerserkerSkill() { super(SkillType.UNIQUE); }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 100; }
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (mode != 0) return;
        instance.setToggled(!instance.isToggled());
        if (instance.isToggled()) instance.onToggleOn(entity); else instance.onToggleOff(entity);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return instance.isToggled(); }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.tickCount % 20 != 0) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, 0)) {
            instance.setToggled(false);
            instance.onToggleOff(entity);
            return;
        }
        entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 0));
    }
}
