/*
 * Runs two channelled rituals, a solar beam and a magicule confluence, with casts started from a
 * server-approved menu or a `/panderitual` command. A successful begin spends the caster's
 * magicules, sets a per-ritual cooldown and stores a Cast keyed by the caster's UUID. Each server
 * tick then checks every active Cast for interruption and, for confluence, pulls magicules from
 * consenting sneaking donors every 10 ticks. At age 64 the cast is released as a horizontal beam
 * that damages living entities along it. All state is static and shared between the command, menu
 * and tick paths; it is set on server start and cleared on server stop.
 */
package dev.priteto.skills.ritual;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.priteto.core.gui.GuiAction;
import dev.priteto.core.gui.GuiActionType;
import dev.priteto.core.gui.GuiController;
import dev.priteto.core.gui.GuiRect;
import dev.priteto.core.gui.GuiRole;
import dev.priteto.core.gui.GuiSpec;
import dev.priteto.core.gui.GuiStateSnapshot;
import dev.priteto.core.gui.GuiWidgetSpec;
import dev.priteto.core.gui.GuiWidgetType;
import dev.priteto.core.neoforge.ApprovedSkillBridge;
import dev.priteto.core.neoforge.CoreGuiServerHost;
import dev.priteto.core.neoforge.RitualSignals;
import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.magic.SpellDamage;

import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class RitualService {
    /**
     * Set by started and nulled by stopped; tick and the menu's player lookup check it for null,
     * but clock() does not.
     */
    private static MinecraftServer server;
    /**
     * Active casts keyed by caster UUID, so a player has at most one running cast; begin caps the
     * map at 32 entries.
     */
    private static final Map<UUID, Cast> CASTS = new HashMap<>();
    /**
     * Donor UUID mapped to the overworld game tick at which contribution consent expires; tick
     * purges expired entries.
     */
    private static final Map<UUID, Long> CONSENT = new HashMap<>();
    /**
     * Base key in the player's persistent data; begin appends a per-ritual suffix so the two
     * rituals keep separate cooldowns.
     */
    private static final String COOLDOWN = "priteto_ritual_next";

    private RitualService() {
    }

    /**
     * Snapshot of a cast taken at begin: where it stands, which way it fires and when it started,
     * plus per-donor bookkeeping for confluence.
     */
    private static final class Cast {
        final UUID owner;
        final ServerLevel level;
        final Vec3 origin;
        final Vec3 aim;
        final long start;
        final boolean solar;
        /**
         * First magicule amount seen for each donor during this cast, captured on that donor's
         * first gather pass.
         */
        final Map<UUID, Double> initial = new HashMap<>();
        /**
         * Running total each donor has paid into this cast; gathered is the sum over all donors.
         */
        final Map<UUID, Double> spent = new HashMap<>();
        double gathered;

        Cast(ServerPlayer player, boolean solar) {
            owner = player.getUUID();
            level = player.serverLevel();
            origin = player.position();
            Vec3 look = player.getLookAngle();
            // The look vector is flattened to the horizontal plane, so the beam never tilts up or
            // down. Looking nearly straight up or down leaves too small a horizontal part,
            // normalize returns the zero vector, and begin rejects it.
            aim = new Vec3(look.x, 0, look.z).normalize();
            start = level.getGameTime();
            this.solar = solar;
        }
    }

    public static void started(ServerStartedEvent event) {
        server = event.getServer();
    }

    public static void stopped(ServerStoppedEvent event) {
        // Clearing everything keeps casts and consent from one server run out of the next.
        CASTS.clear(); CONSENT.clear(); server = null;
    }

    /**
     * Drops consent and ends any running cast, which also sends the cancel signal to clients.
     */
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        CONSENT.remove(event.getEntity().getUUID());
        if (event.getEntity() instanceof ServerPlayer player) cancel(player, "Ritual ended on logout.");
    }

    private static String id(boolean solar) { return solar ? "pandenomiumskills/solar_ritual" : "pandenomiumskills/confluence_ritual"; }
    private static boolean owns(ServerPlayer player, boolean solar) {
        // Owning a ritual requires being alive, not a spectator, and having the matching skill
        // fully learned.
        return player != null && player.isAlive() && !player.isSpectator()
            && SkillUtils.hasSkillFully(player, solar ? RitualRegistry.SOLAR.get() : RitualRegistry.CONFLUENCE.get());
    }
    /**
     * Uses overworld time, so consent expiry and cooldowns follow one clock no matter which
     * dimension the player is in.
     */
    private static long clock() { return server.overworld().getGameTime(); }
    private static boolean sun(ServerPlayer player) {
        // Clear sun means a skylit dimension, daytime, no rain, and open sky above the player's
        // head.
        return player.level().dimensionType().hasSkyLight() && player.level().isDay() && !player.level().isRaining()
            && player.level().canSeeSky(player.blockPosition().above());
}

    static void open(ServerPlayer player, boolean solar) {
        if (owns(player, solar)) CoreGuiServerHost.openAfterServerApproval(player, id(solar));
        else tell(player, "Learn this ritual first.");
    }

    private static void tell(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message));
    }

    /**
     * Returns a status line for the menu or player. The checks that can fail all run before
     * anything is spent, so a refused cast costs nothing.
     */
    private static String begin(ServerPlayer player, boolean solar) {
        if (!owns(player, solar)) return "You must own this magic.";
        if (CASTS.containsKey(player.getUUID())) return "A ritual is already channeling.";
        if (CASTS.size() >= 32) return "Too many rituals are active. Try again shortly.";
        long now = clock();
        // Each ritual keeps its own cooldown key in the player's persistent data.
        if (player.getPersistentData().getLong(COOLDOWN + (solar ? "_solar" : "_confluence")) > now)
            return "Ritual cooldown is still active.";
        if (solar && !sun(player)) return "Solar Invocation needs clear daytime sky above you.";
        IExistence energy = TensuraStorages.getExistenceFrom(player);
        if (energy == null || !Double.isFinite(energy.getMagicule()) || energy.getMagicule() < RitualRules.BASE_COST) return "You need 400 magicules.";
        // The Cast is built before the cost is paid so that its aim can be validated first.
        Cast cast = new Cast(player, solar);
        if (cast.aim.lengthSqr() < 0.1) return "Look toward the horizon to aim the ritual.";
        // The cost is paid up front and is not refunded; a later interruption loses it.
        energy.setMagicule(energy.getMagicule() - RitualRules.BASE_COST); energy.markDirty();
        // The cooldown starts at begin, not at release, so a cancelled cast still has to wait it
        // out.
        player.getPersistentData().putLong(COOLDOWN + (solar ? "_solar" : "_confluence"),
            now + SkillBalance.ticks(solar ? "solar_invocation" : "magicule_confluence", 0, RitualRules.COOLDOWN_TICKS));
        CASTS.put(player.getUUID(), cast);
        // The last argument mixes the start tick with the caster's UUID bits, so it differs
        // between casters and between casts.
        ApprovedSkillBridge.emitAfterConfirmedCast(player.serverLevel(), player, solar
            ? "ritual_solar" : "ritual_confluence", cast.origin, cast.aim,
            now ^ player.getUUID().getLeastSignificantBits());
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
            SoundSource.PLAYERS, 1, 0.65F);
        return "Channeling for 3.2 seconds. Stay within 4 blocks; sneak to cancel. Cost is spent.";
    }

    private static void cancel(ServerPlayer player, String reason) {
        // Removing first makes cancel a no-op when nothing is running, which the logout, command
        // and menu paths rely on.
        Cast cast = CASTS.remove(player.getUUID());
        if (cast == null) return;
        RitualSignals.cancel(cast.level, player.getId(), cast.origin);
        tell(player, reason);
    }

    public static void tick(ServerTickEvent.Post event) {
        if (server == null) return;
        // Expired consent is pruned every tick, so donors outside their window drop out.
        CONSENT.entrySet().removeIf(entry -> entry.getValue() <= clock());
        // Iterates a copy because cancel and release remove entries from CASTS during the loop.
        for (Cast cast : List.copyOf(CASTS.values())) {
            ServerPlayer player = server.getPlayerList().getPlayer(cast.owner);
            // A caster who is no longer online is dropped without any signal or message.
            if (player == null) { CASTS.remove(cast.owner); continue; }
            // An interruption is leaving the level, moving more than 4 blocks from the origin (16
            // is 4 squared), sneaking, losing the skill, or, for solar, losing clear sky.
            if (!owns(player, cast.solar) || player.serverLevel() != cast.level
                || player.position().distanceToSqr(cast.origin) > 16 || player.isShiftKeyDown()
                || (cast.solar && !sun(player))) {
                cancel(player, "Ritual interrupted; its spent energy dissipates.");
                continue;
            }
            // Age comes from the cast's own level clock, which also gave the start value.
            long age = cast.level.getGameTime() - cast.start;
            // Confluence draws from donors every 10 ticks while channeling; the spell fires at tick 64.
            if (!cast.solar && age > 0 && age < RitualRules.CHANNEL_TICKS && age % 10 == 0) gather(cast, player);
            // Release happens only at exactly age 64, which is 3.2 s at 20 ticks per second. Any
            // cast that is found older than that, for example one whose tick at 64 was missed, is
            // cancelled instead of fired.
            if (age == RitualRules.CHANNEL_TICKS) { release(cast, player); CASTS.remove(cast.owner); }
            else if (age > RitualRules.CHANNEL_TICKS) cancel(player, "Ritual expired.");
        }
    }

    /**
     * One gathering pulse. Candidates are sorted nearest first, so the closest eligible donors
     * fill the 8 contributor slots before the 3000 total cap stops the loop.
     */
    private static void gather(Cast cast, ServerPlayer caster) {
        int contributors = 0;
        List<ServerPlayer> candidates = new ArrayList<>(cast.level.players());
        candidates.sort(Comparator.comparingDouble(player -> player.distanceToSqr(caster)));
        for (ServerPlayer donor : candidates) {
            // contributors counts only this pulse, so each 10-tick pulse can take up to 8 new
            // payments. gathered persists across pulses.
            if (contributors >= 8 || cast.gathered >= RitualRules.MAX_SHARED) break;
            // A donor must be sneaking, hold unexpired consent, be within 14 blocks (196 is 14
            // squared) and have line of sight to the caster.
            if (donor == caster || !donor.isAlive() || donor.isSpectator() || !donor.isShiftKeyDown()
                || CONSENT.getOrDefault(donor.getUUID(), 0L) <= clock()
                || donor.distanceToSqr(caster) > 196 || !donor.hasLineOfSight(caster)) continue;
            IExistence energy = TensuraStorages.getExistenceFrom(donor);
            if (energy == null) continue;
            double before = energy.getMagicule();
            // The amount recorded on the donor's first contribution stays fixed for the rest of
            // the cast, so later pulses are judged against it and not the shrinking current
            // amount.
            double captureInitial = cast.initial.computeIfAbsent(donor.getUUID(), found -> before);
            // RitualRules.contribution decides the payment from current and maximum magicules, the
            // first-seen amount, what this donor has already paid and the cast's total. A result
            // of zero or less skips the donor.
            double paid = RitualRules.contribution(before, EnergyHelper.getMaxMagicule(donor),
                captureInitial, cast.spent.getOrDefault(donor.getUUID(), 0.0), cast.gathered);
            if (paid <= 0) continue;
            energy.setMagicule(before - paid); energy.markDirty();
            cast.spent.merge(donor.getUUID(), paid, Double::sum); cast.gathered += paid; contributors++;
            RitualSignals.send(caster, donor.getEyePosition(), cast.origin.add(0, 2.4, 0), false, 0xAA78FF);
            donor.displayClientMessage(Component.literal("Contributed " + (int) paid + " magicules to "
                + caster.getGameProfile().getName()), true);
        }
    }

    /**
     * Fires the beam. A block raycast shortens it to the first collider, and every non-allied
     * living entity near the segment takes the same damage.
     */
    private static void release(Cast cast, ServerPlayer caster) {
        Vec3 start = cast.origin.add(0, 2.4, 0);
        // The solar beam reaches 64 blocks and the confluence beam 48, starting 2.4 blocks above
        // the cast origin.
        Vec3 end = start.add(cast.aim.scale(cast.solar ? 64 : 48));
        BlockHitResult hit = cast.level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, caster));
        end = hit.getLocation();
        RitualSignals.release(caster, start, end, RitualRules.damage(cast.solar, cast.gathered) / 72.0);
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        // The box is inflated by the beam radius so it holds every candidate; the exact distance
        // test below trims it.
        AABB bounds = new AABB(start, end).inflate(2.5);
        List<LivingEntity> targets = cast.level.getEntitiesOfClass(LivingEntity.class, bounds,
            entity -> entity.isAlive() && entity != caster && !caster.isAlliedTo(entity));
        // Sorting nearest first means the 64-entity limit keeps the targets closest to the caster.
        targets.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(caster)));
        int damaged = 0;
        for (LivingEntity target : targets) {
            if (damaged >= 64) break;
            // Players are spared when PvP is off or when they are in creative or spectator mode.
            if ((target instanceof ServerPlayer other) && (!server.isPvpAllowed() || other.isCreative()
                || other.isSpectator())) continue;
            // Only hit targets within 2.5 blocks of the beam line.
            Vec3 point = target.getBoundingBox().getCenter();
            // Projects the target's centre onto the beam and clamps it to the segment. Example:
            // start (0,66.4,0), aim (1,0,0), centre (10,67,2) gives progress 10. The nearest beam
            // point is (10,66.4,0), and the squared distance 0.36+4=4.36 is within 6.25, so it
            // hits.
            double progress = Math.clamp(point.subtract(start).dot(cast.aim), 0, length);
            if (point.distanceToSqr(start.add(cast.aim.scale(progress))) > 6.25 || !caster.hasLineOfSight(target)) continue;
            SpellDamage.hurt(target, caster, cast.solar ? "solar_invocation" : "magicule_confluence",
                (float) RitualRules.damage(cast.solar, cast.gathered));
            damaged++;
        }
        cast.level.playSound(null, caster.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.PLAYERS, 1.2F, cast.solar ? 0.8F : 1.2F);
    // Reports the confluence total as a whole number, cutting off any fraction.
    tell(caster, cast.solar ? "Solar Invocation released." : "Confluence released with " + (int) cast.gathered + " contributed magicules.");
}
    public static void commands(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("panderitual");
        // These commands call open, so they pass through the same ownership check and menu
        // approval as any other entry.
        root.then(Commands.literal("solar").executes(context -> { open(context.getSource().getPlayerOrException(), true); return 1; }));
        root.then(Commands.literal("confluence").executes(context -> { open(context.getSource().getPlayerOrException(), false); return 1; }));
        // Cancel here still sets the cooldown that begin already wrote.
        root.then(Commands.literal("cancel").executes(context -> { cancel(context.getSource().getPlayerOrException(), "Ritual cancelled."); return 1; }));
        root.then(Commands.literal("contribute")
            .then(Commands.literal("on").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                // 1200 ticks is 60 seconds on the overworld clock. Running it again replaces the
                // expiry, so consent is renewed, not stacked.
                CONSENT.put(player.getUUID(), clock() + 1200);
                tell(player, "For 60 seconds, sneak near a caster to donate. At most 10% of starting magicules per "
                    + "ritual; 20% capacity reserved. /panderitual contribute off revokes consent.");
                return 1;
            }))
            .then(Commands.literal("off").executes(context -> {
                // Revoking takes effect at the next gather pulse, because each pulse reads CONSENT
                // afresh.
                CONSENT.remove(context.getSource().getPlayerOrException().getUUID()); return 1;
            })));
        // Needs permission level 2 and grants both rituals to the sender.
        root.then(Commands.literal("learn").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                SkillHelper.learnSkill(player, RitualRegistry.SOLAR.get());
                SkillHelper.learnSkill(player, RitualRegistry.CONFLUENCE.get()); return 1;
            }));
        event.getDispatcher().register(root);
    }

    /**
     * One controller is registered per ritual, told apart by the solar flag and its id.
     */
    public static void registerMenus() {
        CoreGuiServerHost.registerTrustedController(new Menu(true));
        CoreGuiServerHost.registerTrustedController(new Menu(false));
    }

    /**
     * Server-side menu controller whose actions go straight to begin and cancel, with the returned
     * status shown in the status label.
     */
    private record Menu(boolean solar) implements GuiController {
        private ServerPlayer player(String id) {
            // UUID.fromString throws on a malformed string, so callers must pass a valid UUID.
            return server == null ? null : server.getPlayerList().getPlayer(UUID.fromString(id));
        }

        /**
         * Opening rechecks ownership with the same rule that begin uses.
         */
        @Override public boolean mayOpen(String playerUuid) { return owns(player(playerUuid), solar); }

        @Override public GuiSpec spec() {
            return new GuiSpec(id(solar), GuiRole.SKILL_MODE,
                solar ? "SOLAR INVOCATION" : "MAGICULE CONFLUENCE", 440, 270, false, true, List.of(
                new GuiWidgetSpec("cost", GuiWidgetType.LABEL, new GuiRect(0.06, 0.25, 0.88, 0.08),
                    "400 magicules | 3.2s channel | 40s cooldown", false, Map.of()),
                new GuiWidgetSpec("rule", GuiWidgetType.LABEL, new GuiRect(0.06, 0.38, 0.88, 0.08),
                    solar ? "Needs clear daytime sky. Aim along the horizon."
                        : "Nearby willing players can sneak to contribute.", false, Map.of()),
                new GuiWidgetSpec("status", GuiWidgetType.LABEL, new GuiRect(0.06, 0.51, 0.88, 0.12),
                    "Ready", false, Map.of()),
                new GuiWidgetSpec("cast", GuiWidgetType.BUTTON, new GuiRect(0.06, 0.72, 0.41, 0.14),
                    "BEGIN RITUAL", true, Map.of()),
                new GuiWidgetSpec("cancel", GuiWidgetType.BUTTON, new GuiRect(0.53, 0.72, 0.41, 0.14),
                    "CANCEL RITUAL", true, Map.of())),
                Map.of("subtitle", solar ? "DRAW POWER FROM THE SUN"
                    : "WEAVE SHARED ENERGY INTO A SINGLE SPELL", "theme", solar ? "solar" : "void"));
        }

        @Override public GuiStateSnapshot initialState(String playerUuid) {
            return new GuiStateSnapshot(id(solar), 0, Map.of("status",
                "Aim first, begin, then close this menu. Sneaking cancels."));
        }

        /**
         * Only CONFIRM actions on "cast" or "cancel" do anything; any other action leaves "Unknown
         * action." as the status. The revision always goes up by one, even for unknown actions.
         */
        @Override public GuiStateSnapshot apply(String playerUuid, GuiStateSnapshot previous, GuiAction action) {
            ServerPlayer player = player(playerUuid);
            String status = "Unknown action.";
            if (action.type() == GuiActionType.CONFIRM && action.widgetId().equals("cast")) status = begin(player, solar);
            else if (action.type() == GuiActionType.CONFIRM && action.widgetId().equals("cancel")) {
                cancel(player, "Ritual cancelled."); status = "Cancelled.";
            }
            return new GuiStateSnapshot(id(solar), previous.revision() + 1, Map.of("status", status));
        }
    }
}
