// Stand-in for NeoForge's DeferredHolder (plain host for this mod): resolves once its registry
// entry exists.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Optional;
import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    @SuppressWarnings("unchecked")
    public T get() {
        // Looks the registry up on every call; NeoForge binds once and keeps the holder.
        R value = BuiltInRegistries.registry((ResourceKey<Registry<R>>) (ResourceKey<?>) ResourceKey.createRegistryKey(key.registry())).get(key.location());
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return (T) value;
    }
    public R value() { return get(); }
    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    public boolean isBound() { try { get(); return true; } catch (NullPointerException e) { return false; } }
    @Override public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> h && h.key.equals(key); }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
