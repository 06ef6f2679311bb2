/*
 * Ultimate skill with three fixed modes and no magicule cost. Mode 0 conjures or dismisses a
 * weapon through ConjuredArms.summon, and modes 1 and 2 attack through ConjuredArms.attack, with
 * mode 2 setting the third flag. Acquisition depends only on UltimateEvolution.eligible with
 * Sniper as the parent. Mastery points come only from successful attacks.
 */
package dev.priteto.skills.skill;

import dev.priteto.skills.weapon.ConjuredArms;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class ArtemisSkill extends Skill {
    /**
     * The array order is fixed because onPressed treats index 0 as summon and indices 1 and 2 as
     * attacks.
     */
    private static final String[] MODES = {"Conjure / Dismiss Astral Rifle", "Astral Shot", "Constellation Lance"};
    public ArtemisSkill() { super(SkillType.ULTIMATE); }
    public int getModes(ManasSkillInstance instance) { return MODES.length; }
    public int nextMode(LivingEntity user, ManasSkillInstance instance, int mode, boolean backwards) { return Math.floorMod(mode + (backwards ? -1 : 1), MODES.length); }
    /**
     * Unlike getModeName, the raw mode is used without wrapping.
     */
    public String getModeId(ManasSkillInstance instance, int mode) { return "priteto.artemis_lord_of_precision." + mode; }
    /**
     * floorMod keeps an out-of-range mode from throwing; for example, -1 maps to index 2.
     */
    public Component getModeName(ManasSkillInstance instance, int mode) { return Component.literal(MODES[Math.floorMod(mode, MODES.length)]); }
    public ResourceLocation getSkillIcon() { return UltimateEvolution.icon("artemis_lord_of_precision"); }
    /**
     * Passing true ignores the superclass requirement, so only EP, ownership and mastery of Sniper
     * decide.
     */
    @Override public boolean checkAcquiringRequirement(Player player, double existence) { return UltimateEvolution.eligible(player, UniqueSkills.SNIPER.get(), true); }
    @Override public double getMagiculeCost(LivingEntity user, ManasSkillInstance instance, int mode) { return 0; }
    public void onPressed(ManasSkillInstance instance, LivingEntity owner, int keyState, int mode) {
        // Only server-side players act, and out-of-range modes do nothing.
        if (owner instanceof ServerPlayer player && mode >= 0 && mode < MODES.length) {
            // The second argument is true here and false in KusanagiSkill.
            boolean success = mode == 0 ? ConjuredArms.summon(player, true) : ConjuredArms.attack(player, true, mode == 2);
            // Summoning or dismissing never grants mastery; a failed attack doesn't either.
            if (success && mode != 0) instance.addMasteryPoint(owner);
        }
    }
}
