/*
 * Decides on the server whether each overworld night gets a special moon, persists that choice as
 * saved data, and pushes it to clients. init registers the payload and three listeners. Once every
 * 20 ticks, State.advance rolls on the first check of a new night and clears kind once night ends.
 * Players are synced when that state changes, every 100 ticks, and on login or respawn. Each
 * payload carries the night index, so clients can expire the moon by their own clock.
 */
package dev.priteto.skills.celestial;

import java.util.function.IntUnaryOperator;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class CelestialEvents {
    /**
     * Indexed by State.kind. Entry 0 is never used in the announcement, because that only fires
     * when the visible kind is non-zero.
     */
    public static final String[] NAMES = {"Ordinary Moon", "Blood Moon", "Azure Moon", "Eclipse Moon"};

    public static boolean night(long time) {
        // floorMod keeps negative times in range: -1000 maps to 23000, which is not night. The
        // window covers ticks 13000 to 22999 of each 24000-tick day.
        long t = Math.floorMod(time, Level.TICKS_PER_DAY);
        return t >= 13_000 && t < 23_000;
    }

    public static void init(IEventBus bus) {
        // "1" is the protocol version. The handler defers accept through enqueueWork instead of
        // running it in the handler itself.
        bus.addListener((RegisterPayloadHandlersEvent e) -> e.registrar("1")
                .playToClient(CelestialPayload.TYPE, CelestialPayload.CODEC,
                        (CelestialPayload msg, IPayloadContext ctx) -> ctx.enqueueWork(() -> CelestialClient.accept(msg))));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) sync(p);
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) sync(p);
        });
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> {
            var level = e.getServer().overworld();
            // The rest of the logic runs only once every 20 game ticks.
            if (level.getGameTime() % 20 != 0) return;
            var s = state(level);
            boolean changed = s.advance(level.getDayTime(), level.random::nextInt);
            // Also resends without a change every 100 ticks; that check is reached because 100 is
            // a multiple of 20.
            if (changed || level.getGameTime() % 100 == 0)
                for (var p : e.getServer().getPlayerList().getPlayers()) sync(p);
            // Announces only a newly rolled special moon, not a roll of 0 and not the clearing at
            // dawn.
            if (changed && s.visible(level.getDayTime()) != 0)
                for (var p : level.players())
                    p.sendSystemMessage(Component.literal("A " + NAMES[s.kind] + " rises. Magic shimmers beneath the night sky."));
        });
    }

    public static State state(ServerLevel level) {
        // Callers in this class always pass the overworld, so a single record exists under this
        // key.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(State::new, State::load),
                "priteto_celestial_events");
    }

    public static void sync(ServerPlayer p) {
        var level = p.getServer().overworld();
        var s = state(level);
        // Sends the visible kind, which is 0 outside the active night, plus activeNight so the
        // client can expire it.
        PacketDistributor.sendToPlayer(p, new CelestialPayload(s.visible(level.getDayTime()), s.activeNight));
    }

    public static final class State extends SavedData {
        /**
         * Last day index that was rolled. It blocks a second roll within the same night, and
         * MIN_VALUE lets the first night roll.
         */
        public long lastNight = Long.MIN_VALUE;
        public long activeNight = Long.MIN_VALUE;
        public int kind;

        public static State load(CompoundTag tag, HolderLookup.Provider lookup) {
            var s = new State();
            if (tag.contains("lastNight")) s.lastNight = tag.getLong("lastNight");
            if (tag.contains("activeNight")) s.activeNight = tag.getLong("activeNight");
            // A missing key reads as 0, and out-of-range values are clamped.
            s.kind = Math.max(0, Math.min(3, tag.getInt("kind")));
            return s;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
            tag.putLong("lastNight", lastNight);
            tag.putLong("activeNight", activeNight);
            tag.putInt("kind", kind);
            return tag;
        }

        public int visible(long time) {
            return night(time) && Math.floorDiv(time, Level.TICKS_PER_DAY) == activeNight ? kind : 0;
        }

        public boolean advance(long time, IntUnaryOperator random) {
            // For example, time 13020 is day 0 and at night. lastNight is below 0, so the code
            // rolls and sets both indices to 0. Later calls that night hit day == lastNight and
            // return false. The first daytime call clears a non-zero kind and returns true once.
            long day = Math.floorDiv(time, Level.TICKS_PER_DAY);
            if (!night(time)) {
                if (kind != 0) {
                    kind = 0;
                    setDirty();
                    return true;
                }
                return false;
            }
            if (day == lastNight) return false;
            activeNight = day;
            lastNight = day;
            // One night in four rolls one of the three special moons.
            kind = random.applyAsInt(4) == 0 ? 1 + random.applyAsInt(3) : 0;
            // Marked dirty even after a roll of 0, so lastNight persists and a restart mid-night
            // does not roll again.
            setDirty();
            return true;
        }
    }
}
