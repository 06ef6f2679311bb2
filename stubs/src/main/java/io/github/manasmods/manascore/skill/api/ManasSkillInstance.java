// Stand-in for ManasCore's ManasSkillInstance (plain host for this mod): one learned skill of one
// entity with its mastery, per-mode cooldowns (seconds, counted down by the owning storage), toggle
// state, tag and remove time. The hook methods hand over to the skill.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import java.util.ArrayList;
import java.util.List;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private final List<Integer> cooldowns = new ArrayList<>();
    private SkillStorage storage;
    private CompoundTag tag;
    private double mastery;
    private boolean toggled;
    private int removeTime = -1;

    public ManasSkillInstance(ManasSkill skill) { this.skill = skill; }

    public ManasSkill getSkill() { return skill; }
    public ResourceLocation getSkillId() { return skill.getRegistryName(); }
    public CompoundTag getTag() { return tag; }
    public CompoundTag getOrCreateTag() { if (tag == null) tag = new CompoundTag(); return tag; }
    /** Marks the instance for syncing; client and server share these objects here, so it is done. */
    public void markDirty() {}

    public boolean hasOwningStorage() { return storage != null; }
    public SkillStorage getOwningStorage() { return storage; }
    public void setOwningStorage(SkillStorage storage) { this.storage = storage; }

    public double getMastery() { return mastery; }
    public void setMastery(double mastery) { this.mastery = mastery; markDirty(); }
    public void addMasteryPoint(LivingEntity entity) { skill.addMasteryPoint(this, entity); }

    /** One cooldown per mode, in seconds. */
    public List<Integer> getCooldownList() {
        while (cooldowns.size() < Math.max(1, skill.getModes(this))) cooldowns.add(0);
        return cooldowns;
    }
    public int getCoolDown(int mode) { return mode >= 0 && mode < getCooldownList().size() ? cooldowns.get(mode) : 0; }
    public boolean onCoolDown(int mode) { return getCoolDown(mode) > 0; }
    public void setCoolDown(int cooldown, int mode) {
        getCooldownList();
        while (cooldowns.size() <= mode) cooldowns.add(0);
        cooldowns.set(mode, Math.max(0, cooldown));
        markDirty();
    }
    public void setCoolDowns(int cooldown) { for (int mode = 0; mode < getCooldownList().size(); mode++) setCoolDown(cooldown, mode); }
    /** One second passed: every running cooldown drops by one. */
    public void decreaseCoolDowns() { for (int i = 0; i < cooldowns.size(); i++) if (cooldowns.get(i) > 0) cooldowns.set(i, cooldowns.get(i) - 1); }

    /** A temporary skill is forgotten when its remove time (seconds) runs out; -1 keeps it. */
    public boolean isTemporarySkill() { return removeTime >= 0; }
    public int getRemoveTime() { return removeTime; }
    public void setRemoveTime(int seconds) { removeTime = seconds; }

    public boolean isToggled() { return toggled; }
    public void setToggled(boolean toggled) { this.toggled = toggled; markDirty(); }
    public boolean canBeToggled(LivingEntity entity) { return skill.canBeToggled(this, entity); }
    public void onToggleOn(LivingEntity entity) { skill.onToggleOn(this, entity); }
    public void onToggleOff(LivingEntity entity) { skill.onToggleOff(this, entity); }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) { skill.onPressed(this, entity, keyNumber, mode); }
    public boolean onHeld(LivingEntity entity, int heldTicks, int mode) { return skill.onHeld(this, entity, heldTicks, mode); }
    public void onRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode) { skill.onRelease(this, entity, heldTicks, keyNumber, mode); }
    public boolean canTick(LivingEntity entity) { return skill.canTick(this, entity); }
    public void onTick(LivingEntity entity) { skill.onTick(this, entity); }
    public boolean onTouchEntity(LivingEntity attacker, LivingEntity target, DamageSource source, Changeable<Float> amount) { return skill.onTouchEntity(this, attacker, target, source, amount); }
    public boolean onDamageEntity(LivingEntity attacker, LivingEntity target, DamageSource source, Changeable<Float> amount) { return skill.onDamageEntity(this, attacker, target, source, amount); }
    public boolean onTakenDamage(LivingEntity entity, DamageSource source, Changeable<Float> amount) { return skill.onTakenDamage(this, entity, source, amount); }
}
