// Stand-in for Minecraft's RandomState (plain host for this mod).
package net.minecraft.world.level.levelgen;

public final class RandomState {}
