// Stand-in for Minecraft's Vec3 (plain host for this mod). Fields and methods stay public under
// these exact names: the mod looks some of them up by reflection.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x, y, z;

    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public Vec3(org.joml.Vector3f v) { this(v.x, v.y, v.z); }

    public static Vec3 atCenterOf(Vec3i p) { return new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5); }
    public static Vec3 atBottomCenterOf(Vec3i p) { return new Vec3(p.getX() + 0.5, p.getY(), p.getZ() + 0.5); }
    public static Vec3 atLowerCornerOf(Vec3i p) { return new Vec3(p.getX(), p.getY(), p.getZ()); }
    /**
     * Exact Math.cos and Math.sin here; Minecraft uses its Mth lookup-table cos and sin on floats,
     * so its results can differ slightly.
     */
    public static Vec3 directionFromRotation(float pitch, float yaw) {
        double f = Math.cos(-yaw * Math.PI / 180 - Math.PI), g = Math.sin(-yaw * Math.PI / 180 - Math.PI);
        double h = -Math.cos(-pitch * Math.PI / 180), i = Math.sin(-pitch * Math.PI / 180);
        return new Vec3(g * h, i, f * h);
    }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public Vec3 add(Vec3 v) { return add(v.x, v.y, v.z); }
    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 subtract(Vec3 v) { return add(-v.x, -v.y, -v.z); }
    public Vec3 subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
    public Vec3 multiply(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }
    public Vec3 multiply(Vec3 v) { return multiply(v.x, v.y, v.z); }
    public Vec3 reverse() { return scale(-1); }
    public Vec3 vectorTo(Vec3 v) { return v.subtract(this); }
    public double dot(Vec3 v) { return x * v.x + y * v.y + z * v.z; }
    public Vec3 cross(Vec3 v) { return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x); }
    public double length() { return Math.sqrt(lengthSqr()); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double horizontalDistance() { return Math.sqrt(x * x + z * z); }
    public double horizontalDistanceSqr() { return x * x + z * z; }
    public Vec3 normalize() { double l = length(); return l < 1.0E-4 ? ZERO : new Vec3(x / l, y / l, z / l); }
    public double distanceTo(Vec3 v) { return Math.sqrt(distanceToSqr(v)); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(double px, double py, double pz) { double a = px - x, b = py - y, c = pz - z; return a * a + b * b + c * c; }
    public boolean closerThan(Vec3 v, double d) { return distanceToSqr(v) < d * d; }
    public Vec3 lerp(Vec3 to, double t) { return new Vec3(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t); }
    public Vec3 with(net.minecraft.core.Direction.Axis axis, double v) {
        return switch (axis) { case X -> new Vec3(v, y, z); case Y -> new Vec3(x, v, z); case Z -> new Vec3(x, y, v); };
    }
    /**
     * Exact trigonometry here, where Minecraft uses Mth table-based cos and sin, so rotated
     * vectors may differ in the low digits.
     */
    public Vec3 yRot(float a) { double c = Math.cos(a), s = Math.sin(a); return new Vec3(x * c + z * s, y, z * c - x * s); }
    public Vec3 xRot(float a) { double c = Math.cos(a), s = Math.sin(a); return new Vec3(x, y * c + z * s, z * c - y * s); }
    public org.joml.Vector3f toVector3f() { return new org.joml.Vector3f((float) x, (float) y, (float) z); }
    /**
     * Compares with == here, so 0.0 equals -0.0 and NaN never equals itself; Minecraft compares
     * each axis with Double.compare, which treats both cases the other way.
     */
    @Override public boolean equals(Object o) { return o instanceof Vec3 v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
