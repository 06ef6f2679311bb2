/*
 * Builds an aspectual magic from one catalog spec, which supplies its mode count, ids, names, icon
 * path and magicule cost. Casting happens in onRelease: it checks the mode range, then the held
 * time against the casting time, then energy, and only then calls Expansion7Combat.cast. A mastery
 * point is added only when that call reports success.
 */
package dev.priteto.skills.expansion7;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Aspectual Magic with several cast modes, cast on release once the casting time has passed. */
public final class Expansion7Magic extends AspectualMagic {

    private final Expansion7Catalog.Spec spec;

    public Expansion7Magic(Expansion7Catalog.Spec spec) {
        super(spec.aspect());
        this.spec = spec;
    }

    @Override public int getModes(ManasSkillInstance instance) { return spec.modeCount(); }

    @Override
    public int nextMode(LivingEntity living, ManasSkillInstance instance, int current, boolean backwards) {
        // floorMod keeps the result within 0..modeCount-1 when stepping in either direction; with
        // 3 modes, stepping back from 0 gives floorMod(-1, 3) = 2.
        return Math.floorMod(current + (backwards ? -1 : 1), spec.modeCount());
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Out-of-range modes are wrapped the same way, so -1 with 3 modes yields the id for mode
        // 2.
        return spec.id() + ".mode." + Math.floorMod(mode, spec.modeCount());
    }

    @Override public Component getModeName(ManasSkillInstance instance, int mode) { return Component.literal(spec.modeName(mode)); }

    @Override public ResourceLocation getSkillIcon() { return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/magic/" + spec.id() + ".png"); }

    @Override public int getDefaultCastTime() { return 24; }
    @Override public int getMasteryCastTime() { return 12; }
    @Override public int getMaxMastery() { return 500; }

    @Override
    public double getMagiculeCost(LivingEntity living, ManasSkillInstance instance, int mode) {
        // Cost rises by 0.33 per step of mode mod 3, not mod modeCount. With cost 100, mode 0
        // costs 100 and mode 2 costs 166, while a mode 3 wraps back to 100.
        return spec.cost() * (1D + Math.floorMod(mode, 3) * .33D);
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity living, int heldTicks, int slot, int mode) {
        if (mode < 0 || mode >= spec.modeCount()) return;
        // Releasing before the casting time has passed returns without casting.
        if (heldTicks < this.getCastingTime(instance, living, mode)) return;
        if (EnergyHelper.isOutOfEnergy(living, instance, mode)) return;
        if (Expansion7Combat.cast(living, spec, mode)) instance.addMasteryPoint(living);
    }
}
