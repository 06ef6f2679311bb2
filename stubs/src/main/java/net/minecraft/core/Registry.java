// Stand-in for Minecraft's Registry (plain host for this mod): ids, values and holders kept in
// registration order.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Holds entries by id in registration order and by value by identity.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public static <T, V extends T> V register(Registry<T> registry, ResourceLocation id, V value) {
        registry.registerForHolder(id, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    public synchronized Holder.Reference<T> registerForHolder(ResourceLocation id, T value) {
        // Only duplicate ids throw; Minecraft also rejects a value registered twice and any
        // registration after the registry freezes, which never happens here.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create((ResourceKey<Registry<T>>) key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    /**
     * Unknown ids give null here; Minecraft's item and block registries give air.
     */
    public T get(ResourceLocation id) { Holder.Reference<T> h = byId.get(id); return h == null ? null : h.value(); }
    public T get(ResourceKey<T> key) { return get(key.location()); }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return getHolder(key.location()); }
    public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> h = byValue.get(value); return h != null ? h : Holder.direct(value); }
    public ResourceLocation getKey(T value) { Holder.Reference<T> h = byValue.get(value); return h == null ? null : h.key().location(); }
    public Optional<ResourceKey<T>> getResourceKey(T value) { Holder.Reference<T> h = byValue.get(value); return h == null ? Optional.empty() : Optional.of(h.key()); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }
    public int size() { return byId.size(); }
    public Iterator<T> iterator() { return stream().iterator(); }
    public java.util.stream.Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }
}
