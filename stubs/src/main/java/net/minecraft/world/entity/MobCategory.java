// Stand-in for Minecraft's MobCategory (plain host for this mod).
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC }
