/*
 * Runs one timed, server-side sweeping slash per player. begin records a Slash keyed by the
 * caster's UUID, and the post-tick handler advances every recorded slash one tick at a time
 * through a charge-up, a release, a travelling wave that damages what it crosses, and a finisher
 * at full reach. All positions come from the origin and horizontal heading captured at cast time,
 * so the wave keeps its path however the caster moves. Errors in activation, scheduling and each
 * hit are caught and passed to SkillGuard.
 */
package dev.priteto.skills.weapon;

import dev.priteto.skills.util.SkillGuard;
import dev.priteto.skills.vfx.AaaMagicFx;
import dev.priteto.skills.vfx.HighVfx;
import dev.priteto.skills.vfx.SafeCinematicVfx;
import dev.priteto.skills.vfx.SignatureArts;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

public final class ReidSlash {
    private static final int WINDUP = 14; // ticks of charge-up before the slash is released
    private static final int ACTIVE = 26; // ticks the slash wave travels outward
    private static final double REACH = 100.0; // distance the horizontal wave covers
    /**
     * At most one slash per caster. An entry is removed when it finishes, when its caster leaves,
     * dies or changes level, or when activation fails.
     */
    private static final Map<UUID, Slash> ACTIVE_SLASHES = new HashMap<>();

    private static final class Slash {
        final UUID caster;
        final ServerLevel level;
        final Vec3 origin;
        final Vec3 direction;
        final Vec3 across;
        final int aura;
        /**
         * UUIDs already damaged by this slash. A target stays inside the wave front for several
         * ticks but is hit only once.
         */
        final Set<UUID> hit = new HashSet<>();
        /**
         * Ticks since activation. It is incremented before the stage checks, so the first tick
         * sees 1.
         */
        int age;

        Slash(ServerPlayer caster) {
            this.caster = caster.getUUID();
            this.level = caster.serverLevel();
            // Fixed at cast time at about chest height. The wave never follows the caster
            // afterwards.
            this.origin = caster.position().add(0, 1.1, 0);
            Vec3 facing = caster.getLookAngle();
            Vec3 horizontal = new Vec3(facing.x, 0, facing.z);
            // Looking nearly straight up or down leaves almost no horizontal component, so the
            // heading falls back to +Z instead of normalising a near-zero vector.
            this.direction = horizontal.lengthSqr() < .001 ? new Vec3(0, 0, 1) : horizontal.normalize();
            // Horizontal perpendicular to the heading (rotated 90 degrees), used to measure
            // sideways distance from the wave's centre line.
            this.across = new Vec3(-direction.z, 0, direction.x);
            this.aura = readTeamAura(caster);
        }
    }

    private ReidSlash() {
    }

    /**
     * Uses the team's formatting colour when there is one. No team, a format with no colour value,
     * or any runtime error all give the default.
     */
    private static int readTeamAura(ServerPlayer caster) {
        try {
            if (caster.getTeam() == null || caster.getTeam().getColor().getColor() == null)
                return 0x6CCFFF;
            return caster.getTeam().getColor().getColor();
        } catch (RuntimeException e) {
            return 0x6CCFFF;
        }
    }

    public static boolean begin(ServerPlayer caster) {
        try {
            return beginChecked(caster);
        } catch (LinkageError | RuntimeException error) {
            // Drops an entry left behind by a failed start, since beginChecked refuses any caster
            // who already has an entry.
            ACTIVE_SLASHES.remove(caster.getUUID());
            SkillGuard.error(caster, "Dragon Sword Reid activation", error);
            return false;
        }
    }

    private static boolean beginChecked(ServerPlayer caster) {
        // Refuses a second cast while the caster's previous slash is still running.
        if (caster.isSpectator() || !caster.isAlive() || ACTIVE_SLASHES.containsKey(caster.getUUID())) {
            return false;
        }
        Slash slash = new Slash(caster);
        ACTIVE_SLASHES.put(caster.getUUID(), slash);
        Vec3 start = slash.origin;
        slash.level.playSound(null, start.x, start.y, start.z, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS,
                1.8F, .65F);
        SafeCinematicVfx.reid(caster);
        AaaMagicFx.emit(slash.level, start, "REID", 0, 1.5f);
        return true;
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs on every post tick before the slash updates, outside this method's error guard.
        SignatureArts.tick(event.getServer());
        try {
            onServerTickChecked(event);
        } catch (LinkageError | RuntimeException error) {
            SkillGuard.error(null, "Dragon Sword Reid slash schedule", error);
        }
    }

    private static void onServerTickChecked(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        Iterator<Slash> it = ACTIVE_SLASHES.values().iterator();
        while (it.hasNext()) {
            Slash slash = it.next();
            ServerPlayer caster = server.getPlayerList().getPlayer(slash.caster);
            // Cancels the slash without its finisher when the caster logs out, dies or is in
            // another level. Removing through the iterator keeps the loop valid.
            if (caster == null || !caster.isAlive() || caster.serverLevel() != slash.level) {
                it.remove();
                continue;
            }
            slash.age++;
            // With WINDUP 14, ages 1 to 13 charge, with visuals on even ages only (six calls). Age
            // 14 releases, ages 15 to 40 sweep, and age 41 plays the finisher and removes the
            // entry.
            if (slash.age < WINDUP) {
                if (slash.age % 2 == 0)
                    charge(slash);
            } else if (slash.age == WINDUP) {
                caster.swing(InteractionHand.MAIN_HAND, true);
                slash.level.playSound(null, slash.origin.x, slash.origin.y, slash.origin.z,
                        SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 1.1F, 1.7F);
                AaaMagicFx.emit(slash.level, slash.origin.add(slash.direction.scale(9)), "REID", 1, 2.4f);
            } else if (slash.age <= WINDUP + ACTIVE) {
                sweep(slash, caster);
            } else {
                Vec3 impact = slash.origin.add(slash.direction.scale(REACH));
                HighVfx.reidFinisher(slash.level, impact, slash.direction);
                HighVfx.sendParticles(slash.level, ParticleTypes.FLASH, impact.x, impact.y, impact.z, 2, .1, .1, .1, 0);
                AaaMagicFx.emit(slash.level, impact, "REID_IMPACT", 1, 1.6f);
                it.remove();
            }
        }
    }

    private static DustParticleOptions dust(int rgb, float size) {
        return new DustParticleOptions(new Vector3f(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f,
                (rgb & 255) / 255f), size);
    }

    private static void charge(Slash slash) {
        HighVfx.reidWindup(slash.level, slash.origin, slash.direction, slash.age, dust(slash.aura, 1.3f));
    }

    private static void sweep(Slash slash, ServerPlayer caster) {
        // Progress runs from 1/26 at age 15 to 1.0 at age 40. The front therefore moves from about
        // 5.85 to 102 blocks out, roughly 3.85 blocks per tick.
        double progress = (slash.age - WINDUP) / (double) ACTIVE;
        double front = 2 + progress * REACH;
        Vec3 midpoint = slash.origin.add(slash.direction.scale(front));
        HighVfx.reidWave(slash.level, midpoint, slash.direction, slash.age, dust(slash.aura, 2.1f),
                dust(0xFFC34D, 1.6f), REACH / 26);
        if (slash.age % 4 == 0)
            slash.level.playSound(null, midpoint.x, midpoint.y, midpoint.z, SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.PLAYERS, 1.2F, .52F);

        // A coarse box around the front (31 blocks horizontally, covering the cone's 30.4 at full
        // reach, 17 vertically) limits the candidates, and the exact shape test follows.
        AABB check = new AABB(midpoint, midpoint).inflate(31, 17, 31);
        for (LivingEntity target : slash.level.getEntitiesOfClass(LivingEntity.class, check, LivingEntity::isAlive)) {
            // Skips the caster, anyone already hit and anyone allied with the caster.
            if (target == caster || slash.hit.contains(target.getUUID()) || caster.isAlliedTo(target))
                continue;
            // Other players are hit only when the server allows PvP and they are in neither
            // creative nor spectator mode.
            if (target instanceof ServerPlayer other && (!caster.getServer().isPvpAllowed() || other.isCreative() || other.isSpectator()))
                continue;
            Vec3 delta = target.position().subtract(slash.origin);
            double forward = delta.dot(slash.direction);
            // Example: a target 50 blocks ahead is accepted while the front is between 45.2 and
            // 54.8, if it is at most 19 blocks to the side and 8 blocks above or below the origin.
            double lateral = Math.abs(delta.dot(slash.across));
            // Only targets near the advancing wave front, inside a cone that widens with distance
            if (forward < 0 || forward > REACH + 2 || Math.abs(delta.y) > 8
                    || Math.abs(forward - front) > 4.8 || lateral > 8.0 + forward * .22) {
                continue;
            }
            // Marked before damage is applied, so a failing hit is not retried on later ticks.
            slash.hit.add(target.getUUID());
            hitTarget(slash, caster, target);
        }
    }

    /**
     * Each target is guarded separately, so an error on one does not stop the loop over the rest.
     */
    private static void hitTarget(Slash slash, ServerPlayer caster, LivingEntity target) {
        try {
            hitTargetChecked(slash, caster, target);
        } catch (LinkageError | RuntimeException error) {
            SkillGuard.error(caster, "Dragon Sword Reid hit", error);
        }
    }

    private static void hitTargetChecked(Slash slash, ServerPlayer caster, LivingEntity target) {
        DamageSource source = TensuraDamageTypes.getEntityDamageSource(slash.level,
                TensuraDamageTypes.SEVERANCE, caster);
        ReidSafety.decorate(source);
        // Both amounts scale with maximum health and are clamped. At 20 max health the values 480
        // and 140 rise to the floors of 9,000 and 3,500; at 1,000 they come out as 24,000 and
        // 7,000.
        float physical = Math.min(25_000_000f, Math.max(9_000f, target.getMaxHealth() * 24f));
        float spiritual = Math.min(6_000_000f, Math.max(3_500f, target.getMaxHealth() * 7f));
        target.hurt(source, physical);
        // Clears the cooldown a successful hurt sets, so damage applied right after is not
        // absorbed by it.
        target.invulnerableTime = 0;
        TensuraDamageHelper.directSpiritualHurt(target, caster, source, spiritual);
        Vec3 pos = target.position().add(0, 1, 0);
        SafeCinematicVfx.impact(slash.level, pos, "REID_IMPACT");
        HighVfx.sendParticles(slash.level, ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 28, .55, 1.2, .55, .12);
        HighVfx.sendParticles(slash.level, dust(slash.aura, 2.1f), pos.x, pos.y, pos.z, 32, .8, 1, .8, .1);
        AaaMagicFx.emit(slash.level, pos, "REID_IMPACT", 1, 1.2f);
    }
}
