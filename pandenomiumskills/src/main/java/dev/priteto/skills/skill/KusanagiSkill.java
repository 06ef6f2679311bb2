/*
 * Ultimate skill with three modes and zero cost, built the same way as ArtemisSkill but calling
 * ConjuredArms with false as the second argument. Mode 0 summons or dismisses a weapon, and modes
 * 1 and 2 attack, with mode 2 setting the final flag. Acquisition requires only eligibility with
 * Severer as the parent.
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

public final class KusanagiSkill extends Skill {
    /**
     * onPressed depends on this order: index 0 summons and the rest attack.
     */
    private static final String[] MODES = {"Conjure / Dismiss Eclipse Blade", "Crescent Severance", "Sky Splitter"};
    public KusanagiSkill() { super(SkillType.ULTIMATE); }
    public int getModes(ManasSkillInstance instance) { return MODES.length; }
    /**
     * Wraps in both directions; backwards from 0 gives 2.
     */
    public int nextMode(LivingEntity user, ManasSkillInstance instance, int mode, boolean backwards) { return Math.floorMod(mode + (backwards ? -1 : 1), MODES.length); }
    public String getModeId(ManasSkillInstance instance, int mode) { return "priteto.kusanagi_lord_of_severance." + mode; }
    /**
     * Wrapping the index means any int is accepted here.
     */
    public Component getModeName(ManasSkillInstance instance, int mode) { return Component.literal(MODES[Math.floorMod(mode, MODES.length)]); }
    public ResourceLocation getSkillIcon() { return UltimateEvolution.icon("kusanagi_lord_of_severance"); }
    /**
     * The superclass acquisition check is replaced by true, leaving only the UltimateEvolution
     * conditions.
     */
    @Override public boolean checkAcquiringRequirement(Player player, double existence) { return UltimateEvolution.eligible(player, UniqueSkills.SEVERER.get(), true); }
    @Override public double getMagiculeCost(LivingEntity user, ManasSkillInstance instance, int mode) { return 0; }
    public void onPressed(ManasSkillInstance instance, LivingEntity owner, int keyState, int mode) {
        // Non-server owners and out-of-range modes are silently ignored.
        if (owner instanceof ServerPlayer player && mode >= 0 && mode < MODES.length) {
            boolean success = mode == 0 ? ConjuredArms.summon(player, false) : ConjuredArms.attack(player, false, mode == 2);
            // A point is added only when an attack succeeds, never for summoning.
            if (success && mode != 0) instance.addMasteryPoint(owner);
        }
    }
}
