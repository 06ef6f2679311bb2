// Stand-in for Minecraft's AttributeMap (plain host for this mod). Attributes outside the type's
// supplier exist only when a host library adds them to every living entity (Tensura does).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AttributeMap {
    /** Attributes that every living entity carries, whatever its type. */
    public static final Set<Holder<Attribute>> UNIVERSAL = new CopyOnWriteArraySet<>();
    private final Map<Holder<Attribute>, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) { supplier.bases().forEach((a, v) -> instances.put(a, new AttributeInstance(a, v))); }

    public AttributeInstance getInstance(Holder<Attribute> a) {
        AttributeInstance i = instances.get(a);
        if (i == null && UNIVERSAL.contains(a)) instances.put(a, i = new AttributeInstance(a, a.value().getDefaultValue()));
        return i;
    }
    public boolean hasAttribute(Holder<Attribute> a) { return getInstance(a) != null; }
    public double getValue(Holder<Attribute> a) {
        AttributeInstance i = getInstance(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a.getRegisteredName());
        return i.getValue();
    }
    public double getBaseValue(Holder<Attribute> a) { AttributeInstance i = getInstance(a); return i == null ? 0 : i.getBaseValue(); }
}
