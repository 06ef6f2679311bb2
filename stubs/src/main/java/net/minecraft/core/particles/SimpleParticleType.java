// Stand-in for Minecraft's SimpleParticleType (plain host for this mod).
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {}
