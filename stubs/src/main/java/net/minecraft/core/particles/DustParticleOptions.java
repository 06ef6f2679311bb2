// Stand-in for Minecraft's DustParticleOptions (plain host for this mod).
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    public String name() { return "minecraft:dust"; }
}
