// Stand-in for ManasCore's SkillStorage (plain host for this mod): the skills one living entity has
// learned, kept in Entity.hostData. Learning and forgetting ask SkillEvents first. ManasCore ticks
// the storage every entity tick (see ManasCore.init): a running key hold, onTick of the skills that
// canTick, and each second the cooldowns and the remove time of temporary skills.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.api.Skills;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class SkillStorage implements Skills {
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();
    final Map<ResourceLocation, Integer> selectedModes = new HashMap<>();
    SkillInput.Hold hold;
    private LivingEntity owner;
    private int ticks;

    private SkillStorage(LivingEntity owner) { this.owner = owner; }

    public static SkillStorage of(LivingEntity entity) { return (SkillStorage) entity.hostData.computeIfAbsent(SkillStorage.class, k -> new SkillStorage(entity)); }

    public LivingEntity getOwner() { return owner; }
    public Collection<ManasSkillInstance> getLearnedSkills() { return Collections.unmodifiableCollection(skills.values()); }
    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) { return Optional.ofNullable(skills.get(id)); }
    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) { return getSkill(skill.getRegistryName()); }

    public boolean learnSkill(ManasSkill skill) { return learnSkill(skill.createDefaultInstance()); }
    public boolean learnSkill(ManasSkillInstance instance) {
        ResourceLocation id = instance.getSkillId();
        if (id == null || skills.containsKey(id)) return false;
        Changeable<Component> message = Changeable.of(null);
        if (SkillEvents.UNLOCK_SKILL.invoke(l -> l.unlockSkill(instance, owner, message)).isFalse()) return false;
        instance.setOwningStorage(this);
        skills.put(id, instance);
        tell(message.get());
        return true;
    }

    public void forgetSkill(ResourceLocation id) { ManasSkillInstance instance = skills.get(id); if (instance != null) forgetSkill(instance); }
    public void forgetSkill(ManasSkill skill) { getSkill(skill).ifPresent(this::forgetSkill); }
    public void forgetSkill(ManasSkillInstance instance) {
        ResourceLocation id = instance.getSkillId();
        if (skills.get(id) != instance) return;
        Changeable<Component> message = Changeable.of(null);
        if (SkillEvents.REMOVE_SKILL.invoke(l -> l.removeSkill(instance, owner, message)).isFalse()) return;
        skills.remove(id);
        selectedModes.remove(id);
        if (hold != null && hold.instance == instance) hold = null;
        instance.setOwningStorage(null);
        tell(message.get());
    }

    /** Marks the storage for syncing; client and server share these objects here, so it is done. */
    public void markDirty() {}
    /** Asks for the storage to be ticked; every storage is ticked each tick here. */
    public void markActiveTick() {}

    private void tell(Component message) { if (message != null && owner instanceof Player player) player.sendSystemMessage(message); }

    /** A respawned player keeps the skills of the one it replaces. */
    public void moveTo(LivingEntity newOwner) {
        owner = newOwner;
        hold = null;
        newOwner.hostData.put(SkillStorage.class, this);
    }

    public void tick() {
        if (hold != null) SkillInput.step(this);
        for (ManasSkillInstance instance : List.copyOf(skills.values()))
            if (instance.getOwningStorage() == this && instance.canTick(owner)) instance.onTick(owner);
        if (++ticks % 20 != 0) return;
        for (ManasSkillInstance instance : List.copyOf(skills.values())) {
            instance.decreaseCoolDowns();
            if (instance.getRemoveTime() > 0) {
                instance.setRemoveTime(instance.getRemoveTime() - 1);
                if (instance.getRemoveTime() == 0) forgetSkill(instance);
            }
        }
    }
}
