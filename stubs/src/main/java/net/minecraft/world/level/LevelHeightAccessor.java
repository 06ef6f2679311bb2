// Stand-in for Minecraft's LevelHeightAccessor (plain host for this mod).
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();
    int getMaxBuildHeight();
}
