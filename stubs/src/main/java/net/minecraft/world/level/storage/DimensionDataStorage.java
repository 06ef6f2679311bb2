// Stand-in for Minecraft's DimensionDataStorage (plain host for this mod): a level's saved data by
// name, kept in memory for the server's life.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

import java.util.HashMap;
import java.util.Map;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> factory.constructor().get());
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) { return (T) cache.get(name); }
}
