/*
 * Two-mode skill. Mode 0 pays 100,000 magicules to launch a predator mist from the player's chest
 * height. Mode 1 moves magicules stored in the skill tag's "MpStomach" into the player's reserve,
 * up to 500,000 per use. Both modes run only server-side, for an authorized player whose chosen
 * mode is off cooldown. Each mode charges itself, since getMagiculeCost is 0. Success plays cast
 * effects and marks energy and skill dirty.
 */
package dev.priteto.skills.classes;

import dev.priteto.skills.vfx.RosterFx;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Predatory mist and digestion of captured magicules. */
public final class AbyssalMaw extends Skill {
    public static final String CLASS = "abyssal_sovereign";
    public static final String ID = "pandenomiumskills:class_abyssal_maw";
    public AbyssalMaw() { super(SkillType.ULTIMATE); }
    @Override public MutableComponent getName() { return Component.literal("Maw of the Hollow Crown"); }
    public MutableComponent getSkillDescription() { return Component.literal("Release predatory mist, then digest captured magicules to replenish your reserves."); }
    public ResourceLocation getSkillIcon() { return ResourceLocation.parse("pandenomiumskills:textures/skill/classes/abyssal_maw.png"); }
    /**
     * Always false, so the acquisition check never grants this skill.
     */
    @Override public boolean checkAcquiringRequirement(Player player, double chance) { return false; }
    public int getModes(ManasSkillInstance skill) { return 2; }
    /**
     * Toggles between the two modes, ignoring reverse.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance skill, int current, boolean reverse) { return current == 0 ? 1 : 0; }
    public Component getModeName(ManasSkillInstance skill, int mode) { return Component.literal(mode == 0 ? "Predatory Mist" : "Digest"); }
    public String getModeId(ManasSkillInstance skill, int mode) { return mode == 0 ? "abyssal_maw.mist" : "abyssal_maw.digest"; }
    @Override public double getMagiculeCost(LivingEntity entity, ManasSkillInstance skill, int mode) { return 0; }

    public void onPressed(ManasSkillInstance skill, LivingEntity owner, int slot, int mode) {
        if (!(owner instanceof ServerPlayer player) || !ClassService.authorized(player, skill) || skill.onCoolDown(mode)) return;
        IExistence energy = TensuraStorages.getExistenceFrom(player);
        double current = energy.getMagicule();
        // Stops on NaN or infinite magicules so the arithmetic below cannot spread them.
        if (!Double.isFinite(current)) return;
        if (mode == 0) {
            if (current < 100_000) { player.displayClientMessage(Component.literal("Predatory Mist requires 100,000 magicules."), true); return; }
            ServerLevel level = player.serverLevel();
            PredatorMistProjectile mist = new PredatorMistProjectile(MiscEntityTypes.PREDATOR_MIST.get(), level, player);
            mist.setDamage(400); mist.setAttackingRange(18); mist.setLife(60); mist.setBlockMode(1); mist.setConsumeProjectile(true); mist.setSkill(player, skill, this, mode);
            // Spawns at 70% of eye height above the feet.
            mist.setPos(player.position().add(0, player.getEyeHeight() * 0.7, 0));
            // The cost and cooldown are applied only after the entity was added, so a failed spawn
            // costs nothing.
            if (!level.addFreshEntity(mist)) return;
            mist.triggerAnim("controller", "start"); energy.setMagicule(current - 100_000); skill.setCoolDown(30, mode);
        } else if (mode == 1) {
            CompoundTag tag = skill.getOrCreateTag();
            double stored = tag.getDouble("MpStomach");
            // Capped by 500,000, by what is stored, and by free room. For example, with 800,000
            // stored, a max of 1,000,000 and 900,000 held, 100,000 moves and 700,000 stays stored.
            double transfer = Math.min(500_000, Math.min(stored, EnergyHelper.getMaxMagicule(player) - current));
            // Rejects an empty stomach, a full or over-full reserve, and a NaN or infinite result.
            if (!Double.isFinite(transfer) || transfer <= 0) { player.displayClientMessage(Component.literal("Digest needs captured magicules and room in your reserves."), true); return; }
            tag.putDouble("MpStomach", stored - transfer); energy.setMagicule(current + transfer); skill.setCoolDown(10, mode);
        } else return;
        RosterFx.cast(player, "class_abyssal_maw", mode);
        energy.markDirty(); skill.markDirty();
    }
}
