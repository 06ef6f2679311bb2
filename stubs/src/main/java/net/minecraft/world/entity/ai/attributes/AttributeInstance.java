// Stand-in for Minecraft's AttributeInstance (plain host for this mod): base value and modifiers
// keyed by id, combined in the game's three steps.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) { this.attribute = attribute; this.baseValue = baseValue; }
    public Holder<Attribute> getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double v) { baseValue = v; }
    public Collection<AttributeModifier> getModifiers() { return modifiers.values(); }
    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }
    public boolean hasModifier(ResourceLocation id) { return modifiers.containsKey(id); }
    public void addTransientModifier(AttributeModifier m) {
        if (modifiers.containsKey(m.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(m.id(), m);
    }
    /**
     * Same as a transient add here; Minecraft keeps permanent modifiers apart so that only they
     * are saved.
     */
    public void addPermanentModifier(AttributeModifier m) { addTransientModifier(m); }
    public void addOrUpdateTransientModifier(AttributeModifier m) { modifiers.put(m.id(), m); }
    public boolean removeModifier(ResourceLocation id) { return modifiers.remove(id) != null; }
    /**
     * Recomputes on each call, where Minecraft caches the value until the base or a modifier
     * changes.
     */
    public double getValue() {
        double v = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) v += m.amount();
        double total = v;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) total += v * m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) total *= 1 + m.amount();
        return attribute.value().sanitizeValue(total);
    }
}
