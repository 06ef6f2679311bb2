/*
 * Runs the six spells' effects on the server and schedules their delayed parts. cast checks the
 * player, that player's per-spell cooldown and, for the rift, a place to teleport to; it then
 * records the cooldown and fires the immediate effects. Multi-hit spells queue timed Pulse
 * entries, and every spell queues a Ring marker. Each server tick drains the pulses that are due
 * into impact, draws the live rings every tenth tick and expires old ones, and every 1200 ticks
 * it drops the cooldown entries of offline players.
 */
package dev.priteto.skills.magic;

import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.util.CombatTargets;
import dev.priteto.skills.util.SkillGuard;
import dev.priteto.skills.vfx.HighVfx;
import dev.priteto.skills.vfx.SafeCinematicVfx;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class MagicRituals {
    /**
     * id is the registry path and icon name, cost is the base magicule cost, cooldownTicks is the
     * base cooldown given to SkillBalance, and radius is the area-of-effect size. RIFT's own
     * strike uses a fixed 4.5 instead of its radius.
     */
    public enum Spell {
        CHAINS("abyssal_chains", 120, 240, 7.0),
        STARFALL("astral_starfall", 300, 400, 7.0),
        RIFT("crimson_rift", 180, 200, 8.0),
        SANCTUARY("crystal_sanctuary", 220, 500, 7.0),
        RENEWAL("renewal_rain", 175, 400, 6.0),
        STORM("storm_judgment", 260, 360, 7.0);

        final String id;
        final int cost;
        final int cooldownTicks;
        final double radius;

        Spell(String id, int cost, int cooldownTicks, double radius) {
            this.id = id;
            this.cost = cost;
            this.cooldownTicks = cooldownTicks;
            this.radius = radius;
        }
    }

    /**
     * A delayed hit that fires once the server tick count reaches due, at center in the given
     * level, on behalf of owner.
     */
    private record Pulse(UUID owner, ServerLevel level, Spell spell, Vec3 center, long due, int strike) {
    }

    private record Ring(ServerLevel level, Vec3 center, Spell spell, long finishTick) {
    }

    /**
     * Maps each player UUID to the tick at which each spell may next be cast.
     */
    private static final Map<UUID, EnumMap<Spell, Long>> NEXT_CAST = new HashMap<>();
    private static final ArrayList<Pulse> PULSES = new ArrayList<>();
    private static final ArrayList<Ring> RINGS = new ArrayList<>();

    private MagicRituals() {
    }

    /**
     * Does nothing for non-players, dead players, spectators, or a player with no server.
     */
    public static void cast(LivingEntity entity, Spell spell) {
        if (!(entity instanceof ServerPlayer player) || !player.isAlive() || player.isSpectator()) {
            return;
        }
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        long now = server.getTickCount();
        EnumMap<Spell, Long> cooldowns = NEXT_CAST.computeIfAbsent(player.getUUID(), ignored -> new EnumMap<>(Spell.class));
        // A spell with no stored cooldown defaults to a value far below any tick count, so the
        // first cast always passes this check.
        long next = cooldowns.getOrDefault(spell, -4611686018427387904L).longValue();
        if (now < next) {
            SkillGuard.blocked(player, spell.name(), "Spell is cooling down");
            return;
        }

        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // The aim point is the first block hit within 8 blocks, or the point 8 blocks along the
        // look if the ray hits nothing.
        Vec3 target = lookTarget(player, 8.0D);
        // The rift teleports before the cooldown is stored, so a failed search leaves the spell
        // ready to try again at once.
        if (spell == Spell.RIFT && !rift(player, eye, look, level)) {
            SkillGuard.blocked(player, spell.name(), "No safe teleport destination found");
            return;
        }
        // The cooldown is recorded before any effect runs. For example, CHAINS cast at tick 1000
        // with a resolved cooldown of 240 can be cast again from tick 1240.
        cooldowns.put(spell, now + SkillBalance.ticks(spell.id, 0, spell.cooldownTicks));

        switch (spell) {
            case CHAINS -> {
                Vec3 c = target.add(0.0D, 0.7D, 0.0D);
                visual(level, c, Spell.CHAINS, 34, ParticleTypes.SOUL_FIRE_FLAME);
                ring(level, c, spell, now + 60L);
                affectHostiles(player, level, c, spell.radius, e -> {
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
                    e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
                });
            }
            case STARFALL -> {
                Vec3 c = target.add(0.0D, 0.2D, 0.0D);
                visual(level, c, spell, 45, ParticleTypes.END_ROD);
                ring(level, c, spell, now + 56L);
                // Three meteors spread around the aim point land at now+17, now+30 and now+43.
                for (int i = 0; i < 3; i++) {
                    PULSES.add(new Pulse(player.getUUID(), level, spell, meteorTarget(c, i), now + 17L + i * 13L, i));
                }
            }
            case RIFT -> {
                Vec3 c = player.position().add(0.0D, 0.9D, 0.0D);
                visual(level, c, spell, 24, ParticleTypes.DRAGON_BREATH);
                sound(level, c, SoundEvents.ENDERMAN_TELEPORT, 1.1F);
                ring(level, c, spell, now + 16L);
                // Runs after the teleport, so it strikes hostiles within 4.5 blocks of the
                // destination for 18 damage.
                affectHostiles(player, level, c, 4.5D, e -> SpellDamage.hurt(e, player, spell.name(), 18.0F));
            }
            case SANCTUARY -> {
                Vec3 c = player.position().add(0.0D, 0.6D, 0.0D);
                visual(level, c, spell, 40, ParticleTypes.END_ROD);
                ring(level, c, spell, now + 75L);
                affectAllies(player, level, c, spell.radius, e -> {
                    e.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 180, 1));
                    e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 0));
                });
            }
            case RENEWAL -> {
                Vec3 c = player.position().add(0.0D, 1.0D, 0.0D);
                visual(level, c, spell, 32, ParticleTypes.HAPPY_VILLAGER);
                ring(level, c, spell, now + 90L);
                // Five heal pulses centred on the cast spot, not on where the player moves
                // afterwards, fall due at now, +13, +26, +39 and +52.
                for (int i = 0; i < 5; i++) {
                    PULSES.add(new Pulse(player.getUUID(), level, spell, c, now + i * 13L, i));
                }
            }
            case STORM -> {
                Vec3 c = target.add(0.0D, 0.2D, 0.0D);
                visual(level, c, spell, 45, ParticleTypes.ELECTRIC_SPARK);
                ring(level, c, spell, now + 62L);
                // Three strikes on the same point fall due at now+12, +28 and +44.
                for (int i = 0; i < 3; i++) {
                    PULSES.add(new Pulse(player.getUUID(), level, spell, c, now + 12L + i * 16L, i));
                }
            }
        }
    }

    /**
     * Places meteor i on a circle of radius 2.1 at an angle of 2.31·i radians. Index 0 lands 2.1
     * blocks along +x, and index 1 lands at about (-1.41, +1.55) in x and z.
     */
    private static Vec3 meteorTarget(Vec3 center, int index) {
        return center.add(Math.cos(index * 2.31D) * 2.1D, 0.0D, Math.sin(index * 2.31D) * 2.1D);
    }

    private static Vec3 lookTarget(ServerPlayer player, double range) {
        // The pick ignores fluids, so water surfaces do not stop the aim ray.
        HitResult hit = player.pick(range, 0.0F, false);
        return hit.getType() == HitResult.Type.MISS
                ? player.getEyePosition().add(player.getLookAngle().normalize().scale(range))
                : hit.getLocation();
    }

    /**
     * Steps back from the farthest reachable point toward the player in 0.5-block steps, down to
     * 1.5 blocks. It takes the first spot that is in a loaded chunk, stands over a solid block and
     * fits the player's box. A wall 5 blocks ahead gives tries at 5.0, 4.5 … 1.5. Returns false,
     * leaving the player where they were, if no spot fits.
     */
    private static boolean rift(ServerPlayer player, Vec3 eye, Vec3 look, ServerLevel level) {
        Vec3 origin = player.position();
        Vec3 rayEnd = lookTarget(player, 12.0D);
        // The distance is measured from the feet, although the ray starts at the eye.
        double distance = Math.min(12.0D, origin.distanceTo(rayEnd));
        for (double d = distance; d >= 1.5D; d -= 0.5D) {
            Vec3 loc = origin.add(look.scale(d));
            BlockPos feet = SafeCinematicVfx.floorPos(loc);
            if (!level.hasChunkAt(feet) || !level.getBlockState(feet.below()).isSolid()) {
                continue;
            }
            Vec3 dest = new Vec3(loc.x, feet.getY(), loc.z);
            // The current box is shifted by the same offset the player would move, so the
            // collision test matches the destination.
            if (level.noCollision(player, player.getBoundingBox().move(dest.subtract(origin)))) {
                visual(level, origin.add(0.0D, 1.0D, 0.0D), Spell.RIFT, 12, ParticleTypes.PORTAL);
                player.teleportTo(level, dest.x, dest.y, dest.z, Set.of(), player.getYRot(), player.getXRot());
                return true;
            }
        }
        return false;
    }

    private static boolean friendly(ServerPlayer owner, LivingEntity other) {
        return other == owner || owner.isAlliedTo(other);
    }

    /**
     * Acts on every living friendly entity in the cube around center. Unlike affectHostiles, it
     * does not trim the cube to a sphere.
     */
    private static void affectAllies(ServerPlayer caster, ServerLevel level, Vec3 center, double radius, Consumer<LivingEntity> action) {
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius), LivingEntity::isAlive)) {
            if (friendly(caster, target)) {
                action.accept(target);
            }
        }
    }

    private static void affectHostiles(ServerPlayer caster, ServerLevel level, Vec3 center, double radius, Consumer<LivingEntity> action) {
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius), LivingEntity::isAlive)) {
            // CombatTargets.hostile decides who counts as an enemy. The cube query is then trimmed
            // to a sphere, so entities in the corners beyond radius are skipped.
            if (!CombatTargets.hostile(caster, target) || target.position().distanceToSqr(center) > radius * radius) {
                continue;
            }
            // Players are hit only when the server allows PvP.
            if (target instanceof ServerPlayer && !caster.getServer().isPvpAllowed()) {
                continue;
            }
            action.accept(target);
        }
    }

    /**
     * Each renewal pulse heals every ally by 6, so an ally present for all five pulses recovers up
     * to 30. Other pulses hit hostiles within the spell radius for 32 (starfall) or for 22 plus 38
     * ticks of Slowness I (storm).
     */
    private static void impact(ServerPlayer caster, Pulse pulse) {
        ServerLevel level = pulse.level();
        Vec3 center = pulse.center();
        Spell spell = pulse.spell();
        if (spell == Spell.RENEWAL) {
            affectAllies(caster, level, center, spell.radius, e -> e.heal(6.0F));
            HighVfx.sendParticles(level, ParticleTypes.HEART, center.x, center.y + 1.0D, center.z, 18, 3.0D, 1.0D, 3.0D, 0.04D);
            sound(level, center, SoundEvents.AMETHYST_BLOCK_CHIME, 1.4F);
        } else {
            double damage = spell == Spell.STARFALL ? 32.0D : 22.0D;
            affectHostiles(caster, level, center, spell.radius, e -> {
                SpellDamage.hurt(e, caster, spell.name(), (float) damage);
                if (spell == Spell.STORM) {
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 38, 0));
                }
            });
            HighVfx.sendParticles(level, spell == Spell.STORM ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.END_ROD,
                    center.x, center.y + 4.0D, center.z, 14, 3.0D, 2.0D, 3.0D, 0.05D);
            burst(level, center, spell);
            sound(level, center, spell == Spell.STORM ? SoundEvents.LIGHTNING_BOLT_THUNDER : SoundEvents.FIREWORK_ROCKET_BLAST, 0.4F);
        }
    }

    /**
     * A runtime or linkage failure is reported through SkillGuard and kept from propagating out of
     * the server tick.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        try {
            onServerTickChecked(event);
        } catch (LinkageError | RuntimeException error) {
            SkillGuard.error(null, "Original magic schedule", error);
        }
    }

    private static void onServerTickChecked(ServerTickEvent.Post event) {
        SafeCinematicVfx.tick();
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();
        Iterator<Pulse> itr = PULSES.iterator();
        while (itr.hasNext()) {
            Pulse p = itr.next();
            if (p.due() > now) {
                continue;
            }
            // The pulse is removed before impact runs, so it fires at most once even if impact
            // throws.
            itr.remove();
            ServerPlayer caster = server.getPlayerList().getPlayer(p.owner());
            // If the caster has logged off, died or changed level, the pulse is dropped without
            // effect.
            if (caster != null && caster.isAlive() && caster.level() == p.level()) {
                impact(caster, p);
            }
        }
        Iterator<Ring> rings = RINGS.iterator();
        while (rings.hasNext()) {
            Ring ring = rings.next();
            // A ring lives through its finishTick. Until then, orbit is called on every tenth
            // server tick.
            if (now > ring.finishTick()) {
                rings.remove();
            } else if (now % 10L == 0L) {
                orbit(ring.level(), ring.center(), ring.spell(), now);
            }
        }
        // Every 1200 ticks the cooldowns of offline players are cleared, so a player who rejoins
        // after a prune starts with all spells ready.
        if (now % 1200L == 0L) {
            NEXT_CAST.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
        }
    }

    private static void ring(ServerLevel level, Vec3 center, Spell spell, long until) {
        // Rings beyond 128 are not recorded, but the spell itself still runs.
        if (RINGS.size() < 128) RINGS.add(new Ring(level, center, spell, until));
    }

    /** The ring marker: sixteen of the spell's particles on a circle of its radius, turning each call. */
    private static void orbit(ServerLevel level, Vec3 center, Spell spell, long tick) {
        ParticleOptions particle = switch (spell) {
            case CHAINS -> ParticleTypes.SOUL_FIRE_FLAME; case RIFT -> ParticleTypes.PORTAL;
            case RENEWAL -> ParticleTypes.HAPPY_VILLAGER; case STORM -> ParticleTypes.ELECTRIC_SPARK;
            default -> ParticleTypes.END_ROD;
        };
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI / 8.0D + tick * 0.05D;
            HighVfx.sendParticles(level, particle, center.x + Math.cos(a) * spell.radius, center.y + 0.1D, center.z + Math.sin(a) * spell.radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private static void visual(ServerLevel level, Vec3 center, Spell spell, int duration, ParticleOptions particle) {
        SafeCinematicVfx.begin(level, center, spell.name());
        HighVfx.sendParticles(level, particle, center.x, center.y, center.z, 12, 1.5D, 1.5D, 1.5D, 0.05D);
        sound(level, center, SoundEvents.BEACON_ACTIVATE, 1.25F);
    }

    /**
     * Storm impacts skip the generic impact effect and rely on their sparks and thunder.
     */
    private static void burst(ServerLevel level, Vec3 center, Spell spell) {
        if (spell != Spell.STORM) {
            HighVfx.impact(level, center, spell.name());
        }
    }

    private static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float pitch) {
        // The null source player means every nearby player hears it, at volume 0.8 on the players
        // channel.
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, 0.8F, pitch);
    }
}
