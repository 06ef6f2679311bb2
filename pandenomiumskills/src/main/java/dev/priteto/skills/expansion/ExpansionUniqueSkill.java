/*
 * Unique skill whose acquiring check always fails, so it is obtained by other means such as the
 * grant command. Its two modes toggle the same way as in ExpansionMagic. A key press dispatches
 * immediately, to SecondaryModes.cast in mode 1 or ExpansionCombat.activate in mode 0, with no
 * hold time, energy check or mastery award in this class.
 */
package dev.priteto.skills.expansion;

import dev.priteto.skills.vfx.SkillArtNames;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Unique skill with a main and an alternate mode, triggered on key press. */
public final class ExpansionUniqueSkill extends Skill {
    /**
     * Must match the registry key, since it drives the icon path, mode ids, labels and dispatch.
     */
    private final String id;

    public ExpansionUniqueSkill(String id) {
        super(SkillType.UNIQUE);
        this.id = id;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public int nextMode(LivingEntity owner, ManasSkillInstance instance, int current, boolean backwards) {
        // Toggles between the two modes; any value other than 0 maps to 0, and direction does not
        // matter.
        return current == 0 ? 1 : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return id + (mode == 1 ? ".mode.alt" : ".mode.main");
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        return Component.literal(mode == 1 ? SecondaryModes.label(id) : SkillArtNames.primary(id));
    }

    @Override
    public ResourceLocation getSkillIcon() {
        // Icons sit under textures/skill/unique, apart from the textures/magic path that
        // ExpansionMagic uses.
        return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/skill/unique/" + id + ".png");
    }

    @Override
    public int getMaxMastery() {
        return 500;
    }

    // Never acquired naturally.
    @Override
    public boolean checkAcquiringRequirement(Player owner, double chance) {
        return false;
    }

    @Override
    public double getMagiculeCost(LivingEntity owner, ManasSkillInstance instance, int mode) {
        // The same for every unique skill whatever its id: 180 for the main mode and 260 for the
        // alternate.
        return mode == 1 ? 260.0 : 180.0;
    }

    @Override
    public void onPressed(ManasSkillInstance skill, LivingEntity owner, int keyId, int mode) {
        if (mode == 1)
            SecondaryModes.cast(owner, id);
        else
            ExpansionCombat.activate(owner, id);
    }
}
