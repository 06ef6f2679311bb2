// Stand-in for Minecraft's LiquidSettings (plain host for this mod).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings { IGNORE_WATERLOGGING, APPLY_WATERLOGGING }
