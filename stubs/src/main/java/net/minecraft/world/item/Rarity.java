// Stand-in for Minecraft's Rarity (plain host for this mod).
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
