// Stand-in for Minecraft's StateDefinition (plain host for this mod): the properties a block's
// states have, and the state with every property at its first value.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.Property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final Function<Map<Property<?>, Comparable<?>>, S> factory;

    private StateDefinition(List<Property<?>> properties, Function<Map<Property<?>, Comparable<?>>, S> factory) { this.properties = List.copyOf(properties); this.factory = factory; }
    public List<Property<?>> getProperties() { return properties; }
    public S any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().getFirst());
        return factory.apply(values);
    }

    public static class Builder<O, S> {
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {}
        /**
         * Properties are appended unchecked here, so a duplicate stays in the list; Minecraft's
         * builder throws on duplicate or badly named properties.
         */
        public Builder<O, S> add(Property<?>... ps) { properties.addAll(List.of(ps)); return this; }
        public StateDefinition<O, S> create(Function<Map<Property<?>, Comparable<?>>, S> factory) { return new StateDefinition<>(properties, factory); }
    }
}
