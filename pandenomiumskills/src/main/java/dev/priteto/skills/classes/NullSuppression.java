/*
 * Server-side counter to damage from ultimate skills, plus the checks that shut off class-bound or
 * suppressed ultimate skills. For each positive hit, react searches the defender for tiers 2, 1
 * and 0 of one class skill and uses the highest usable tier. That tier gets a cooldown in its
 * instance tag, and tiers 1 and 2 also write a suppression deadline, in game time, into the
 * attacker's persistent data. blocked reads those deadlines.
 */
package dev.priteto.skills.classes;

import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.vfx.RosterFx;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class NullSuppression {
    public static void init() {
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent e) -> { if (e.getAmount() > 0) react(e.getEntity(), e.getSource()); });
    }

    public static boolean react(LivingEntity defender, DamageSource source) {
        // Skips the client, non-living or self sources, allies, and damage without Tensura skill
        // data.
        if (defender.level().isClientSide || !(source.getEntity() instanceof LivingEntity attacker) || attacker == defender || ClassSkills.ally(defender, attacker) || !(source instanceof TensuraDamageSource tensuraSource)) return false;
        var origin = tensuraSource.tensura$getAbilityInstance();
        // Ultimate if the source's skill type is, or if the ability instance it came from is an
        // ultimate skill.
        boolean ultimate = tensuraSource.tensura$getSkillType() == Skill.SkillType.ULTIMATE || origin != null && origin.getSkill() instanceof Skill s && s.getType() == Skill.SkillType.ULTIMATE;
        if (!ultimate) return false;
        SkillStorage storage = SkillAPI.getSkillsFrom(defender);
        for (int tier = 2; tier >= 0; tier--) {
            Optional<ManasSkillInstance> found = storage.getSkill(ResourceLocation.parse(ClassSkills.id(10, tier)));
            // A missing, unauthorized or blocked tier is skipped and the next lower tier is tried.
            if (found.isEmpty() || !ClassService.authorized(defender, found.get()) || blocked(found.get(), true)) continue;
            var i = found.get(); long now = defender.level().getGameTime(); CompoundTag tag = i.getOrCreateTag();
            // A tier on cooldown ends the search rather than falling back to a lower tier.
            if (tag.getLong("null_ready") > now) return false;
            // Tier 1 gets half the configured time, at least 20 ticks; 200 configured ticks give
            // 100. Tier 0 only detects.
            int duration = tier == 2 ? ClassConfig.current.suppressionTicks() : tier == 1 ? Math.max(20, ClassConfig.current.suppressionTicks() / 2) : 0;
            // Tier 0 starts from a 100-tick base and the other tiers from the configured cooldown,
            // both passed through SkillBalance.ticks.
            tag.putLong("null_ready", now + SkillBalance.ticks(ClassSkills.id(10, tier), 0, tier == 0 ? 100L : ClassConfig.current.suppressionCooldownTicks()));
            i.addMasteryPoint(defender); i.markDirty();
            RosterFx.cast(defender, ClassSkills.id(10, tier), 0);
            if (tier > 0) {
                CompoundTag target = attacker.getPersistentData(); String key = tier == 2 ? "pande_null_all_until" : "pande_null_defence_until";
                // Taking the max keeps a longer existing suppression from being shortened.
                target.putLong(key, Math.max(target.getLong(key), now + duration));
                // Integer division, so 30 ticks show as 1 second.
                if (attacker instanceof ServerPlayer p) p.displayClientMessage(Component.literal("Ultimate passive suppression: " + duration / 20 + " seconds."), true);
            }
            if (defender instanceof ServerPlayer p) p.displayClientMessage(Component.literal(tier == 0 ? "Authority Sense: enemy Ultimate detected." : "Authority counter triggered."), true);
            return true;
        }
        return false;
    }

    public static boolean unauthorized(ManasSkillInstance i) {
        if (!ClassService.bound(i)) return false;
        // Unbound skills are never unauthorized; bound ones are when they have no owner storage or
        // the owner lacks authorization.
        return !i.hasOwningStorage() || !ClassService.authorized(i.getOwningStorage().getOwner(), i);
    }

    public static boolean blocked(ManasSkillInstance i, boolean defensive) {
        if (unauthorized(i)) return true;
        // Beyond authorization, only ultimate skills that have an owner can be suppressed.
        if (!(i.getSkill() instanceof Skill s) || s.getType() != Skill.SkillType.ULTIMATE || !i.hasOwningStorage()) return false;
        LivingEntity owner = i.getOwningStorage().getOwner(); if (owner.level().isClientSide) return false;
        long now = owner.level().getGameTime(); CompoundTag tag = owner.getPersistentData();
        // The all-key blocks every use, while the defence-key blocks only defensive checks such as
        // the one react makes.
        return tag.getLong("pande_null_all_until") > now || defensive && tag.getLong("pande_null_defence_until") > now;
    }
}
