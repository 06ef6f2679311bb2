// Stand-in for ManasCore's ManasSkill (plain host for this mod): a registered skill and the hooks
// ManasCore calls on it (key press/hold/release from SkillInput, ticks, toggles and damage).
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class ManasSkill {
    public ManasSkillInstance createDefaultInstance() { return new ManasSkillInstance(this); }
    public ResourceLocation getRegistryName() { return SkillAPI.getSkillRegistry().getId(this); }
    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return Component.translatable(id == null ? "skill.unregistered" : id.getNamespace() + ".skill." + id.getPath());
    }
    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        return id == null ? null : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/skill/" + id.getPath() + ".png");
    }
    public int getMaxMastery() { return 100; }

    /** Adds one mastery point, up to getMaxMastery. */
    public void addMasteryPoint(ManasSkillInstance instance, LivingEntity entity) {
        if (instance.getMastery() >= getMaxMastery()) return;
        instance.setMastery(Math.min(getMaxMastery(), instance.getMastery() + 1));
        instance.markDirty();
    }

    // Modes: the key engine casts in the selected mode and cycles it with nextMode.
    public int getModes(ManasSkillInstance instance) { return 1; }
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean backwards) {
        return Math.floorMod(mode + (backwards ? -1 : 1), Math.max(1, getModes(instance)));
    }
    public String getModeId(ManasSkillInstance instance, int mode) { return String.valueOf(mode); }
    public Component getModeName(ManasSkillInstance instance, int mode) { return getName(); }

    // Key input, called by SkillInput.
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {}
    /** Called every tick the key is held, from heldTicks 0; false ends the hold. */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) { return true; }
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {}
    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) { return Integer.MAX_VALUE; }
    /** Whether a hold that ends because onHeld answered false still calls onRelease. */
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) { return false; }

    // Ticks and toggles.
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return false; }
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {}
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return false; }
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {}
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {}

    // Damage hooks, asked while a hit is incoming; false cancels the hit, amount may be changed.
    /** The attacker's skills, for a hit it deals with its own body (direct entity = attacker). */
    public boolean onTouchEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target, DamageSource source, Changeable<Float> amount) { return true; }
    /** The attacker's skills, for every hit it causes. */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target, DamageSource source, Changeable<Float> amount) { return true; }
    /** The victim's skills. */
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) { return true; }
}
