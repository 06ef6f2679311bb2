/*
 * A castable aspectual magic bound to one ChorusSpell. The spell decides the magic's aspect type
 * and its icon path. When a server player completes a cast, it either fires the spell at once
 * through ChorusService or opens it as a group ritual. The magic itself costs no magicules.
 */
package dev.priteto.skills.ritual;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class ChorusMagic extends AspectualMagic {
    private final ChorusSpell spell;
    public ChorusMagic(ChorusSpell spell) { super(typeOf(spell)); this.spell = spell; }
    /**
     * JUDGMENT, ENTITY and EXTINCTION have no case of their own and fall to MISC through default.
     */
    private static AspectualType typeOf(ChorusSpell spell) {
        return switch (spell) {
            case SUNFALL, WORLDFORGE -> AspectualType.FIRE;
            case MOONPRISON -> AspectualType.ICE;
            case DELUGE -> AspectualType.EARTH;
            case SANCTUARY, WORLDMEND, REVERSAL -> AspectualType.RECOVERY;
            default -> AspectualType.MISC;
        };
    }
    /**
     * The icon path comes from the spell id, so MOONPRISON gives textures/magic/moon_prison.png.
     */
    @Override public ResourceLocation getSkillIcon() { return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/magic/" + spell.id + ".png"); }
    @Override public int getDefaultCastTime() { return 10; }
    @Override public int getMasteryCastTime() { return 5; }
    @Override public int getMaxMastery() { return 500; }
    @Override public double getMagiculeCost(LivingEntity owner, ManasSkillInstance instance, int mode) { return 0; }
    @Override public void onRelease(ManasSkillInstance instance, LivingEntity owner, int ticks, int key, int mode) {
        // Non-player owners and releases shorter than getCastingTime do nothing, so an early
        // release wastes the cast.
        if (!(owner instanceof ServerPlayer p) || ticks < getCastingTime(instance, owner, mode)) return;
        // direct() is true for DELUGE and every later constant, so DELUGE, EXTINCTION, WORLDMEND
        // and REVERSAL skip the ritual; all other spells open one.
        if (spell.direct()) ChorusService.direct(p, spell); else ChorusService.open(p, spell);
    }
}
