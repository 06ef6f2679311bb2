// Stand-in for AAA Particles' AAALevel (plain host for this mod): an added emitter is counted in the level like a particle.
package mod.chloeprime.aaaparticles.api.common;

import net.minecraft.world.level.Level;

public final class AAALevel {
    private AAALevel() {}

    public static void addParticle(Level level, ParticleEmitterInfo info) {
        level.addParticle(info, info.position.x, info.position.y, info.position.z, 0, 0, 0);
    }

    /** The host has no view distance; every emitter is counted in its level. */
    public static void addParticle(Level level, double viewDistance, ParticleEmitterInfo info) { addParticle(level, info); }
}
