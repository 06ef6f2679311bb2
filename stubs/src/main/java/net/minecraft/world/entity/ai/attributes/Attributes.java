// Stand-in for Minecraft's Attributes (plain host for this mod).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds ten attributes with Minecraft's defaults and bounds; Minecraft defines more, such as luck
 * and gravity.
 */
public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", 20, 1, 1024);
    public static final Holder<Attribute> ARMOR = register("generic.armor", 0, 0, 30);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("generic.armor_toughness", 0, 0, 20);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", 2, 0, 2048);
    public static final Holder<Attribute> ATTACK_SPEED = register("generic.attack_speed", 4, 0, 1024);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = register("generic.attack_knockback", 0, 0, 5);
    public static final Holder<Attribute> FOLLOW_RANGE = register("generic.follow_range", 32, 0, 2048);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", 0, 0, 1);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", 0.7, 0, 1024);
    public static final Holder<Attribute> FLYING_SPEED = register("generic.flying_speed", 0.4, 0, 1024);

    private Attributes() {}

    private static Holder<Attribute> register(String name, double value, double min, double max) {
        return BuiltInRegistries.ATTRIBUTE.registerForHolder(ResourceLocation.withDefaultNamespace(name), new Attribute("attribute.name." + name, value, min, max));
    }
}
