// Stand-in for Cosmic Entropy's ServerEffects (plain host for this mod): the running effects of each level, counted
// like particles when spawned; remove ends one by id, and an effect past its duration is dropped.
package com.github.wal_bos.cosmicentropy.platform.neoforge;

import com.github.wal_bos.cosmicentropy.core.EffectKind;
import com.github.wal_bos.cosmicentropy.core.EffectSpec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class ServerEffects {
    private static final Map<ServerLevel, Map<Long, EffectSpec>> RUNNING = new WeakHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private ServerEffects() {}

    private static Map<Long, EffectSpec> running(ServerLevel level) {
        Map<Long, EffectSpec> effects = RUNNING.computeIfAbsent(level, l -> new LinkedHashMap<>());
        effects.values().removeIf(e -> e.endTime() <= level.getGameTime());
        return effects;
    }

    /** The seed and the four shape values only matter to a renderer, which the host does not have. */
    public static synchronized EffectSpec spawn(ServerLevel level, EffectKind kind, Vec3 center, Vec3 axis, int durationTicks,
                                                long seed, float a, float b, float c, float d) {
        EffectSpec spec = new EffectSpec(NEXT_ID.incrementAndGet(), kind, level.getGameTime() + durationTicks);
        running(level).put(spec.id(), spec);
        level.addParticle(spec, center.x, center.y, center.z, axis.x, axis.y, axis.z);
        return spec;
    }

    public static synchronized void remove(ServerLevel level, long id) {
        EffectSpec spec = running(level).remove(id);
        if (spec != null && MinecraftServer.verbose) System.out.println("[effect] removed " + spec.name());
    }
}
