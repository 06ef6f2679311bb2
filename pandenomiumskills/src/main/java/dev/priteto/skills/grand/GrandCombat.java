/*
 * Runs the server side of Grand Art casts. cast checks ownership, concurrency, cooldown, sky and
 * target, then charges magicules and records a Cast in ACTIVE keyed by the caster. On every post
 * server tick, tick walks ACTIVE and cancels casts whose owner left, lost the skill, changed
 * level, or sneaked or strayed during the 60-tick buildup; otherwise it hands the cast's age to
 * advance, which applies each art's effects at fixed ages until the entry expires at 160 ticks.
 * Logout, the cancel command and server stop also remove entries, and init must run once to hook
 * these into the event bus.
 */
package dev.priteto.skills.grand;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.priteto.core.GrandArts;
import dev.priteto.core.neoforge.ApprovedSkillBridge;
import dev.priteto.core.neoforge.GrandCancelPayload;
import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.magic.SpellDamage;
import dev.priteto.skills.util.CombatTargets;

import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class GrandCombat {
    /**
     * Holds at most one cast per player, and its insertion order fixes the order in which tick
     * visits casts; cast refuses new entries once 16 are held.
     */
    private static final Map<UUID, Cast> ACTIVE = new LinkedHashMap<>();
    /**
     * Snapshot taken at cast time: center is the struck point, origin is the caster's position for
     * the drift check, and facing is the look direction flattened to horizontal so cleaving
     * ignores pitch. start is the cast level's game time, so age is measured on that level.
     */
    private static final class Cast {
        final UUID owner;
        final int entityId;
        final ServerLevel level;
        final Vec3 center;
        final Vec3 origin;
        final Vec3 facing;
        final GrandArts.Art art;
        final long start;
        /**
         * UUIDs already hit; only Horizon Cleaver uses this set, so each target takes its damage
         * once per cast.
         */
        final Set<UUID> struck = new HashSet<>();
        Cast(ServerPlayer p, GrandArts.Art a, Vec3 c) {
            owner = p.getUUID(); entityId = p.getId(); level = p.serverLevel(); center = c; origin = p.position();
            Vec3 f = p.getLookAngle(); facing = new Vec3(f.x, 0, f.z).normalize(); art = a; start = level.getGameTime();
        }
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(GrandCombat::tick);
        NeoForge.EVENT_BUS.addListener(GrandCombat::commands);
        NeoForge.EVENT_BUS.addListener(GrandCombat::logout);
        NeoForge.EVENT_BUS.addListener(GrandCombat::stopped);
    }

    /**
     * Gates both starting and continuing a cast, so it fails for a dead or spectating caster or
     * one who no longer fully has the skill.
     */
    private static boolean owns(ServerPlayer p, GrandArts.Art a) {
        return p.isAlive() && !p.isSpectator() && SkillUtils.hasSkillFully(p, GrandRegistry.skill(a));
    }

    private static void tell(ServerPlayer p, String text) {
        p.displayClientMessage(Component.literal(text), true);
    }

    /**
     * Persistent-data key holding the game time at which this art may be cast again; there is one
     * key per art, so cooldowns are independent.
     */
    private static String cooldown(GrandArts.Art a) {
        return "pande_grand_next_" + a.id();
    }

    /**
     * With sun true, accepts day times 0–11999 of the 24000-tick cycle; with false, accepts
     * 13000–22999, so dusk and dawn fail both. Both also need sky light in the dimension, no rain,
     * and open sky above the head. Example: day time 36500 folds to 12500, which fails both.
     */
    private static boolean sky(ServerPlayer p, boolean sun) {
        return p.level().dimensionType().hasSkyLight()
            && (sun ? Math.floorMod(p.level().getDayTime(), Level.TICKS_PER_DAY) < 12000
                : Math.floorMod(p.level().getDayTime(), Level.TICKS_PER_DAY) >= 13000 && Math.floorMod(p.level().getDayTime(), Level.TICKS_PER_DAY) < 23000)
            && !p.level().isRaining() && p.level().canSeeSky(p.blockPosition().above());
    }

    /**
     * Checks run cheapest first, and every refusal tells the player why and returns false without
     * charging anything. Magicules are deducted, the cooldown started and the cast stored only
     * after all checks pass. Returns true only when a cast begins, which the skills use to award
     * mastery.
     */
    public static boolean cast(ServerPlayer p, GrandArts.Art a) {
        if (!owns(p, a)) { tell(p, "Learn " + a.title + " first."); return false; }
        if (ACTIVE.containsKey(p.getUUID())) { tell(p, "Finish your current Grand Art first. Sneak during buildup to cancel."); return false; }
        if (ACTIVE.size() >= 16) { tell(p, "Too many Grand Arts are active. Try again shortly."); return false; }

        // Cooldowns use overworld time in every dimension, so the stored deadline stays comparable
        // wherever the player is.
        long now = p.server.overworld().getGameTime();
        long remaining = p.getPersistentData().getLong(cooldown(a)) - now;
        // Rounds ticks up to whole seconds: 21 remaining ticks gives (21+19)/20 = 2s, and 20 gives
        // 1s.
        if (remaining > 0) { tell(p, a.title + ": " + (remaining + 19L)/20L + "s cooldown."); return false; }
        if (a == GrandArts.Art.SOLSTICE_CRUCIBLE && !sky(p, true)) { tell(p, "Solstice Crucible needs clear daytime sky."); return false; }
        if (a == GrandArts.Art.LUNAR_REQUIEM && !sky(p, false)) { tell(p, "Lunar Requiem needs clear nighttime sky."); return false; }

        Vec3 target = p.position();
        // Non-centered arts aim at the first block the eye line hits within 40 blocks; centered
        // arts keep the caster's own position.
        if (!a.centered()) {
            Vec3 eye = p.getEyePosition(), end = eye.add(p.getLookAngle().scale(40D));
            // Samples the look line every 4 blocks (11 points), so the ray trace never reaches
            // into an unloaded chunk.
            for (int i = 0; i <= 40; i += 4) if (!p.serverLevel().hasChunkAt(BlockPos.containing(eye.add(p.getLookAngle().scale(i))))) {
                tell(p, "Target area is not loaded."); return false;
            }
            BlockHitResult hit = p.serverLevel().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            target = hit.getLocation();
            // Aiming at open air falls back to ground up to 48 blocks below the ray's end; if that
            // also misses, the midair end point stays the target.
            if (hit.getType() == HitResult.Type.MISS) {
                BlockHitResult ground = p.serverLevel().clip(new ClipContext(end, end.add(0, -48, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
                if (ground.getType() != HitResult.Type.MISS) target = ground.getLocation();
            }
        }
        // Applies to both the caster's position for centered arts and the aimed point.
        if (!p.serverLevel().hasChunkAt(BlockPos.containing(target)) || !p.serverLevel().getWorldBorder().isWithinBounds(BlockPos.containing(target))) {
            tell(p, "Choose a loaded target inside the world border."); return false;
        }

        IExistence energy = TensuraStorages.getExistenceFrom(p);
        // A missing store or a non-finite magicule value refuses the cast rather than doing
        // arithmetic on it.
        if (energy == null || !Double.isFinite(energy.getMagicule()) || energy.getMagicule() < a.cost) { tell(p, a.title + " requires " + a.cost + " magicules."); return false; }
        Cast c = new Cast(p, a, target); energy.setMagicule(energy.getMagicule() - a.cost); energy.markDirty();
        // The cooldown starts now and is kept even if the cast is later cancelled with a refund.
        p.getPersistentData().putLong(cooldown(a), now + SkillBalance.ticks(a.id(), 0, a.cooldown)); ACTIVE.put(p.getUUID(), c);
        // The last argument is a seed built from the caster's UUID bits XOR the current time.
        ApprovedSkillBridge.emitAfterConfirmedCast(c.level, p, a.id(), c.center, c.facing, p.getUUID().getLeastSignificantBits() ^ now);
        tell(p, a.title + " \u2014 gathering power for 3 seconds. Sneak to cancel.");
        return true;
    }

    /**
     * Refunds the full cost only when asked and the owner is online. The cancel payload, keyed by
     * dimension, entity id and start time, goes to players within 160 blocks of the center
     * regardless, even when p is null. Callers remove the cast from ACTIVE themselves.
     */
    private static void cancel(Cast c, ServerPlayer p, boolean refund) {
        if (refund && p != null) {
            IExistence e = TensuraStorages.getExistenceFrom(p);
            if (e != null && Double.isFinite(e.getMagicule())) { e.setMagicule(e.getMagicule() + c.art.cost); e.markDirty(); }
            tell(p, "Grand Art cancelled; magicules returned. Cooldown remains.");
        }
        PacketDistributor.sendToPlayersNear(c.level, null, c.center.x, c.center.y, c.center.z, 160, new GrandCancelPayload(c.level.dimension().location(), c.entityId, c.start));
    }

    private static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        Cast c = ACTIVE.remove(p.getUUID());
        // Refund only while the cast is still in its buildup.
        if (c != null) cancel(c, p, c.level.getGameTime() - c.start < 60);
    }

    /**
     * Drops every cast without refunds or packets.
     */
    private static void stopped(ServerStoppedEvent e) { ACTIVE.clear(); }

    /**
     * Removes through the iterator so entries can be dropped mid-loop. Ages 0–59 are the buildup
     * and 60–159 the active phase; at 160 the entry is removed quietly, with no cancel packet.
     */
    private static void tick(ServerTickEvent.Post event) {
        Iterator<Cast> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            Cast c = it.next();
            ServerPlayer p = event.getServer().getPlayerList().getPlayer(c.owner);
            long age = c.level.getGameTime() - c.start;
            // 36 is 6 squared, so moving more than 6 blocks from origin during buildup cancels the
            // cast. A refund applies only within the buildup; a negative age cancels with no
            // refund.
            if (p == null || !owns(p, c.art) || p.level() != c.level || age < 0 || (age < 60 && (p.isShiftKeyDown() || p.position().distanceToSqr(c.origin) > 36))) { cancel(c, p, age >= 0 && age < 60); it.remove(); continue; }
            if (age >= 160) { it.remove(); continue; }
            advance(c, p, (int) age);
        }
    }

    /**
     * Runs a box query first, then an exact sphere filter; sorting nearest first makes the
     * 48-entity cap keep the closest hostiles.
     */
    private static List<LivingEntity> targets(Cast c, ServerPlayer p, double radius) {
        List<LivingEntity> list = c.level.getEntitiesOfClass(LivingEntity.class, new AABB(c.center, c.center).inflate(radius),
            e -> CombatTargets.hostile(p, e) && e.distanceToSqr(c.center) <= radius * radius);
        list.sort(Comparator.comparingDouble(e -> e.distanceToSqr(c.center)));
        return list.size() > 48 ? list.subList(0, 48) : list;
    }
    /**
     * True when no block collider lies between a point one block above center and the entity's box
     * center, so walls shield targets.
     */
    private static boolean clear(Cast c, LivingEntity e) {
        Vec3 a = c.center.add(0, 1, 0), b = e.getBoundingBox().getCenter();
        return c.level.clip(new ClipContext(a, b, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e)).getType() == HitResult.Type.MISS;
    }

    /**
     * Called once per tick with the cast's age; each art acts only on specific ages, so effects
     * land on exact ticks.
     */
    private static void advance(Cast c, ServerPlayer p, int age) {
        GrandArts.Art a = c.art;
        // Abyssal Singularity pulls on ages 20, 24, … 96, twenty pulls spanning the buildup and
        // the early active phase. Each is a 0.18 nudge toward a point above center with the
        // vertical part cut to 30%, and hurtMarked gets the velocity change sent to clients.
        if (a == GrandArts.Art.ABYSSAL_SINGULARITY && age >= 20 && age < 100 && age % 4 == 0)
            for (LivingEntity e : targets(c, p, a.radius)) if (clear(c, e)) {
                Vec3 push = c.center.add(0, 1, 0).subtract(e.position()).normalize().scale(0.18D); e.push(push.x, push.y * .3D, push.z); e.hurtMarked = true;
            }
        // Runic Bastion buffs on ages 60, 80, 100 and 120, each giving 60 ticks of Resistance II
        // and Regeneration II, so coverage stays continuous. At most 32 allies per pulse, caster
        // included. It returns before the generic strike, so it never deals damage.
        if (a == GrandArts.Art.RUNIC_BASTION) {
            if (age >= 60 && age <= 120 && age % 20 == 0) {
                int n = 0; for (LivingEntity ally : c.level.getEntitiesOfClass(LivingEntity.class, new AABB(c.center, c.center).inflate(a.radius),
                    e -> e.isAlive() && (e == p || p.isAlliedTo(e)) && e.distanceToSqr(c.center) <= a.radius * a.radius)) { if (n++ >= 32) break; ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 1)); ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 1)); }
            } return;
        }
        // Runs nine steps on ages 60, 65, … 100. At age 80, far is 32 and near is 24, so the
        // 8-block band (plus 1 block of slack ahead) moves 8 blocks per step and reaches 64.
        // Targets must also lie within 18 blocks sideways and 9 vertically. The 64 cap counts
        // every hostile examined, not only those hit.
        if (a == GrandArts.Art.HORIZON_CLEAVER) {
            if (age >= 60 && age <= 100 && age % 5 == 0) {
                // The cleaving front sweeps forward over 40 ticks; each target is struck once.
                double far = ((age - 60) / 40D) * 64D, near = Math.max(0, far - 8D);
                Vec3 end = c.center.add(c.facing.scale(far)); int n = 0;
                for (LivingEntity e : c.level.getEntitiesOfClass(LivingEntity.class, new AABB(c.center, end).inflate(20), t -> CombatTargets.hostile(p, t))) {
                    if (n++ >= 64) break; Vec3 delta = e.position().subtract(c.center); double along = delta.dot(c.facing);
                    double side = delta.subtract(c.facing.scale(along)).horizontalDistance();
                    // struck.add is tested last, so a target enters the set only when actually
                    // hit; a target blocked from view can still be hit by a later step.
                    if (along >= near && along <= far + 1 && side <= 18 && Math.abs(delta.y) < 9 && clear(c, e) && c.struck.add(e.getUUID())) SpellDamage.hurt(e, p, a.id(), (float) a.damage);
                } return;
            } return;
        }
        // For the remaining arts, pulse arts strike at ages 60, 80 and 100, and the others strike
        // once at 60.
        boolean strike = a.pulse() ? age == 60 || age == 80 || age == 100 : age == 60;
        if (!strike) return;
        for (LivingEntity e : targets(c, p, a.radius)) if (clear(c, e)) {
            SpellDamage.hurt(e, p, a.id(), (float) a.damage);
            if (a == GrandArts.Art.LUNAR_REQUIEM) e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 140, 3));
            if (a == GrandArts.Art.ECLIPSE_MANTLE) e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 1));
            if (a == GrandArts.Art.SOLSTICE_CRUCIBLE) e.igniteForSeconds(5F);
            if (a == GrandArts.Art.ASTRAL_TRIBUNAL) e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0));
        }
        // Eclipse Mantle also gives the caster Resistance II for 160 ticks on each strike, whether
        // or not anything was hit.
        if (a == GrandArts.Art.ECLIPSE_MANTLE) p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 1));
    }

    /**
     * Registers /pandegrand with one subcommand per art, named by its id minus the first six
     * characters, plus a permission-2 learn that grants every Grand skill, and cancel. The cancel
     * subcommand matches sneaking: it works only during the 60-tick buildup, refunds, and returns
     * 0 otherwise.
     */
    private static void commands(RegisterCommandsEvent e) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("pandegrand");
        for (GrandArts.Art a : GrandArts.Art.values()) root.then(Commands.literal(a.id().substring(6)).executes(c -> cast(c.getSource().getPlayerOrException(), a) ? 1 : 0));
        root.then(Commands.literal("learn").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(c -> { ServerPlayer p = c.getSource().getPlayerOrException(); for (GrandArts.Art a : GrandArts.Art.values()) SkillHelper.learnSkill(p, GrandRegistry.skill(a)); p.sendSystemMessage(Component.literal("Learned five Grand Magics and five Unique Skills.")); return 1; }));
        root.then(Commands.literal("cancel").executes(c -> { ServerPlayer p = c.getSource().getPlayerOrException(); Cast cast = ACTIVE.get(p.getUUID()); if (cast != null && cast.level.getGameTime() - cast.start < 60) { ACTIVE.remove(p.getUUID()); cancel(cast, p, true); return 1; } return 0; }));
        e.getDispatcher().register(root);
    }
}
