// Stand-in for Minecraft's DimensionPadding (plain host for this mod).
package net.minecraft.world.level.levelgen.structure;

public record DimensionPadding(int bottom, int top) {
    public static final DimensionPadding ZERO = new DimensionPadding(0, 0);
}
