// Stand-in for Minecraft's CompoundTag (plain host for this mod).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keys keep insertion order here, not the hash order of Minecraft's map; number getters read any
 * numeric tag and give 0 when a key is missing or not numeric, and getString, getCompound and
 * getList give an empty result.
 */
public class CompoundTag implements Tag {
    public static final com.mojang.serialization.Codec<CompoundTag> CODEC = new com.mojang.serialization.Codec<>() {};
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return TAG_COMPOUND; }
    public CompoundTag copy() { CompoundTag c = new CompoundTag(); tags.forEach((k, v) -> c.tags.put(k, v.copy())); return c; }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public Tag get(String key) { return tags.get(key); }
    public Tag put(String key, Tag value) { return tags.put(key, value); }
    public void remove(String key) { tags.remove(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.getId() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag);
    }
    public byte getTagType(String key) { Tag t = tags.get(key); return t == null ? 0 : t.getId(); }

    public void putByte(String key, byte v) { tags.put(key, new NumericTag(TAG_BYTE, v)); }
    public void putShort(String key, short v) { tags.put(key, new NumericTag(TAG_SHORT, v)); }
    public void putInt(String key, int v) { tags.put(key, new NumericTag(TAG_INT, v)); }
    public void putLong(String key, long v) { tags.put(key, new NumericTag(TAG_LONG, v)); }
    public void putFloat(String key, float v) { tags.put(key, new NumericTag(TAG_FLOAT, v)); }
    public void putDouble(String key, double v) { tags.put(key, new NumericTag(TAG_DOUBLE, v)); }
    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }
    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    /**
     * Stored as two longs under the int array id; Minecraft stores a UUID as four ints, so hasUUID
     * and getUUID match only this shape.
     */
    public void putUUID(String key, UUID v) {
        tags.put(key, new ArrayTag(TAG_INT_ARRAY, new long[]{v.getMostSignificantBits(), v.getLeastSignificantBits()}));
    }
    public void putLongArray(String key, long[] v) { tags.put(key, new ArrayTag(TAG_LONG_ARRAY, v)); }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.value() : 0; }
    public byte getByte(String key) { return number(key).byteValue(); }
    public short getShort(String key) { return number(key).shortValue(); }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }
    public boolean hasUUID(String key) { return tags.get(key) instanceof ArrayTag a && a.getId() == TAG_INT_ARRAY && a.values.length == 2; }
    public UUID getUUID(String key) {
        if (!hasUUID(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of type 11");
        long[] v = ((ArrayTag) tags.get(key)).values;
        return new UUID(v[0], v[1]);
    }
    public long[] getLongArray(String key) { return tags.get(key) instanceof ArrayTag a && a.getId() == TAG_LONG_ARRAY ? a.values.clone() : new long[0]; }
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> tags.put(k, v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine ? mine.merge(c) : v.copy()));
        return this;
    }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { return tags.toString(); }
}
