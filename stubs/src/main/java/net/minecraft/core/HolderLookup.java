// Stand-in for Minecraft's HolderLookup (plain host for this mod): entries of one registry by key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
