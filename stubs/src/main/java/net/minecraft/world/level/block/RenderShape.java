// Stand-in for Minecraft's RenderShape (plain host for this mod).
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
