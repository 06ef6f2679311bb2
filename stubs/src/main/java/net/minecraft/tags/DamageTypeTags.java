// Stand-in for Minecraft's DamageTypeTags (plain host for this mod); DamageTypes lists their members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Only three damage type tags exist in this stub; Minecraft defines many more.
 */
public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    public static final TagKey<DamageType> IS_FIRE = create("is_fire");

    private DamageTypeTags() {}

    private static TagKey<DamageType> create(String name) { return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)); }
}
