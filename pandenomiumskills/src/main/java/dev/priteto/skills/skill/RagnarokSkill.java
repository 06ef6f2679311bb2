/*
 * Extends the Berserk skill with one more mode at the index equal to the parent's mode count. That
 * mode's id, name and key press are handled here, and its press is sent to SecondaryModes. The
 * skill adds ultimate rank, an icon and an acquisition gate on Berserk, and it cuts every magicule
 * cost by a quarter. Outgoing damage is boosted whenever the attacker caused it, and incoming
 * damage is reduced while the parent's canTick allows it.
 */
package dev.priteto.skills.skill;

import dev.priteto.skills.expansion.SecondaryModes;
import dev.priteto.skills.expansion.UltimateFlourish;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.unique.BerserkSkill;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class RagnarokSkill extends BerserkSkill {
    @Override
    public int getModes(ManasSkillInstance instance) {
        return super.getModes(instance) + 1;
    }

    public int nextMode(LivingEntity user, ManasSkillInstance instance, int mode, boolean backwards) {
        int modes = getModes(instance);
        // For example, with four modes, moving forward from 3 wraps to 0.
        return Math.floorMod(mode + (backwards ? -1 : 1), modes);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Indices below the parent's count keep the parent's ids.
        return mode == super.getModes(instance) ? "priteto.ragnarok.secondary" : super.getModeId(instance, mode);
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        return mode == super.getModes(instance) ? Component.literal("Ruin Pulse") : super.getModeName(instance, mode);
    }

    public Skill.SkillType getType() {
        return UltimateEvolution.rank();
    }

    public ResourceLocation getSkillIcon() {
        return UltimateEvolution.icon("ragnarok_lord_of_ruin");
    }

    @Override
    public boolean checkAcquiringRequirement(Player player, double existence) {
        // The parent's requirement feeds in as vanillaAllows, so a false there ends the check at
        // once.
        return UltimateEvolution.eligible(player, UniqueSkills.BERSERK.get(), super.checkAcquiringRequirement(player, existence));
    }

    @Override
    public double getMagiculeCost(LivingEntity user, ManasSkillInstance instance, int mode) {
        // Applies to every mode, the extra one included; a parent cost of 1000 becomes 750.
        return super.getMagiculeCost(user, instance, mode) * 0.75D;
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        UltimateFlourish.safeHit(attacker, target, "ragnarok");
        boolean result = super.onDamageEntity(instance, attacker, target, source, amount);
        // getEntity is the causing entity, so hits the attacker caused indirectly also count.
        // Unlike AresSkill, there is no slot check here. For example, 10 becomes 18.5.
        if (source.getEntity() == attacker) UltimateEvolution.multiply(amount, 1.85F);
        return result;
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity victim, DamageSource source, Changeable<Float> amount) {
        boolean result = super.onTakenDamage(instance, victim, source, amount);
        // canTick from the parent is the gate here rather than a slot check. For example, 20
        // becomes 14.
        if (super.canTick(instance, victim) && amount.get() > 0.0F) UltimateEvolution.multiply(amount, 0.7F);
        return result;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity owner, int keyState, int mode) {
        // The return keeps the secondary mode away from both the parent and activate.
        if (mode == super.getModes(instance)) { SecondaryModes.cast(owner, "ultimate_ragnarok"); return; }
        super.onPressed(instance, owner, keyState, mode);
        // Runs after every press of a parent mode, not on toggle-on as in AresSkill.
        UltimateFlourish.activate(owner, "ragnarok");
    }
}
