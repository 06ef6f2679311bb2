// Stand-in for Minecraft's IntegerProperty (plain host for this mod).
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public class IntegerProperty extends Property<Integer> {
    private final int min, max;

    /**
     * Unchecked here; Minecraft throws when min < 0 or max <= min.
     */
    private IntegerProperty(String name, int min, int max) { super(name, IntStream.rangeClosed(min, max).boxed().toList()); this.min = min; this.max = max; }
    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min, max); }
    public int min() { return min; }
    public int max() { return max; }
}
