/*
 * Brings a mob's skills on the server into line with the configured mob rules. The skills from all
 * matching rules are compared with the ids this code recorded in the mob's persistent data.
 * Recorded skills that are no longer wanted are forgotten and wanted ones are taught, then toggle
 * states are set and the recorded set is written back.
 */
package dev.priteto.skills.classes;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public final class MobSkills {
    public static void reconcile(Mob mob) {
        if (mob.level().isClientSide) return;
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString(); Set<String> desired = new HashSet<>(); boolean activate = true;
        // Every matching rule adds skills, but the last match alone sets activation; a null flag
        // means activate.
        for (ClassConfig.MobRule r : ClassConfig.mobs.mobs()) if (ResourceLocation.parse(r.mob()).toString().equals(id)) { desired.addAll(r.skills()); activate = !Boolean.FALSE.equals(r.activateToggleable()); }
        CompoundTag tag = mob.getPersistentData(); Set<String> owned = new HashSet<>(); for (Tag t : tag.getList("pande_assigned_skills", Tag.TAG_STRING)) owned.add(t.getAsString());
        if (desired.isEmpty() && owned.isEmpty()) return;
        SkillStorage storage = SkillAPI.getSkillsFrom(mob);
        // Only recorded skills are forgotten, so skills the mob got some other way are left alone.
        for (String old : new HashSet<>(owned)) if (!desired.contains(old)) { storage.forgetSkill(ResourceLocation.parse(old)); owned.remove(old); }
        // Skips reserved, already known and unregistered skills. New instances carry
        // NoMagiculeCost and are recorded only if learning succeeds.
        for (String skill : desired) { if (ClassConfig.reserved(skill)) continue; ResourceLocation key = ResourceLocation.parse(skill); if (storage.getSkill(key).isPresent()) continue; ManasSkill value = SkillAPI.getSkillRegistry().get(key); if (value != null) { ManasSkillInstance i = value.createDefaultInstance(); i.getOrCreateTag().putBoolean("NoMagiculeCost", true); if (SkillHelper.learnSkill(mob, i)) owned.add(skill); } }
        for (String key : owned) { Optional<ManasSkillInstance> found = storage.getSkill(ResourceLocation.parse(key)); if (found.isPresent()) { ManasSkillInstance i = found.get(); if (i.canBeToggled(mob) && i.isToggled() != activate) { i.setToggled(activate); if (activate) i.onToggleOn(mob); else i.onToggleOff(mob); i.markDirty(); storage.markActiveTick(); } } }
        ListTag list = new ListTag(); owned.stream().sorted().forEach(s -> list.add(StringTag.valueOf(s))); tag.put("pande_assigned_skills", list);
    }
}
