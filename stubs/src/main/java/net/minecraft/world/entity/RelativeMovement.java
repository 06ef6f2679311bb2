// Stand-in for Minecraft's RelativeMovement (plain host for this mod).
package net.minecraft.world.entity;

public enum RelativeMovement { X, Y, Z, Y_ROT, X_ROT }
