// Stand-in for Tensura's Berserk unique skill (plain host for this mod): a press pays 500 magicules
// and starts a 30-second rage (Strength II, Speed I, refreshed while it lasts); then 60 seconds of
// cooldown.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class BerserkSkill extends Skill {
    public BerserkSkill() { super(SkillType.UNIQUE); }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 500; }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (mode != 0 || instance.onCoolDown(0) || EnergyHelper.isOutOfEnergy(entity, instance, 0)) return;
        instance.getOrCreateTag().putInt("BerserkTicks", 600);
        instance.setCoolDown(60, 0);
        instance.addMasteryPoint(entity);
    }

    /** Ticks while the rage lasts. */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return instance.getTag() != null && instance.getTag().getInt("BerserkTicks") > 0; }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        CompoundTag tag = instance.getOrCreateTag();
        tag.putInt("BerserkTicks", tag.getInt("BerserkTicks") - 1);
        if (tag.getInt("BerserkTicks") % 20 != 19) return;
        entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 1));
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0));
    }
}
