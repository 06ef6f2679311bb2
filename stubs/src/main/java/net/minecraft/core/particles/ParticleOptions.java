// Stand-in for Minecraft's ParticleOptions (plain host for this mod).
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** The particle type's id, as the host counts and prints it. */
    String name();
}
