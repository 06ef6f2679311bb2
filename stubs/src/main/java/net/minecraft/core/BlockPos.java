// Stand-in for Minecraft's BlockPos (plain host for this mod).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

/**
 * Integer block position; asLong packs x, z and y into 26, 26 and 12 bits.
 */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos containing(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public static BlockPos containing(Vec3 v) { return containing(v.x, v.y, v.z); }
    public static long asLong(int x, int y, int z) { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL; }
    public static BlockPos of(long packed) { return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38)); }
    public long asLong() { return asLong(x, y, z); }

    /** Every position in the box, in x, then y... order; the stand-in returns a fresh list. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        List<BlockPos> out = new ArrayList<>();
        // x varies fastest, then z, then y, with a fresh position each; Minecraft's version steps
        // x, then y, then z, reusing one mutable position.
        for (int py = Math.min(a.y, b.y); py <= Math.max(a.y, b.y); py++)
            for (int pz = Math.min(a.z, b.z); pz <= Math.max(a.z, b.z); pz++)
                for (int px = Math.min(a.x, b.x); px <= Math.max(a.x, b.x); px++) out.add(new BlockPos(px, py, pz));
        return out;
    }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos offset(Vec3i v) { return offset(v.getX(), v.getY(), v.getZ()); }
    public BlockPos relative(Direction d) { return relative(d, 1); }
    public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    public BlockPos above() { return offset(0, 1, 0); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos below() { return offset(0, -1, 0); }
    public BlockPos below(int n) { return offset(0, -n, 0); }
    public BlockPos north() { return offset(0, 0, -1); }
    public BlockPos south() { return offset(0, 0, 1); }
    public BlockPos east() { return offset(1, 0, 0); }
    public BlockPos west() { return offset(-1, 0, 0); }
    public BlockPos atY(int ny) { return new BlockPos(x, ny, z); }
    public BlockPos immutable() { return this; }
    public Vec3 getCenter() { return Vec3.atCenterOf(this); }
    public String toShortString() { return x + ", " + y + ", " + z; }
}
