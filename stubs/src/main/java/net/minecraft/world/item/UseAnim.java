// Stand-in for Minecraft's UseAnim (plain host for this mod).
package net.minecraft.world.item;

public enum UseAnim { NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH }
