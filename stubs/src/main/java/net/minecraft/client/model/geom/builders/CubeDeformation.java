// Stand-in for Minecraft's CubeDeformation (plain host for this mod): how much every cube is grown.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {}
