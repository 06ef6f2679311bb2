// Stand-in for Minecraft's int and long array NBT tags.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Serves as int and long array tag alike, always storing longs.
 */
public final class ArrayTag implements Tag {
    private final byte id;
    final long[] values;

    public ArrayTag(byte id, long[] values) { this.id = id; this.values = values.clone(); }
    public byte getId() { return id; }
    public Tag copy() { return new ArrayTag(id, values); }
    @Override public String toString() { return Arrays.toString(values); }
    @Override public boolean equals(Object o) { return o instanceof ArrayTag a && a.id == id && Arrays.equals(a.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
}
