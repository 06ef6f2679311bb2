// Stand-in for AAA Particles' ParticleEmitterInfo (plain host for this mod): one emitter of a named effect.
package mod.chloeprime.aaaparticles.api.common;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class ParticleEmitterInfo implements ParticleOptions {
    final ResourceLocation effect;
    Vec3 position = Vec3.ZERO;
    float scale = 1;

    private ParticleEmitterInfo(ResourceLocation effect) { this.effect = effect; }

    public static ParticleEmitterInfo create(Level level, ResourceLocation effect) { return new ParticleEmitterInfo(effect); }
    public ParticleEmitterInfo position(Vec3 at) { position = at; return this; }
    public ParticleEmitterInfo scale(float size) { scale = size; return this; }
    /** The host counts and prints an emitter under its effect id. */
    @Override public String name() { return effect + " x" + scale; }
}
