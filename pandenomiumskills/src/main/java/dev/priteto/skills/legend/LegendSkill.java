/*
 * Base for the legend skills: each instance carries an id, a display name and an ordered list of
 * mode names. The id picks the icon path and the mode ids, and the mode names set both the mode
 * count and the cycling order. ready() gates casts on the server side, and finish() sets the
 * cooldown and adds mastery afterwards.
 */
package dev.priteto.skills.legend;

import dev.priteto.skills.vfx.RosterFx;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class LegendSkill extends Skill {
    public final String id;
    public final String name;
    public final String[] modes;

    protected LegendSkill(String id, String name, String... modes) {
        super(SkillType.UNIQUE);
        this.id = id;
        this.name = name;
        this.modes = modes;
    }

    @Override
    public MutableComponent getName() {
        return Component.literal(name);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return LegendService.id("textures/skill/legends/" + id + ".png");
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return modes.length;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return id + "_mode_" + mode;
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        // Out-of-range modes fall back to the skill name.
        return Component.literal(mode >= 0 && mode < modes.length ? modes[mode] : name);
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean backwards) {
        // Wraps both ways; with three modes, going backwards from 0 gives 2.
        return Math.floorMod(mode + (backwards ? -1 : 1), modes.length);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Reports no magicule cost for any mode.
        return 0;
    }

    protected boolean ready(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Allows a cast only on the server, for a living caster, with a valid mode whose cooldown
        // has expired.
        return !entity.level().isClientSide && entity.isAlive() && mode >= 0 && mode < modes.length && !instance.onCoolDown(mode);
    }

    protected void finish(ManasSkillInstance instance, LivingEntity entity, int mode, int cooldown) {
        // Only the "astran" skill plays the roster cast effect.
        if (instance.getSkillId().getPath().equals("astran")) RosterFx.cast(entity, "astran", mode);
        instance.setCoolDown(cooldown, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }
}
