// Stand-in for Tensura's TensuraAttributes (plain host for this mod): every living entity carries
// them (AttributeMap.UNIVERSAL). Resistances are fractions of the matching damage taken away
// (applied by Tensura.init); max spiritual health fills a new existence's spiritual health.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

public final class TensuraAttributes {
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH = register("max_spiritual_health", 20, 0, 1.0E9);
    public static final Holder<Attribute> MAGIC_RESISTANCE = register("magic_resistance", 0, 0, 1);
    public static final Holder<Attribute> FLAME_RESISTANCE = register("flame_resistance", 0, 0, 1);
    public static final Holder<Attribute> WATER_RESISTANCE = register("water_resistance", 0, 0, 1);
    public static final Holder<Attribute> SPACE_RESISTANCE = register("space_resistance", 0, 0, 1);

    private TensuraAttributes() {}

    /** Loading the class registers the attributes. */
    public static void init() {}

    private static Holder<Attribute> register(String name, double value, double min, double max) {
        Holder<Attribute> holder = BuiltInRegistries.ATTRIBUTE.registerForHolder(ResourceLocation.fromNamespaceAndPath("tensura", name),
                new Attribute("attribute.name.tensura." + name, value, min, max));
        AttributeMap.UNIVERSAL.add(holder);
        return holder;
    }
}
