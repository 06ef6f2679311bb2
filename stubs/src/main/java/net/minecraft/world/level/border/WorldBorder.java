// Stand-in for Minecraft's WorldBorder (plain host for this mod): a square around a center.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;

    public double getMinX() { return centerX - size / 2; }
    public double getMaxX() { return centerX + size / 2; }
    public double getMinZ() { return centerZ - size / 2; }
    public double getMaxZ() { return centerZ + size / 2; }
    public double getSize() { return size; }
    /**
     * Changes size at once and notifies no listeners, unlike Minecraft, which tells its border
     * listeners.
     */
    public void setSize(double s) { size = s; }
    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public boolean isWithinBounds(double x, double z) { return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ(); }
    public boolean isWithinBounds(BlockPos p) { return isWithinBounds(p.getX(), p.getZ()) && isWithinBounds(p.getX() + 1, p.getZ() + 1); }
    public boolean isWithinBounds(AABB b) { return b.maxX > getMinX() && b.minX < getMaxX() && b.maxZ > getMinZ() && b.minZ < getMaxZ(); }
}
