/*
 * Keeps a server-wide saved map from subordinate mob UUIDs to their owner UUIDs, and turns
 * eligible hostile mobs killed by a player with the "arthur" skill slotted into that player's
 * followers. Event listeners registered in init keep the map current as entities join, leave, die
 * and tick. The same listeners attach a HostGoal to every mob. That goal asks active() whether its
 * mob is one of the owner's capped set of working followers. It then either guards the owner or
 * stays idle.
 */
package dev.priteto.skills.legend;

import dev.priteto.skills.classes.ClassSkills;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class LegendRoster extends SavedData {
    private static final String KEY = "priteto_chaos_roster";
    /**
     * Mob UUID to owner UUID; LinkedHashMap keeps save order equal to insertion order, and only
     * this map is persisted.
     */
    private final Map<UUID, UUID> owners = new LinkedHashMap<>();
    /**
     * Per-owner set of mob UUIDs allowed to act, rebuilt lazily and never saved.
     */
    private final Map<UUID, Set<UUID>> activeCache = new HashMap<>();
    /**
     * Long.MIN_VALUE marks an empty cache; active() tests it separately because now -
     * Long.MIN_VALUE overflows to a negative number and would never reach 20.
     */
    private long cachedAt = Long.MIN_VALUE;

    /**
     * Always reads the overworld's data storage, whatever level is passed, so every dimension
     * shares one roster; the first call creates an empty one.
     */
    public static LegendRoster get(ServerLevel l) {
        return l.getServer().overworld().getDataStorage().computeIfAbsent(new Factory<>(LegendRoster::new, LegendRoster::load), KEY);
    }

    private static LegendRoster load(CompoundTag t, HolderLookup.Provider provider) {
        LegendRoster r = new LegendRoster();
        // Type 10 is the compound tag type, so only compound entries of "members" are read.
        ListTag l = t.getList("members", Tag.TAG_COMPOUND);
        for (int i = 0; i < l.size(); i++) {
            CompoundTag c = l.getCompound(i);
            // Entries missing either UUID are dropped silently instead of failing the whole load.
            if (c.hasUUID("mob") && c.hasUUID("owner")) {
                r.owners.put(c.getUUID("mob"), c.getUUID("owner"));
            }
        }
        return r;
    }

    @Override
    public CompoundTag save(CompoundTag t, HolderLookup.Provider provider) {
        ListTag l = new ListTag();
        owners.forEach((mob, owner) -> {
            CompoundTag c = new CompoundTag();
            c.putUUID("mob", mob);
            c.putUUID("owner", owner);
            l.add(c);
        });
        t.put("members", l);
        return t;
    }

    /**
     * Linear scan over every entry, so the cost grows with the whole roster, not just this owner's
     * mobs.
     */
    public int count(UUID owner) {
        return (int) owners.values().stream().filter(owner::equals).count();
    }

    public void register(LivingEntity e) {
        // Knight entities are never tracked here.
        if (e instanceof Knight) {
            return;
        }
        // A dead entity is treated as leaving the roster.
        if (!e.isAlive()) {
            remove(e.getUUID());
            return;
        }
        UUID owner = SubordinateHelper.getSubordinateOwnerUUID(e);
        // With no owner, the entry is removed, otherwise overwritten; either way the previous
        // owner comes back, e.g. re-registering a mob still owned by A returns A, so nothing is
        // marked dirty.
        UUID old = owner == null ? owners.remove(e.getUUID()) : owners.put(e.getUUID(), owner);
        if (!Objects.equals(old, owner)) {
            setDirty();
        }
    }

    public void remove(UUID uuid) {
        if (owners.remove(uuid) != null) {
            setDirty();
        }
    }

    public boolean active(Mob mob, ServerPlayer owner) {
        long now = owner.server.overworld().getGameTime();
        // The cache is shared by all owners and cleared at most once per 20 overworld ticks, so
        // follower changes can take up to a second to show.
        if (now - cachedAt >= 20 || cachedAt == Long.MIN_VALUE) {
            activeCache.clear();
            cachedAt = now;
        }
        Set<UUID> ids = activeCache.computeIfAbsent(owner.getUUID(), uuid -> {
            Set<UUID> selected = new HashSet<>();
            for (Entity entity : owner.serverLevel().getAllEntities()) {
                // Only the first activeFollowers living, non-Knight mobs found in the owner's
                // current level are picked; mobs in other dimensions are never active, and which
                // ones win depends on entity iteration order.
                if (entity instanceof Mob m && m.isAlive() && uuid.equals(SubordinateHelper.getSubordinateOwnerUUID(m)) && !(m instanceof Knight) && selected.size() < LegendConfig.current.activeFollowers) {
                    selected.add(m.getUUID());
                }
            }
            return selected;
        });
        return ids.contains(mob.getUUID());
    }

    /**
     * A mob qualifies only if it is an Enemy, has no owner, is not a tamed pet, is not allied to
     * the player, and is not listed in protectedRecruitment or in any of the three boss tags.
     */
    public static boolean eligible(Mob mob, ServerPlayer king) {
        return !mob.getType().is(TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse("tensura:boss_for_hero")))
                && mob instanceof Enemy
                && !(mob instanceof Knight)
                && !ClassSkills.ally(king, mob)
                && SubordinateHelper.getSubordinateOwnerUUID(mob) == null
                && !(mob instanceof TamableAnimal pet && pet.isTame())
                && !LegendConfig.current.protectedRecruitment.contains(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString())
                && !mob.getType().is(TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse("c:bosses")))
                && !mob.getType().is(TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse("tensura:bosses")));
    }

    public static void init() {
        // Every mob joining a server level gets a top-priority HostGoal, which stays idle unless
        // the mob was recruited.
        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            if (e.getLevel() instanceof ServerLevel l && e.getEntity() instanceof Mob m) {
                m.goalSelector.addGoal(0, new HostGoal(m));
                get(l).register(m);
            }
        });
        NeoForge.EVENT_BUS.addListener((EntityLeaveLevelEvent e) -> {
            // Only removals that destroy the entity, such as death or discard, drop it; mobs in
            // unloading chunks keep their entry.
            if (e.getLevel() instanceof ServerLevel l && e.getEntity().getRemovalReason() != null && e.getEntity().getRemovalReason().shouldDestroy()) {
                get(l).remove(e.getEntity().getUUID());
            }
        });
        // Lowest priority lets other handlers cancel the death first, and death() returns early on
        // a cancelled event.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LegendRoster::death);
        NeoForge.EVENT_BUS.addListener((EntityTickEvent.Post e) -> {
            // Re-registers each mob every 100 ticks so ownership changes made elsewhere reach the
            // roster.
            if (e.getEntity() instanceof Mob m && m.level() instanceof ServerLevel l && m.tickCount % 100 == 0) {
                get(l).register(m);
            }
        });
    }

    private static void death(LivingDeathEvent e) {
        if (!(e.getEntity().level() instanceof ServerLevel l) || e.isCanceled()) {
            return;
        }
        LivingEntity victim = e.getEntity();
        get(l).remove(victim.getUUID());
        if (!(victim instanceof Mob mob) || !(e.getSource().getEntity() instanceof ServerPlayer p) || !LegendService.slotted(p, "arthur") || !eligible(mob, p)) {
            return;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(mob);
        if (existence == null) {
            return;
        }
        // Cancelling the death keeps the mob alive; it is then healed and its aggression cleared
        // so it does not turn on its new owner.
        e.setCanceled(true);
        mob.setHealth(mob.getMaxHealth());
        mob.setTarget(null);
        mob.setLastHurtByMob(null);
        existence.setPermanentOwner(p.getUUID());
        existence.markDirty();
        mob.setPersistenceRequired();
        // HostGoal.canUse checks this flag, so only mobs recruited this way are steered by the
        // goal.
        mob.getPersistentData().putBoolean("chaos_recruited", true);
        SubordinateHelper.setProtect(mob);
        get(l).register(mob);
        LegendService.tell(p, "Recruited " + mob.getName().getString() + " into your host.");
    }

    /**
     * Claims movement, look and target control, so while it runs, lower-priority goals using those
     * flags are blocked.
     */
    private static final class HostGoal extends Goal {
        private final Mob mob;
        private ServerPlayer king;

        HostGoal(Mob mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            // The owner is looked up again on each check; an offline, dead or other-dimension
            // owner leaves the goal unused.
            if (!mob.getPersistentData().getBoolean("chaos_recruited") || !(mob.level() instanceof ServerLevel l)) {
                return false;
            }
            UUID id = SubordinateHelper.getSubordinateOwnerUUID(mob);
            king = id == null ? null : l.getServer().getPlayerList().getPlayer(id);
            return king != null && king.isAlive() && king.level() == mob.level();
        }

        @Override
        public void tick() {
            if (king == null) {
                return;
            }
            // Command value 1 holds every follower in place.
            int command = LegendService.data(king).getInt("command");
            if (command == 1 || !LegendRoster.get((ServerLevel) mob.level()).active(mob, king)) {
                mob.getNavigation().stop();
                mob.setTarget(null);
                return;
            }
            // The enemy is whoever last hurt the owner; if that attacker is missing, dead or not
            // an enemy, the mob the owner last hit is used instead.
            LivingEntity enemy = king.getLastHurtByMob();
            if (enemy == null || !enemy.isAlive() || !ClassSkills.enemy(king, enemy)) {
                enemy = king.getLastHurtMob();
            }
            // 1024 is 32 squared, so enemies more than 32 blocks from the owner are ignored; the
            // mob then follows the owner when further than 4 blocks (16 squared) and stops
            // otherwise.
            if (enemy == null || !enemy.isAlive() || !ClassSkills.enemy(king, enemy) || king.distanceToSqr(enemy) >= 1024) {
                mob.setTarget(null);
                if (mob.distanceToSqr(king) > 16) {
                    mob.getNavigation().moveTo(king, 1.1);
                } else {
                    mob.getNavigation().stop();
                }
                return;
            }
            mob.setTarget(enemy);
            mob.getNavigation().moveTo(enemy, 1.2);
            mob.getLookControl().setLookAt(enemy);
            // Attacks at most once per 20 ticks, only within 3 blocks (9 squared) and with line of
            // sight.
            if (mob.tickCount % 20 == 0 && mob.distanceToSqr(enemy) < 9 && mob.hasLineOfSight(enemy)) {
                mob.doHurtTarget(enemy);
            }
        }
    }
}
