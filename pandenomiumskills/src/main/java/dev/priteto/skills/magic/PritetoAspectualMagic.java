/*
 * Base for the aspectual spells. It ties one MagicRituals.Spell to the skill framework, with two
 * toggling modes and with the icon and cost taken from the spell's settings. While the skill is
 * held it draws charge visuals. On release, once the cast time is met and energy remains, mode 0
 * goes to MagicRituals.cast and mode 1 to SecondaryModes.cast, and then mastery is awarded.
 */
package dev.priteto.skills.magic;

import dev.priteto.skills.expansion.SecondaryModes;
import dev.priteto.skills.vfx.ChargeVfx;
import dev.priteto.skills.vfx.SkillArtNames;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class PritetoAspectualMagic extends AspectualMagic {
    private final MagicRituals.Spell spell;

    protected PritetoAspectualMagic(AspectualType type, MagicRituals.Spell spell) {
        super(type);
        this.spell = spell;
    }

    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    /**
     * Both directions toggle between 0 and 1, because there are only two modes.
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
        // CRIMSON_RIFT, for example, resolves to
        // pandenomiumskills:textures/magic/crimson_rift.png.
        return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/magic/" + spell.id + ".png");
    }

    /**
     * The cast time is 14 ticks by default and 7 with mastery, shorter than the 18 and 9 of the
     * spiritual base.
     */
    public int getDefaultCastTime() {
        return 14;
    }

    public int getMasteryCastTime() {
        return 7;
    }

    public int getMaxMastery() {
        return 500;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // The secondary mode costs 35% more, so CHAINS goes from 120 to 162.
        return mode == 1 ? spell.cost * 1.35D : spell.cost;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int selectedMode) {
        boolean valid = super.onHeld(instance, entity, heldTicks, selectedMode);
        // Charge visuals are drawn only when the parent accepts the hold.
        if (valid) {
            ChargeVfx.tick(entity, spell.name(), heldTicks, this.getCastingTime(instance, entity));
        }
        return valid;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int slot, int selectedMode) {
        // Releasing early, or without enough energy, casts nothing and gives no mastery.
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
        // Mastery is added once release passes both checks, even if MagicRituals.cast then refuses
        // the spell because it is cooling down.
        instance.addMasteryPoint(entity);
    }
}
