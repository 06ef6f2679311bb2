// Stand-in for Minecraft's DimensionType (plain host for this mod).
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

/**
 * Minecraft's DimensionType has no groundY component.
 */
public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean natural, int minY, int height, int groundY) {
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, true, -64, 384, 64);
    public static final DimensionType NETHER = new DimensionType(OptionalLong.of(18000), false, true, false, 0, 256, 32);
    public static final DimensionType END = new DimensionType(OptionalLong.of(6000), false, false, false, 0, 256, 50);

    public boolean hasFixedTime() { return fixedTime.isPresent(); }
}
