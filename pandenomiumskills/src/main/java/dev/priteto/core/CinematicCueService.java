/*
 * Outcome of handing an effect cue to the bridge. SENT means the cue went out to the clients near
 * the point; FAILED means it could not be dispatched, so callers fall back to their own visuals.
 *
 * On the client it also keeps the cues that are still running. A cue lives for length(id) ticks
 * from the game time it was sent at: one tick for a one-shot effect, the whole timeline for the
 * ids whose beats play over time (the Grand Arts, the Reid slash, the rituals and the arts that
 * TenArtsTimeline or ElementalTimeline own). A cue sent for a confirmed cast carries its caster's
 * entity id, so a cancel naming the dimension, caster and start time stops it early.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class CinematicCueService {
    private CinematicCueService() {}

    public enum Dispatch { SENT, FAILED }

    /** One running cue; caster is -1 for cues not bound to a cast. */
    public record Cue(String id, ResourceLocation dimension, Vec3 at, Vec3 facing, long seed, int caster, long start) {
        public long end() { return start + length(id); }
    }

    /** Oldest first; at most 256, the oldest dropped first. */
    private static final List<Cue> RUNNING = new ArrayList<>();

    /** Ticks a cue keeps drawing: its timeline for the ids that own one, otherwise a single beat. */
    public static int length(String id) {
        if (id.startsWith("grand_")) return 160;
        if (id.equals("reid_slash")) return 41;
        if (id.startsWith("ritual_")) return 64;
        if (TenArtsTimeline.owns(id) || ElementalTimeline.owns(id)) return 40;
        return 1;
    }

    public static synchronized void start(Cue cue) {
        if (RUNNING.size() >= 256) RUNNING.removeFirst();
        RUNNING.add(cue);
    }

    /** Stops the caster's cues in that dimension that started at start (any start when start < 0). */
    public static synchronized int stop(ResourceLocation dimension, int caster, long start) {
        int before = RUNNING.size();
        RUNNING.removeIf(c -> c.caster() == caster && c.dimension().equals(dimension) && (start < 0 || c.start() == start));
        return before - RUNNING.size();
    }

    /** The cues still running in that dimension at game time now; ended ones and other dimensions' are dropped. */
    public static synchronized List<Cue> running(ResourceLocation dimension, long now) {
        RUNNING.removeIf(c -> !c.dimension().equals(dimension) || now >= c.end());
        return List.copyOf(RUNNING);
    }
}
