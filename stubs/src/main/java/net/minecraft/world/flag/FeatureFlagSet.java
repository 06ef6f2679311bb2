// Stand-in for Minecraft's FeatureFlagSet (plain host for this mod).
package net.minecraft.world.flag;

public final class FeatureFlagSet {}
