// Stand-in for Minecraft's Direction (plain host for this mod).
package net.minecraft.core;

/**
 * Six unit directions; a zero vector's nearest is DOWN here, NORTH in Minecraft.
 */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int sx, sy, sz;

    Direction(int sx, int sy, int sz) { this.sx = sx; this.sy = sy; this.sz = sz; }
    public int getStepX() { return sx; }
    public int getStepY() { return sy; }
    public int getStepZ() { return sz; }
    public Vec3i getNormal() { return new Vec3i(sx, sy, sz); }
    public Direction getOpposite() { return values()[ordinal() ^ 1]; }
    public Axis getAxis() { return sx != 0 ? Axis.X : sy != 0 ? Axis.Y : Axis.Z; }
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH; double score = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) { double s = d.sx * x + d.sy * y + d.sz * z; if (s > score) { score = s; best = d; } }
        return best;
    }

    public enum Axis { X, Y, Z }
}
