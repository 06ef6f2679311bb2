// Stand-in for Cosmic Entropy's EffectSpec (plain host for this mod): one running effect, known by its id until its end time.
package com.github.wal_bos.cosmicentropy.core;

import net.minecraft.core.particles.ParticleOptions;

public record EffectSpec(long id, EffectKind kind, long endTime) implements ParticleOptions {
    /** The host counts and prints an effect under its kind. */
    @Override public String name() { return "cosmicentropy:" + kind.name().toLowerCase() + " #" + id; }
}
