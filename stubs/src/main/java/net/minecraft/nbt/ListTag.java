// Stand-in for Minecraft's ListTag (plain host for this mod).
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Any element type can be added here; Minecraft's ListTag rejects mixed types.
 */
public final class ListTag extends ArrayList<Tag> implements Tag {
    public byte getId() { return TAG_LIST; }
    public Tag copy() { ListTag copy = new ListTag(); for (Tag t : this) copy.add(t.copy()); return copy; }
    public CompoundTag getCompound(int index) { return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String getString(int index) { return index >= 0 && index < size() ? get(index).getAsString() : ""; }
    public byte getElementType() { return isEmpty() ? 0 : get(0).getId(); }
}
