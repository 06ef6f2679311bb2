/*
 * A magic with two variants chosen by a flag. The solar variant uses the fire aspect and the
 * solar_invocation icon. The other uses enhancement and magicule_confluence. Each cast reports a
 * cost of RitualRules.BASE_COST, which is 400, and a completed cast by a server player opens a
 * ritual through RitualService with the flag passed on.
 */
package dev.priteto.skills.ritual;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class RitualMagic extends AspectualMagic {
    private final boolean solar;
    public RitualMagic(boolean solar) { super(solar ? AspectualType.FIRE : AspectualType.ENHANCEMENT); this.solar = solar; }
    @Override public ResourceLocation getSkillIcon() { return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/magic/" + (solar ? "solar_invocation" : "magicule_confluence") + ".png"); }
    @Override public int getDefaultCastTime() { return 10; }
    @Override public int getMasteryCastTime() { return 5; }
    @Override public int getMaxMastery() { return 500; }
    @Override public double getMagiculeCost(LivingEntity owner, ManasSkillInstance instance, int mode) { return RitualRules.BASE_COST; }
    @Override public void onRelease(ManasSkillInstance instance, LivingEntity owner, int ticks, int key, int mode) {
        // A release by a non-player, or one shorter than getCastingTime, returns without opening
        // anything.
        if (!(owner instanceof ServerPlayer player) || ticks < getCastingTime(instance, owner, mode)) return;
        RitualService.open(player, solar);
    }
}
