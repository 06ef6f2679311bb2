/*
 * Base for the spiritual spells, built from an element and a spirit level, with the same flow as
 * the aspectual base. One MagicRituals.Spell supplies the icon and cost, and the two modes toggle.
 * Held ticks draw charge visuals. On release, once the cast time is met and energy remains, mode 0
 * goes to MagicRituals.cast and mode 1 to SecondaryModes.cast, and then a mastery point is added.
 */
package dev.priteto.skills.magic;

import dev.priteto.skills.expansion.SecondaryModes;
import dev.priteto.skills.vfx.ChargeVfx;
import dev.priteto.skills.vfx.SkillArtNames;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class PritetoSpiritualMagic extends SpiritualMagic {
    private final MagicRituals.Spell spell;

    protected PritetoSpiritualMagic(Element element, SpiritLevel level, MagicRituals.Spell spell) {
        super(element, level);
        this.spell = spell;
    }

    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    /**
     * The backwards flag is ignored, because with two modes either direction lands on the other
     * one.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean backwards) {
        return mode == 0 ? 1 : 0;
    }

    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == 1 ? "priteto.secondary" : "priteto.primary";
    }

    public Component getModeName(ManasSkillInstance instance, int mode) {
        return Component.literal(mode == 1 ? SecondaryModes.label(spell.name()) : SkillArtNames.primary(spell.name()));
    }

    public ResourceLocation getSkillIcon() {
        // The icon file is named after the spell id, so RENEWAL loads
        // pandenomiumskills:textures/magic/renewal_rain.png.
        return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/magic/" + spell.id + ".png");
    }

    /**
     * The cast time is 18 ticks by default and 9 with mastery, longer than the 14 and 7 of the
     * aspectual base.
     */
    public int getDefaultCastTime() {
        return 18;
    }

    public int getMasteryCastTime() {
        return 9;
    }

    public int getMaxMastery() {
        return 500;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // The secondary mode costs 35% more, so STARFALL goes from 300 to 405.
        return mode == 1 ? spell.cost * 1.35D : spell.cost;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int selectedMode) {
        boolean valid = super.onHeld(instance, entity, heldTicks, selectedMode);
        // Charge visuals appear only when the parent's hold check succeeds, and they use the cast
        // time without a mode.
        if (valid) {
            ChargeVfx.tick(entity, spell.name(), heldTicks, this.getCastingTime(instance, entity));
        }
        return valid;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int slot, int selectedMode) {
        // An early release, or one without energy, returns before any cast or mastery gain.
        if (heldTicks < this.getCastingTime(instance, entity, selectedMode)) {
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, selectedMode)) {
            return;
        }
        if (selectedMode == 1) {
            SecondaryModes.cast(entity, this.spell.name());
        } else {
            MagicRituals.cast(entity, this.spell);
        }
        // Runs after either mode's cast, including when the ritual is then refused for cooldown.
        instance.addMasteryPoint(entity);
    }
}
