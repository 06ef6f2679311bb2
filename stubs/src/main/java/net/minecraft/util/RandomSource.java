// Stand-in for Minecraft's RandomSource (plain host for this mod).
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }
    public static RandomSource create() { return new RandomSource(new Random()); }
    public static RandomSource create(long seed) { return new RandomSource(new Random(seed)); }
    public int nextInt() { return random.nextInt(); }
    public int nextInt(int bound) { return random.nextInt(bound); }
    /**
     * When min is not below max, this stub returns min, unlike Minecraft, which throws
     * IllegalArgumentException.
     */
    public int nextInt(int min, int max) { return min >= max ? min : min + random.nextInt(max - min); }
    public int nextIntBetweenInclusive(int min, int max) { return min + random.nextInt(max - min + 1); }
    public long nextLong() { return random.nextLong(); }
    public float nextFloat() { return random.nextFloat(); }
    public double nextDouble() { return random.nextDouble(); }
    public boolean nextBoolean() { return random.nextBoolean(); }
    public double nextGaussian() { return random.nextGaussian(); }
    public double triangle(double center, double spread) { return center + spread * (random.nextDouble() - random.nextDouble()); }
}
