// Stand-in for Minecraft's SynchedEntityData (plain host for this mod). Client and server share the
// entity in this integrated host, so the values need no sending.
package net.minecraft.network.syncher;

import net.minecraft.world.entity.Entity;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();
    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) { this.values = values; }

    /** Ids count on from the nearest superclass that defined any, as the game numbers them. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int base = 0;
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass())
            if (COUNTS.containsKey(c)) { base = COUNTS.get(c); break; }
        int id = Math.max(base, COUNTS.getOrDefault(owner, base));
        COUNTS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalStateException("Data key " + key.id() + " not defined");
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalStateException("Data key " + key.id() + " not defined");
        values.put(key.id(), value);
    }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Entity entity) {}
        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            values.put(key.id(), value);
            return this;
        }
        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
