// Stand-in for Minecraft's SavedData (plain host for this mod).
package net.minecraft.world.level.saveddata;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);
    public void setDirty() { dirty = true; }
    public void setDirty(boolean v) { dirty = v; }
    public boolean isDirty() { return dirty; }

    /**
     * Minecraft's Factory also carries a DataFixTypes for upgrading saved data; none here.
     */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {}
}
