/*
 * Runs server-side homing projectiles for class skills, kept in a static list and moved once per
 * server tick. launch queues a flight from the owner's eyes toward a target. tick moves each
 * flight up to 1.4 blocks, ends it on block contact, and on arrival calls the ability's hit on the
 * target and, above tier 0, on nearby enemies. Flights store entity UUIDs and look the entities up
 * again every tick, and the list is cleared when the server stops.
 */
package dev.priteto.skills.classes;

import dev.priteto.skills.vfx.RosterFx;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ClassMissiles {
    /**
     * Private and unsynchronised; it is reached only through launch, tick and the stop listener.
     */
    private static final List<Flight> FLIGHTS = new ArrayList<>();

    private static final class Flight {
        ServerLevel level;
        UUID owner;
        UUID target;
        ManasSkillInstance skill;
        Vec3 pos;
        float damage;
        /**
         * Lifetime in ticks. The pre-decrement removes a flight on its 50th tick, so it makes at
         * most 49 moves of 1.4 blocks, about 68.6 blocks.
         */
        int remaining = 50;

        Flight(ServerLevel level, LivingEntity owner, LivingEntity target, ManasSkillInstance skill, float damage) {
            this.level = level;
            this.owner = owner.getUUID();
            this.target = target.getUUID();
            this.skill = skill;
            this.damage = damage;
            // The flight starts at the owner's eye position.
            this.pos = owner.getEyePosition();
        }
    }

    public static void init() {
        // Each call registers another pair of listeners, so init must run once, or flights would
        // advance more than once per tick.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> tick());
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> FLIGHTS.clear());
    }

    public static boolean launch(ServerLevel l, LivingEntity owner, LivingEntity target, ManasSkillInstance i, float damage) {
        // Caps active flights at 256 overall and 4 per owner, and returns false without queuing
        // when either cap is reached; for example, a fifth flight by the same owner is refused.
        if (FLIGHTS.size() >= 256 || FLIGHTS.stream().filter(f -> f.owner.equals(owner.getUUID())).count() >= 4) return false;
        FLIGHTS.add(new Flight(l, owner, target, i, damage));
        return true;
    }

    private static void tick() {
        var it = FLIGHTS.iterator();
        while (it.hasNext()) {
            Flight f = it.next();
            // Also removes the flight when either entity is no longer found in its launch level,
            // either one is dead, or the owner no longer passes ClassService.authorized for the
            // skill.
            if (--f.remaining <= 0 || !(f.level.getEntity(f.owner) instanceof LivingEntity owner)
                    || !(f.level.getEntity(f.target) instanceof LivingEntity target) || !owner.isAlive()
                    || !target.isAlive() || !ClassService.authorized(owner, f.skill)) {
                it.remove();
                continue;
            }
            Vec3 destination = target.getBoundingBox().getCenter();
            Vec3 delta = destination.subtract(f.pos);
            // Snaps to the destination when it is closer than one step, so a flight never
            // overshoots.
            Vec3 next = delta.length() < 1.4 ? destination : f.pos.add(delta.normalize().scale(1.4));
            // Traces from the old to the new position against block colliders only, ignoring
            // fluids, with the owner as the context entity.
            var block = f.level.clip(new ClipContext(f.pos, next, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, owner));
            if (block.getType() != HitResult.Type.MISS) {
                RosterFx.emit(f.level, block.getLocation(), f.skill.getSkillId().toString(), delta, 0, true);
                it.remove();
                continue;
            }
            RosterFx.beam(f.level, f.pos, next, "class_beam");
            f.pos = next;
            // 0.5 is a squared distance, about 0.71 blocks. A flight therefore counts as arrived
            // when its starting distance was under roughly 2.1 blocks: either it snapped onto the
            // destination, or a 1.4-block step left it that close.
            if (next.distanceToSqr(destination) < 0.5) {
                ClassSkills.Ability ability = (ClassSkills.Ability) f.skill.getSkill();
                // If the target is no longer an enemy, the flight still ends here with its effect
                // but deals no damage.
                if (ClassSkills.enemy(owner, target)) {
                    ability.hit(f.skill, owner, target, 0, f.damage);
                    if (ability.tier > 0) {
                        // Higher tiers splash reduced damage onto nearby visible enemies
                        for (LivingEntity b : f.level.getEntitiesOfClass(LivingEntity.class,
                                target.getBoundingBox().inflate(ability.tier + 1),
                                b -> ClassSkills.enemy(owner, b) && b != target && target.hasLineOfSight(b))) {
                            ability.hit(f.skill, owner, b, 0, f.damage * 0.35f);
                        }
                    }
                }
                RosterFx.emit(f.level, next, f.skill.getSkillId().toString(), delta, 0, true);
                it.remove();
            }
        }
    }
}
