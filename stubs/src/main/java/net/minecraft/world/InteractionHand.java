// Stand-in for Minecraft's InteractionHand (plain host for this mod).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
