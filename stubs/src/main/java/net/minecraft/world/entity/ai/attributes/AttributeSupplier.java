// Stand-in for Minecraft's AttributeSupplier (plain host for this mod): the base values an entity
// type starts with.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> bases;

    private AttributeSupplier(Map<Holder<Attribute>, Double> bases) { this.bases = bases; }
    public static Builder builder() { return new Builder(); }
    public Map<Holder<Attribute>, Double> bases() { return bases; }
    public boolean hasAttribute(Holder<Attribute> a) { return bases.containsKey(a); }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> bases = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> a) { bases.put(a, a.value().getDefaultValue()); return this; }
        public Builder add(Holder<Attribute> a, double value) { bases.put(a, value); return this; }
        /**
         * The builder stays usable after build here, whereas Minecraft's refuses further adds once
         * built.
         */
        public AttributeSupplier build() { return new AttributeSupplier(new LinkedHashMap<>(bases)); }
    }
}
