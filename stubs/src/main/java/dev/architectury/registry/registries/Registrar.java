// Stand-in for Architectury's Registrar (plain host for this mod): ids in registration order, each
// entry made by its supplier the first time it is asked for, so registering works while the mods
// are being constructed.
package dev.architectury.registry.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class Registrar<T> {
    private final Map<ResourceLocation, Entry<? extends T>> entries = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public synchronized <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier) {
        if (entries.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        Entry<E> entry = new Entry<>(id, supplier);
        entries.put(id, entry);
        return entry;
    }

    /** The entry under id, or null when nothing is registered there. */
    public T get(ResourceLocation id) { Entry<? extends T> e = entries.get(id); return e == null ? null : e.get(); }
    public Set<ResourceLocation> getIds() { return Collections.unmodifiableSet(entries.keySet()); }
    public synchronized ResourceLocation getId(T value) { return ids.get(value); }

    private final class Entry<E extends T> implements RegistrySupplier<E> {
        private final ResourceLocation id;
        private final Supplier<E> factory;
        private E value;

        Entry(ResourceLocation id, Supplier<E> factory) { this.id = id; this.factory = factory; }
        public E get() {
            synchronized (Registrar.this) {
                if (value == null) { value = factory.get(); ids.put(value, id); }
                return value;
            }
        }
    }
}
