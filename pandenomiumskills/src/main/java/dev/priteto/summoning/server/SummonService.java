/*
 * Runs the whole player-summoning flow on the server, using static collections shared by all
 * players. A caster's request waits in PENDING, keyed by the target, until the target accepts or
 * declines, either player logs out, or it expires. Accepting re-validates both players and moves
 * the pair into TRANSFERS with portal effects running at each end. onTick animates each transfer
 * for SummonSettings.chargeTicks, then checks everything again and teleports the target beside the
 * caster. The caster's cooldown is recorded in READY_AT only when that teleport succeeds. Expiry
 * and teleporting depend on onTick and onLogout being called by the server events.
 */
package dev.priteto.summoning.server;

import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.vfx.HighVfx;
import dev.priteto.summoning.PritetoSummoning;
import dev.priteto.summoning.net.SummonFxPayload;

import io.github.manasmods.tensura.ability.SkillUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SummonService {
    /**
     * expiresAtTick is an absolute server tick, not a duration.
     */
    private record Request(UUID caster, UUID target, long expiresAtTick) {}
    /**
     * Pairs the two players with the tick the charge began and the effect handles at each end.
     * Every path that drops a transfer from TRANSFERS calls stopEffects first, so neither portal
     * keeps running.
     */
    private static final class Transfer {
        final UUID caster;
        final UUID target;
        final long startTick;
        final SummonVisuals.PortalEffects casterEffects;
        final SummonVisuals.PortalEffects targetEffects;
        Transfer(UUID caster, UUID target, long startTick, SummonVisuals.PortalEffects casterEffects, SummonVisuals.PortalEffects targetEffects) {
            this.caster = caster; this.target = target; this.startTick = startTick; this.casterEffects = casterEffects; this.targetEffects = targetEffects;
        }
        void stopEffects() { SummonVisuals.stop(casterEffects); SummonVisuals.stop(targetEffects); }
    }
    /**
     * Keying by target UUID limits each target to one request, and request separately refuses a
     * second request from the same caster.
     */
    private static final Map<UUID, Request> PENDING = new HashMap<>();
    private static final List<Transfer> TRANSFERS = new ArrayList<>();
    /**
     * Holds the tick at which each caster may summon again; a missing entry means no cooldown.
     */
    private static final Map<UUID, Long> READY_AT = new HashMap<>();
    private SummonService() {}

    /**
     * Builds chat text that runs the given command when clicked and shows a hover note naming that
     * command.
     */
    private static Component click(String title, String command, ChatFormatting color) {
        return Component.literal(title).withStyle(style -> style.withColor(color).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)).withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to run " + command))));
    }
    private static void say(ServerPlayer p, String s) { p.sendSystemMessage(Component.literal("[Summoning Magic] " + s).withStyle(ChatFormatting.LIGHT_PURPLE)); }
    private static boolean knowsMagic(ServerPlayer p) { return SkillUtils.hasSkill(p, PritetoSummoning.PLAYER_SUMMONING.get()); }
    private static long now(MinecraftServer s) { return s.getTickCount(); }
    private static ServerPlayer online(MinecraftServer s, UUID id) { return s.getPlayerList().getPlayer(id); }
    /**
     * A null player counts as unavailable, which covers players that online could not find.
     */
    private static boolean safeParticipant(ServerPlayer p) { return p != null && p.isAlive() && !p.isSpectator(); }

    /**
     * Lists up to 36 online players other than the caster, skipping spectators, each as a link
     * that runs the request command with that player's name. The counter n both caps the list and
     * detects an empty one.
     */
    public static void showTargets(ServerPlayer caster) {
        SummonSettings.load();
        if (!knowsMagic(caster)) { say(caster, "You have not learned Player Summoning magic."); return; }
        say(caster, "Choose a soul to call through the summoning gate (acceptance required):");
        int n = 0;
        for (ServerPlayer p : caster.getServer().getPlayerList().getPlayers()) {
            if (p.getUUID().equals(caster.getUUID()) || p.isSpectator()) continue;
            caster.sendSystemMessage(click("  \u2726 Call " + p.getGameProfile().getName(), "/pandesummon request " + p.getGameProfile().getName(), ChatFormatting.DARK_PURPLE));
            if (++n == 36) break;
        }
        if (n == 0) say(caster, "There are no eligible online targets.");
    }

    public static int request(ServerPlayer caster, ServerPlayer target) {
        SummonSettings.load();
        // Missing, dead or spectating players and self-targeting fail silently with result 0.
        if (!safeParticipant(caster) || !safeParticipant(target) || caster.getUUID().equals(target.getUUID())) return 0;
        if (!knowsMagic(caster)) { say(caster, "You must learn Player Summoning first."); return 0; }
        long tick = now(caster.getServer());
        // Default far in the past without overflowing the subtraction below
        long remaining = READY_AT.getOrDefault(caster.getUUID(), -4611686018427387904L) - tick;
        // Rounds the remaining ticks up to whole seconds: 21 ticks left gives (21+19)/20 = 2
        // seconds, while exactly 20 gives 1.
        if (remaining > 0) { say(caster, "Cooldown: " + ((remaining + 19) / 20) + " seconds."); return 0; }
        // Compares level objects, so any two different dimensions count as cross-dimension.
        if (!SummonSettings.allowCrossDimension && caster.level() != target.level()) { say(caster, "Cross-dimension summoning is disabled by server settings."); return 0; }
        // This check and the next two keep each player in at most one flow. A target can't hold
        // two requests and a caster can't send two. No request starts while the caster is charging
        // a transfer, the target is being summoned, or the caster is itself being summoned.
        if (PENDING.containsKey(target.getUUID())) { say(caster, "That player already has an outstanding summoning request."); return 0; }
        if (PENDING.values().stream().anyMatch(r -> r.caster().equals(caster.getUUID()))) { say(caster, "You already have a pending summoning request."); return 0; }
        if (TRANSFERS.stream().anyMatch(t -> t.caster.equals(caster.getUUID()) || t.target.equals(target.getUUID()) || t.target.equals(caster.getUUID()))) { say(caster, "A summoning animation is already in progress."); return 0; }
        // With requestSeconds of 30 at tick 1000, the request stays valid up to tick 1600.
        PENDING.put(target.getUUID(), new Request(caster.getUUID(), target.getUUID(), tick + SummonSettings.requestSeconds * 20L));
        say(caster, "Request sent to " + target.getGameProfile().getName() + ". Waiting for consent.");
        say(target, caster.getGameProfile().getName() + " has opened a summoning gate for you. Enter it? Expires in " + SummonSettings.requestSeconds + " seconds.");
        target.sendSystemMessage(Component.literal(" ")
            .append(click("[ ACCEPT SUMMON ]", "/pandesummon accept", ChatFormatting.GREEN))
            .append(Component.literal("    "))
            .append(click("[ DECLINE ]", "/pandesummon decline", ChatFormatting.RED)));
        return 1;
    }

    /**
     * Removes the request whether or not it has expired; the caster is told only if still online.
     */
    public static int decline(ServerPlayer target) {
        Request r = PENDING.remove(target.getUUID());
        if (r == null) { say(target, "No pending summoning request."); return 0; }
        say(target, "You declined the summoning request.");
        ServerPlayer caster = online(target.getServer(), r.caster());
        if (caster != null) say(caster, target.getGameProfile().getName() + " declined your request.");
        return 1;
    }

    /**
     * The request is removed first, so every failure below consumes it and the caster must send a
     * new one.
     */
    public static int accept(ServerPlayer target) {
        SummonSettings.load();
        Request r = PENDING.remove(target.getUUID());
        if (r == null) { say(target, "No pending summoning request."); return 0; }
        MinecraftServer server = target.getServer();
        ServerPlayer caster = online(server, r.caster());
        // Uses strictly greater, so the request is still accepted on its expiry tick itself.
        if (now(server) > r.expiresAtTick()) { say(target, "That request has expired."); return 0; }
        // caster is null when offline, and safeParticipant rejects that before caster is used
        // further.
        if (!safeParticipant(target) || !safeParticipant(caster) || !knowsMagic(caster)) { say(target, "Summoning cancelled: caster is unavailable or lost the magic."); return 0; }
        if (!SummonSettings.allowCrossDimension && caster.level() != target.level()) { say(target, "Cross-dimension travel is disabled."); return 0; }
        if (SkillUtils.shouldCancelTeleportation(target) || SkillUtils.shouldCancelTeleportation(caster)) { say(target, "Summoning is blocked by an active teleportation restriction."); return 0; }
        if (caster.level() != target.level() && (SkillUtils.shouldCancelDimensionTravel(target) || SkillUtils.shouldCancelDimensionTravel(caster))) { say(target, "Summoning is blocked by an active dimension-travel restriction."); return 0; }
        // Probes for a landing spot only to refuse early; onTick searches again after the charge
        // because the caster may have moved.
        if (findSafe((ServerLevel) caster.level(), caster.blockPosition()) == null) { say(target, "No safe destination near the caster."); return 0; }
        long tick = now(server);
        if (READY_AT.getOrDefault(caster.getUUID(), -4611686018427387904L) > tick) { say(target, "Caster's summoning is on cooldown."); return 0; }
        // As in request, neither player may already be in a transfer.
        if (TRANSFERS.stream().anyMatch(t -> t.caster.equals(caster.getUUID()) || t.target.equals(caster.getUUID()) || t.caster.equals(target.getUUID()) || t.target.equals(target.getUUID()))) { say(target, "A summoning animation is already in progress."); return 0; }
        // Mixing the tick with bits of both UUIDs gives each transfer its own seed. The target's
        // portal uses a fixed XOR of that seed so the two ends differ.
        long seed = tick ^ caster.getUUID().getLeastSignificantBits() ^ target.getUUID().getMostSignificantBits();
        SummonVisuals.PortalEffects casterFx = SummonVisuals.start((ServerLevel) caster.level(), caster.position().add(0, 1.1, 0), SummonSettings.chargeTicks, seed);
        SummonVisuals.PortalEffects targetFx = SummonVisuals.start((ServerLevel) target.level(), target.position().add(0, 1.1, 0), SummonSettings.chargeTicks, seed ^ 0x4AC3L);
        // From here onTick owns the transfer and must stop both effects when it ends.
        TRANSFERS.add(new Transfer(caster.getUUID(), target.getUUID(), tick, casterFx, targetFx));
        say(target, "Summoning accepted. The portal is opening..."); say(caster, target.getGameProfile().getName() + " accepted. The portal is opening...");
        // SummonVisuals.start checks enableVisuals itself; here it gates the payloads and chimes.
        if (SummonSettings.enableVisuals) {
            PacketDistributor.sendToPlayer(caster, new SummonFxPayload(0, SummonSettings.chargeTicks));
            PacketDistributor.sendToPlayer(target, new SummonFxPayload(0, SummonSettings.chargeTicks));
            chime(caster, false); chime(target, false);
        }
        return 1;
    }

    /**
     * Drops the request aimed at the leaving player and any request it sent. It also ends, with
     * effects stopped, every transfer the player belongs to.
     */
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        PENDING.remove(id); PENDING.entrySet().removeIf(e -> e.getValue().caster().equals(id));
        TRANSFERS.removeIf(t -> { if (t.caster.equals(id) || t.target.equals(id)) { t.stopEffects(); return true; } return false; });
    }

    public static void onTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer(); long tick = now(server);
        // Once every 20 ticks, this prunes requests that expired or whose caster or target is
        // offline. It also drops cooldowns that ended more than 72000 ticks ago, since a missing
        // entry behaves like an ended one.
        if (tick % 20 == 0) {
            PENDING.entrySet().removeIf(e -> e.getValue().expiresAtTick() < tick || online(server, e.getValue().caster()) == null || online(server, e.getValue().target()) == null);
            READY_AT.entrySet().removeIf(e -> tick - e.getValue() > 20 * 3600);
        }
        Iterator<Transfer> iter = TRANSFERS.iterator();
        while (iter.hasNext()) {
            Transfer t = iter.next(); ServerPlayer caster = online(server, t.caster); ServerPlayer target = online(server, t.target);
            // Checked on every tick of the charge, so a participant dying, leaving or turning
            // spectator, or the caster losing the magic, ends the transfer at once.
            if (!safeParticipant(caster) || !safeParticipant(target) || !knowsMagic(caster)) { t.stopEffects(); iter.remove(); continue; }
            int age = (int)(tick - t.startTick);
            // Rings are drawn on every other tick of the charge, around both players.
            if (age < SummonSettings.chargeTicks) {
                if (SummonSettings.enableVisuals && age % 2 == 0) { ring(caster, age, false); ring(target, age, true); }
                continue;
            }
            // The transfer is removed before the final checks, so each cancellation below is final
            // and later ticks never retry it.
            iter.remove(); t.stopEffects(); ServerLevel dest = (ServerLevel) caster.level();
            if (!SummonSettings.allowCrossDimension && target.level() != dest) { say(target, "Summon cancelled: different dimension."); continue; }
            // Repeats the restrictions from accept, because they may have taken effect during the
            // charge.
            if (SkillUtils.shouldCancelTeleportation(target) || SkillUtils.shouldCancelTeleportation(caster) || (caster.level() != target.level() && (SkillUtils.shouldCancelDimensionTravel(target) || SkillUtils.shouldCancelDimensionTravel(caster)))) { say(target, "Summon cancelled by a teleportation restriction."); continue; }
            BlockPos safe = findSafe(dest, caster.blockPosition()); if (safe == null) { say(target, "Summon cancelled: no safe destination."); say(caster, "Summon cancelled: no safe destination."); continue; }
            // The target is dismounted first. It lands at the block centre (+0.5 on x and z) with
            // the caster's yaw and pitch, so it faces the way the caster faces.
            target.stopRiding(); boolean arrived = target.teleportTo(dest, safe.getX()+0.5, safe.getY(), safe.getZ()+0.5, Set.of(), caster.getYRot(), caster.getXRot());
            if (!arrived) { say(target, "Teleport failed safely. You remain where you were."); continue; }
            // The cooldown starts only after a successful arrival. Its length comes from
            // SkillBalance.ticks, given the key, 0 and cooldownSeconds×20; for example, 60 seconds
            // passes 1200 ticks.
            READY_AT.put(caster.getUUID(), tick + SkillBalance.ticks("player_summoning", 0, SummonSettings.cooldownSeconds * 20L));
            // Arrival sends payload mode 1 with 18 to both players, then plays the arrival burst,
            // the arrival portal effect and the arrival chime at the target.
            if (SummonSettings.enableVisuals) { PacketDistributor.sendToPlayer(target, new SummonFxPayload(1, 18)); PacketDistributor.sendToPlayer(caster, new SummonFxPayload(1, 18)); arrival(target); SummonVisuals.arrival((ServerLevel) target.level(), target.position().add(0, 1.0, 0), tick ^ target.getUUID().getLeastSignificantBits()); chime(target, true); }
            say(target, "You were summoned by " + caster.getGameProfile().getName() + "."); say(caster, target.getGameProfile().getName() + " arrived safely.");
        }
    }

    // Searches square rings around the center for a loaded, air-filled, two-block space on a sturdy floor
    private static BlockPos findSafe(ServerLevel level, BlockPos center) {
        // Only the perimeter of each square is tested, nearest ring first: radius 1 gives 8
        // columns and radius 5 gives 40, 120 columns in all. The caster's own column is never
        // tried. Within a column, heights are tried in the order 0, +1, −1, +2, −2, +3, so a spot
        // level with the caster wins.
        for (int radius = 1; radius <= 5; radius++) for (int dx=-radius; dx<=radius; dx++) for (int dz=-radius; dz<=radius; dz++) {
            if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
            for (int dy : new int[]{0,1,-1,2,-2,3}) {
                BlockPos p = center.offset(dx,dy,dz);
                // Positions in unloaded chunks or outside the world border are skipped before any
                // block is read.
                if (!level.hasChunkAt(p) || !level.getWorldBorder().isWithinBounds(p)) continue;
                // Requires two air blocks free of fluid for the player's height, over a floor
                // whose top face is sturdy.
                if (level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir() && level.getFluidState(p).isEmpty() && level.getFluidState(p.above()).isEmpty() && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) return p;
            }
        }
        return null;
    }

    /**
     * The charge start uses the beacon sound and the arrival uses the end portal sound, louder and
     * higher-pitched. Passing null as the player means no one is excluded from hearing it.
     */
    private static void chime(ServerPlayer player, boolean arrival) {
        ServerLevel level=(ServerLevel)player.level();
        level.playSound(null,player.getX(),player.getY(),player.getZ(), arrival ? SoundEvents.END_PORTAL_SPAWN : SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, arrival ? 0.9f : 0.75f, arrival ? 1.45f : 1.20f);
    }

    /**
     * Draws one frame of the charging circle at the player's feet. Spin grows by 0.11 radians per
     * tick of age and is negated for the target, so the two circles turn opposite ways.
     */
    private static void ring(ServerPlayer player, int age, boolean isTarget) {
        ServerLevel level = (ServerLevel) player.level();
        double x = player.getX(), feet = player.getY() + 0.06, z = player.getZ();
        double spin = age * (isTarget ? -0.11 : 0.11), energy = player.getY() + 1.08;

        // Places 24 points 15 degrees apart, alternating radius 1.62 and 1.22 for a toothed ring,
        // with every third point a flame.
        for (int i = 0; i < 24; i++) {
            double a = i * (Math.PI * 2 / 24) + spin;
            double radius = i % 2 == 0 ? 1.62 : 1.22;
            double px = x + Math.cos(a) * radius, pz = z + Math.sin(a) * radius;
            HighVfx.sendParticles(level, i % 3 == 0 ? ParticleTypes.FLAME : ParticleTypes.WITCH,
                px, feet, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // Draws a five-pointed star. Each edge joins a vertex to the one 144 degrees further on,
        // sampled at q = 0, 0.25, 0.5 and 0.75 along the chord at radius 1.12. q = 1 is left out
        // because it is the next edge's start, giving 20 points.
        for (int edge = 0; edge < 5; edge++) {
            double a = -Math.PI / 2 + spin * 0.2 + edge * (Math.PI * 4 / 5);
            double b = a + (Math.PI * 4 / 5);
            for (int segment = 0; segment < 4; segment++) {
                double q = segment / 4.0;
                double px = x + 1.12 * (Math.cos(a) * (1 - q) + Math.cos(b) * q);
                double pz = z + 1.12 * (Math.sin(a) * (1 - q) + Math.sin(b) * q);
                HighVfx.sendParticles(level, ParticleTypes.DRAGON_BREATH,
                    px, feet + 0.05, pz, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        // Places 16 points on an upright ellipse centred 1.08 above the player's feet, 1.10 wide
        // and 1.45 tall, with a z wobble of up to 0.18.
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI / 8 + spin * 1.35;
            double px = x + Math.cos(a) * 1.10, py = energy + Math.sin(a) * 1.45,
                pz = z + Math.sin(spin + i * 0.7) * 0.18;
            HighVfx.sendParticles(level, i % 4 == 0 ? ParticleTypes.FLAME : ParticleTypes.REVERSE_PORTAL,
                px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }

        for (int i = 0; i < 5; i++) {
            // h climbs from 0 to 27/14 ≈ 1.93 blocks and resets every 28 ticks, so these five
            // motes rise again and again.
            double a = spin * 2 + i * Math.PI * 0.4, h = (age % 28) / 14.0;
            HighVfx.sendParticles(level, i % 2 == 0 ? ParticleTypes.WITCH : ParticleTypes.SMOKE,
                x + Math.cos(a) * 0.65, feet + h, z + Math.sin(a) * 0.65, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Layers four particle bursts at one point, 0.9 above the arrived player's feet.
     */
    private static void arrival(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        double x = player.getX(), y = player.getY() + 0.90, z = player.getZ();
        HighVfx.sendParticles(level, ParticleTypes.REVERSE_PORTAL, x, y, z, 45, 0.70, 1.00, 0.70, 0.10);
        HighVfx.sendParticles(level, ParticleTypes.DRAGON_BREATH, x, y, z, 30, 0.65, 0.70, 0.65, 0.04);
        HighVfx.sendParticles(level, ParticleTypes.FLAME, x, y, z, 18, 0.75, 0.60, 0.75, 0.05);
        HighVfx.sendParticles(level, ParticleTypes.SMOKE, x, y, z, 15, 0.65, 0.75, 0.65, 0.035);
    }
}
