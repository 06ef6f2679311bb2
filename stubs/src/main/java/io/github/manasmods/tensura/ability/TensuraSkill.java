// Stand-in for Tensura's TensuraSkill (plain host for this mod): the Tensura layer over ManasSkill
// shared by skills and magic: magicule cost, acquisition, mode learning, slots and damage sources.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import java.util.List;

public abstract class TensuraSkill extends ManasSkill {
    /** Presses that learn a mode of getModeLearningList. */
    private static final int MODE_LEARNING_PRESSES = 1;

    /** Magicules one use of the mode costs; skills pay it through EnergyHelper.isOutOfEnergy. */
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }
    public boolean checkAcquiringRequirement(Player player, double chance) { return true; }
    public double getDefaultAcquiringMagiculeCost() { return 0; }

    /** Modes that must be learned by pressing them before they work. */
    public List<Integer> getModeLearningList(ManasSkillInstance instance) { return List.of(); }

    /** True when this press went into learning the mode (kept in the tag "LearnedModes"). */
    public boolean learnMode(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!getModeLearningList(instance).contains(mode)) return false;
        CompoundTag learned = instance.getOrCreateTag().getCompound("LearnedModes");
        int presses = learned.getInt(String.valueOf(mode));
        if (presses >= MODE_LEARNING_PRESSES) return false;
        learned.putInt(String.valueOf(mode), ++presses);
        instance.getOrCreateTag().put("LearnedModes", learned);
        instance.markDirty();
        if (entity instanceof Player player) player.displayClientMessage(Component.literal(presses >= MODE_LEARNING_PRESSES
                ? "Learned " + getModeName(instance, mode).getString() + "."
                : "Learning " + getModeName(instance, mode).getString() + ": " + presses + " / " + MODE_LEARNING_PRESSES), true);
        return true;
    }

    /** This host has no slot assignment: a skill counts as slotted for the entity that learned it. */
    public boolean isInSlot(LivingEntity entity, ManasSkillInstance instance) {
        return instance.hasOwningStorage() && instance.getOwningStorage().getOwner() == entity;
    }

    /** A damage source of owner that carries this ability, its mode and its kind. */
    public DamageSource createSource(ManasSkillInstance instance, LivingEntity owner, ResourceKey<DamageType> type, int mode) {
        DamageSource source = TensuraDamageTypes.getEntityDamageSource(owner.level(), type, owner);
        source.tensura$setAbilityInstance(instance);
        source.tensura$setAbilityMode(mode);
        if (this instanceof Skill skill) source.tensura$setSkillType(skill.getType());
        if (this instanceof Magic magic) source.tensura$setMagicType(magic.getMagicType());
        if (this instanceof SpiritualMagic spiritual) source.tensura$setElement(spiritual.getElement());
        return source;
    }
}
