/*
 * Extends the Berserker skill with one extra mode placed after all of the parent's modes. Its
 * index always equals the parent's mode count, and getModeId, getModeName and onPressed all test
 * for that index. Pressing that mode goes to SecondaryModes instead of the parent. The skill adds
 * ultimate rank, its own icon and an acquisition gate built on the parent's own check. It also
 * scales damage: attacks the owner lands are raised and damage the owner takes is reduced, but
 * only while the skill is in a slot.
 */
package dev.priteto.skills.skill;

import dev.priteto.skills.expansion.SecondaryModes;
import dev.priteto.skills.expansion.UltimateFlourish;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.unique.BerserkerSkill;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class AresSkill extends BerserkerSkill {
    @Override
    public int getModes(ManasSkillInstance instance) {
        return super.getModes(instance) + 1;
    }

    public int nextMode(LivingEntity user, ManasSkillInstance instance, int mode, boolean backwards) {
        int modes = getModes(instance);
        // The cycle covers the parent's modes plus the extra one. With three modes in all, moving
        // forward from 2 gives floorMod(3, 3) = 0, and moving back from 0 gives floorMod(-1, 3) =
        // 2.
        return Math.floorMod(mode + (backwards ? -1 : 1), modes);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // The parent's modes use indices 0 to n-1, so index n is free for the added mode; every
        // other index falls through to the parent.
        return mode == super.getModes(instance) ? "priteto.ares.secondary" : super.getModeId(instance, mode);
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        return mode == super.getModes(instance) ? Component.literal("War Banner") : super.getModeName(instance, mode);
    }

    public Skill.SkillType getType() {
        return UltimateEvolution.rank();
    }

    public ResourceLocation getSkillIcon() {
        return UltimateEvolution.icon("ares_lord_of_conquest");
    }

    @Override
    public boolean checkAcquiringRequirement(Player player, double existence) {
        // The parent's own requirement is computed first and passed in, so eligible can only
        // narrow it, adding the EP, full-ownership and mastery conditions for Berserker.
        return UltimateEvolution.eligible(player, UniqueSkills.BERSERKER.get(), super.checkAcquiringRequirement(player, existence));
    }

    @Override
    public boolean onTouchEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        // Runs before the parent hook, whether or not the skill is slotted.
        UltimateFlourish.safeHit(attacker, target, "ares");
        boolean result = super.onTouchEntity(instance, attacker, target, source, amount);
        // Applied after super, so it scales whatever amount the parent left. It applies only when
        // the hit comes straight from the attacker, so indirect sources whose direct entity
        // differs are not boosted. For example, 10 becomes 18.5.
        if (isInSlot(attacker, instance) && source.getDirectEntity() == attacker) UltimateEvolution.multiply(amount, 1.85F);
        return result;
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity victim, DamageSource source, Changeable<Float> amount) {
        boolean result = super.onTakenDamage(instance, victim, source, amount);
        // The amount is read after the parent hook. Only positive damage shrinks, and only while
        // slotted. For example, 20 becomes 13.
        if (isInSlot(victim, instance) && amount.get() > 0.0F) UltimateEvolution.multiply(amount, 0.65F);
        return result;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity owner, int keyState, int mode) {
        // The extra mode never reaches the parent's onPressed, so the parent sees only its own
        // indices.
        if (mode == super.getModes(instance)) SecondaryModes.cast(owner, "ultimate_ares");
        else super.onPressed(instance, owner, keyState, mode);
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity owner) {
        super.onToggleOn(instance, owner);
        // Runs after the parent's toggle-on logic, on every toggle-on.
        UltimateFlourish.activate(owner, "ares");
    }
}
