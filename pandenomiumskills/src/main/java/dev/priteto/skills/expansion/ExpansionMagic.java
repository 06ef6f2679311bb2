/*
 * Aspectual magic spell parameterised by id, aspect type and base magicule cost, with two modes
 * that toggle. While the key is held, onHeld lets the parent decide whether casting continues and
 * adds an optional charge visual. On release, a cast that reached full casting time with enough
 * energy goes to SecondaryModes.cast in mode 1 or ExpansionCombat.activate in mode 0, and then
 * earns a mastery point. The id is the shared key for mode ids, labels, the icon path and combat
 * dispatch.
 */
package dev.priteto.skills.expansion;

import dev.priteto.skills.vfx.SkillArtNames;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Castable aspectual magic with a main and an alternate mode. */
public final class ExpansionMagic extends AspectualMagic {
    /**
     * Must equal the registry key, since it is used for the icon path, mode ids, labels and combat
     * dispatch.
     */
    private final String id;
    /**
     * Base magicule cost of the main mode; the alternate mode scales it.
     */
    private final int cost;

    public ExpansionMagic(String id, AspectualType type, int cost) {
        super(type);
        this.id = id;
        this.cost = cost;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public int nextMode(LivingEntity owner, ManasSkillInstance instance, int current, boolean backwards) {
        // With only two modes both directions land on the other mode, so backwards is ignored; any
        // value other than 0 maps to 0.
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
        return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/magic/" + id + ".png");
    }

    @Override
    public int getDefaultCastTime() {
        return 20;
    }

    @Override
    public int getMasteryCastTime() {
        return 10;
    }

    @Override
    public int getMaxMastery() {
        return 500;
    }

    @Override
    public double getMagiculeCost(LivingEntity owner, ManasSkillInstance instance, int mode) {
        // For example, solar_lance with cost 225 costs 225 in the main mode and 225 × 1.35 =
        // 303.75 in the alternate mode.
        return mode == 1 ? cost * 1.35 : cost;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity owner, int time, int mode) {
        boolean casting = super.onHeld(instance, owner, time, mode);
        if (casting && owner instanceof ServerPlayer player) {
            try {
                // elapsed and total let the visual track charge progress, for example 10 of 20 at
                // half charge.
                ExpansionVfx.charge(player, id, time, this.getCastingTime(instance, owner));
            } catch (LinkageError | RuntimeException ignored) {
                // The optional casting visual is non-essential; the magic cast
                // itself must proceed even if the visual pack failed to load.
            }
        }
        return casting;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity owner, int castTime, int keyId, int mode) {
        // A release before the mode-specific casting time produces no effect and no mastery.
        if (castTime < this.getCastingTime(instance, owner, mode))
            return;
        // When EnergyHelper reports that the owner cannot pay for this mode, the cast is dropped
        // before any effect.
        if (EnergyHelper.isOutOfEnergy(owner, instance, mode))
            return;
        if (mode == 1)
            SecondaryModes.cast(owner, id);
        else
            ExpansionCombat.activate(owner, id);
        // Mastery is granted only after a completed cast that passed the energy check.
        instance.addMasteryPoint(owner);
    }
}
