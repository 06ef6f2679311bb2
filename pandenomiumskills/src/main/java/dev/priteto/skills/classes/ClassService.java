/*
 * Ties configured classes to skills: each class grants one skill whose tag records the owning
 * player and the class id, and all class progress lives in one compound in the entity's persistent
 * data. Event listeners refuse unlocks, plunders and removals of these skills unless the service
 * itself is acting, which it signals through a thread-local flag set by select, reconcile and
 * reset. A periodic tick repairs each player's skills against the stored class. Death events fill
 * the kill and victim counters that missing and progress later read.
 */
package dev.priteto.skills.classes;

import dev.architectury.event.EventResult;
import dev.priteto.skills.discovery.ClaimCompat;
import dev.priteto.skills.discovery.Research;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class ClassService {
    /**
     * KEY names the compound under persistent data; every method that sets INTERNAL clears it in a
     * finally block, so a throwing grant cannot leave the unlock and removal guards open.
     */
    public static final String KEY = "pande_class_progress"; private static final ThreadLocal<Boolean> INTERNAL = ThreadLocal.withInitial(() -> false); // true while this service itself grants or removes class skills
    /**
     * Creates the compound on first access, so callers always get a tag to write into, and select
     * and death write their counters and class id through it.
     */
    public static CompoundTag data(LivingEntity entity) { CompoundTag all = entity.getPersistentData(); if (!all.contains(KEY)) all.put(KEY, new CompoundTag()); return all.getCompound(KEY); }
    /**
     * The stored "class" string is empty until a class is picked, and callers treat a null result
     * as no class.
     */
    public static ClassConfig.Definition chosen(LivingEntity entity) { return ClassConfig.find(data(entity).getString("class")); }
    /**
     * A skill counts as a class skill if its id is reserved by the config or its tag carries a
     * class_owner UUID, so even a reserved skill obtained some other way is bound.
     */
    public static boolean bound(ManasSkillInstance instance) { return ClassConfig.reserved(instance.getSkillId().toString()) || instance.getTag()!=null && instance.getTag().hasUUID("class_owner"); }
    /**
     * Unbound skills are always allowed and mobs never hold bound ones. The owner UUID must match,
     * and on the server the player's current class must also name this skill and the tag's
     * class_id, so a skill from a previous class becomes unauthorized. The client only checks the
     * owner, since the class record is read from server-side data.
     */
    public static boolean authorized(LivingEntity owner, ManasSkillInstance instance) { if (!bound(instance)) return true; if (!(owner instanceof Player)) return false; CompoundTag tag=instance.getTag(); if (tag==null || !tag.hasUUID("class_owner") || !tag.getUUID("class_owner").equals(owner.getUUID())) return false; if (owner.level().isClientSide) return true; ClassConfig.Definition c=chosen(owner); return c!=null && c.skill().equals(instance.getSkillId().toString()) && c.id().equals(tag.getString("class_id")); }
    /**
     * Blocks removal only for a skill its rightful owner still holds, so stray or outdated copies
     * stay removable.
     */
    public static boolean protectedRemoval(LivingEntity owner, ManasSkillInstance instance) { return bound(instance) && authorized(owner, instance); }
    /**
     * Registers everything once with the mod bus; the skill listeners below depend on INTERNAL
     * being false outside this service's own grants.
     */
    public static void init(IEventBus bus) { ClassSkills.init(); ClassNetwork.init(bus); NullSuppression.init(); ClassMissiles.init();
        // Any bound skill is refused unless granted here, so class skills cannot be learned by
        // other means.
        SkillEvents.UNLOCK_SKILL.register((i,e,_c)->bound(i)&&!INTERNAL.get()?EventResult.interruptFalse():EventResult.pass());
        // Plunder checks only the reserved id, so a reserved skill cannot be stolen from anyone,
        // owner or not.
        TensuraSkillEvents.SKILL_PLUNDER.register((_t,_v,_r,s)->s.isPresent()&&ClassConfig.reserved(s.get().getRegistryName().toString())?EventResult.interruptFalse():EventResult.pass());
        SkillEvents.REMOVE_SKILL.register((i,e,_c)->protectedRemoval(e,i)&&!INTERNAL.get()?EventResult.interruptFalse():EventResult.pass());
        // A broken config at startup falls back to default classes and an empty mob list instead
        // of stopping the server.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent e)->{ try { ClassConfig.load(); } catch (Exception ex) { System.err.println("[Priteto Classes] Invalid config; using defaults, no mob assignments: "+ex.getMessage()); ClassConfig.current=ClassConfig.defaults(); ClassConfig.mobs=new ClassConfig.MobSettings(List.of()); }});
        // Resets the static config and network state so a later server in the same process starts
        // from defaults.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e)->{ ClassConfig.current=ClassConfig.defaults(); ClassConfig.mobs=new ClassConfig.MobSettings(List.of()); ClassNetwork.clear(); });
        // Clone fires on respawn and dimension return, so the progress compound is copied onto the
        // new player, with copy() keeping the two entities from sharing one tag.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.Clone e)->{ if (e.getOriginal().getPersistentData().contains(KEY)) e.getEntity().getPersistentData().put(KEY,e.getOriginal().getPersistentData().getCompound(KEY).copy()); });
        // Players are checked every 100 ticks and mobs at tick 5 of each 100, spreading the work.
        // A guardian is discarded once game time reaches its stored deadline; an absent or zero
        // deadline never expires.
        NeoForge.EVENT_BUS.addListener((EntityTickEvent.Post e)->{ if (e.getEntity() instanceof LivingEntity living && !living.level().isClientSide) { if (living instanceof ServerPlayer p && living.tickCount%100==0) reconcile(p); if (living instanceof Mob mob) { if (mob.tickCount%100==5) MobSkills.reconcile(mob); long until=mob.getPersistentData().getLong("pande_class_guardian_until"); if (until>0 && mob.level().getGameTime()>=until) mob.discard(); } } });
        NeoForge.EVENT_BUS.addListener(ClassService::death);
        // Requires permission level 2. A reload failure is reported and returns 0. Reset keeps
        // kill and victim records because it only clears bound skills and the class id.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e)->e.getDispatcher().register(Commands.literal("pandeclasses").requires(s->s.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("reload").executes(c->{ try { ClassConfig.load(); c.getSource().sendSuccess(()->Component.literal("Class and mob skill configs reloaded. Loaded mobs update within 5 seconds."),true); return 1; } catch (Exception ex) { c.getSource().sendFailure(Component.literal("Config rejected; previous settings retained: "+ex.getMessage())); return 0; } }))
            .then(Commands.literal("reset").then(Commands.argument("player", EntityArgument.player()).executes(c->{ reset(EntityArgument.getPlayer(c,"player")); c.getSource().sendSuccess(()->Component.literal("Class reset; quest history retained."),true); return 1; })))));
    }
    /**
     * Kill quests read the counter that death fills, discovery and advancement quests report 1
     * when done, and unknown types always report 0.
     */
    public static int progress(ServerPlayer player, ClassConfig.Quest quest) { return switch (quest.type()) { case "kill" -> data(player).getCompound("kills").getInt(quest.target());
        case "discovery" -> Research.data(player).getBoolean(quest.target())?1:0;
        case "advancement" -> { var a=player.getServer().getAdvancements().get(ResourceLocation.parse(quest.target())); yield a!=null && player.getAdvancements().getOrStartProgress(a).isDone()?1:0; }
        default -> 0; }; }
    /**
     * Returns a human-readable line for each unmet requirement; an empty list means the player may
     * take this class.
     */
    public static List<String> missing(ServerPlayer player, ClassConfig.Definition definition) {
        List<String> result=new ArrayList<>(); ClassConfig.Definition old=chosen(player); String id=data(player).getString("class");
        // A base class needs no class chosen; a higher tier needs the current class to be its
        // parent.
        if (definition.tier()==0) { if (!id.isEmpty()) result.add("A base class is already chosen"); } else if (old==null || !definition.parent().equals(old.id())) result.add("Requires parent class: "+definition.parent());
        // A missing existence record or a non-finite EP counts as 0; with 750.4 EP against 1000
        // the line reads "EP: 750 / 1000".
        IExistence ep=TensuraStorages.getExistenceFrom(player); double value=ep==null?0:ep.getEP(); if (!Double.isFinite(value)||value<definition.ep()) result.add("EP: "+(long)(Double.isFinite(value)?value:0)+" / "+(long)definition.ep());
        // Counts distinct victims, since death stores each victim UUID once.
        int kills=data(player).getCompound("player_victims").size(); if (kills<definition.playerKills()) result.add("Distinct player kills: "+kills+" / "+definition.playerKills());
        // A quest id absent from the current config is reported as missing and never satisfied.
        for (String qid:definition.quests()) { var q=ClassConfig.current.quests().stream().filter(v->v.id().equals(qid)).findFirst().orElse(null); if (q==null || progress(player,q)<q.count()) result.add(q==null?"Missing quest: "+qid:q.name()+": "+progress(player,q)+" / "+q.count()); }
        SkillStorage storage=SkillAPI.getSkillsFrom(player); for (String skill:definition.requiredSkills()) if (storage.getSkill(ResourceLocation.parse(skill)).isEmpty()) result.add("Required skill: "+skill);
        // Compares the mastery of the current class's skill; without a current class it counts as
        // 0.
        if (definition.mastery()>0) { double mastery=old==null?0:storage.getSkill(ResourceLocation.parse(old.skill())).map(ManasSkillInstance::getMastery).orElse(0.0); if (mastery<definition.mastery()) result.add("Parent skill mastery: "+(int)mastery+" / "+(int)definition.mastery()); }
        return result; }
    /** A fresh instance of a class's skill, bound to player and that class, with the saved mastery when it was saved for that skill. */
    private static ManasSkillInstance bind(ServerPlayer player, ManasSkill skill, ClassConfig.Definition d) { ManasSkillInstance i=skill.createDefaultInstance(); i.getOrCreateTag().putBoolean("NoMagiculeCost",true); i.getOrCreateTag().putUUID("class_owner",player.getUUID()); i.getOrCreateTag().putString("class_id",d.id()); if (d.skill().equals(data(player).getString("saved_skill"))) i.setMastery(data(player).getDouble("saved_mastery")); return i; }
    /**
     * The class id is written before learning so the new instance already passes authorized; only
     * after the skill appears in storage is the old class skill forgotten, and any failure
     * restores the previous id. A player who already holds the class skill is refused.
     */
    public static boolean select(ServerPlayer player, String id) { ClassConfig.Definition next=ClassConfig.find(id); if (next==null || !missing(player,next).isEmpty()) return false; ManasSkill skill=SkillAPI.getSkillRegistry().get(ResourceLocation.parse(next.skill())); if (skill==null) return false; SkillStorage storage=SkillAPI.getSkillsFrom(player); if (storage.getSkill(skill).isPresent()) return false; String previous=data(player).getString("class"); ClassConfig.Definition old=chosen(player); ManasSkillInstance instance=bind(player,skill,next); INTERNAL.set(true); try { data(player).putString("class",id); if (SkillHelper.learnSkill(player,instance) && storage.getSkill(skill).isPresent()) { if (old!=null) storage.forgetSkill(ResourceLocation.parse(old.skill())); storage.markDirty(); player.sendSystemMessage(Component.literal("Class chosen: "+next.name()+" — "+skill.getName().getString())); return true; } data(player).putString("class",previous); return false; } finally { INTERNAL.set(false); } }
    /**
     * Iterates a copy of the learned list because it forgets skills while looping. A held class
     * skill has its mastery snapshotted; a missing one is granted again with that mastery if the
     * saved skill id matches, so a lost class skill returns within 100 ticks.
     */
    public static void reconcile(ServerPlayer player) { SkillStorage storage=SkillAPI.getSkillsFrom(player); INTERNAL.set(true); try { for (ManasSkillInstance i:new ArrayList<>(storage.getLearnedSkills())) if (bound(i)&&!authorized(player,i)) storage.forgetSkill(i); ClassConfig.Definition d=chosen(player); if (d==null) return; ResourceLocation key=ResourceLocation.parse(d.skill()); Optional<ManasSkillInstance> found=storage.getSkill(key); if (found.isPresent()) { data(player).putDouble("saved_mastery",found.get().getMastery()); data(player).putString("saved_skill",d.skill()); } else { ManasSkill s=SkillAPI.getSkillRegistry().get(key); if (s!=null) { SkillHelper.learnSkill(player,bind(player,s,d)); } } } finally { INTERNAL.set(false); } }
    /**
     * Saved mastery stays stored, so choosing the same class again restores it.
     */
    public static void reset(ServerPlayer player) { INTERNAL.set(true); try { var storage=SkillAPI.getSkillsFrom(player); for (ManasSkillInstance i:new ArrayList<>(storage.getLearnedSkills())) if (bound(i)) storage.forgetSkill(i); data(player).remove("class"); } finally { INTERNAL.set(false); } }
    /**
     * Only a non-creative, non-spectator player killing another entity counts. Player victims that
     * are teammates, allies or in creative end the handler early, skipping kill counting too.
     * Victim entries cap at 10000 and kill counts at 100000. Only entity types named by some kill
     * quest are counted.
     */
    private static void death(LivingDeathEvent event) { if (!(event.getSource().getEntity() instanceof ServerPlayer player)||player==event.getEntity()||player.isCreative()||player.isSpectator()) return; if (event.getEntity() instanceof ServerPlayer victim) { if (victim.isCreative()||victim.isSpectator()||ClaimCompat.teammates(player,victim)||ClassSkills.ally(player,victim)) return; CompoundTag d=data(player); if (!d.contains("player_victims")) d.put("player_victims",new CompoundTag()); CompoundTag v=d.getCompound("player_victims"); if (v.size()<10000) v.putBoolean(victim.getUUID().toString(),true); } String type=BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()).toString(); if (ClassConfig.current.quests().stream().noneMatch(q->q.type().equals("kill")&&q.target().equals(type))) return; CompoundTag d=data(player); if (!d.contains("kills")) d.put("kills",new CompoundTag()); CompoundTag k=d.getCompound("kills"); k.putInt(type,Math.min(100_000,k.getInt(type)+1)); }
}
