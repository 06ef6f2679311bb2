// Stand-in for Tensura's TensuraDamageTypes (plain host for this mod): its damage type keys (the
// elemental ones under the paths <element>_elemental) and sources made from them.
package io.github.manasmods.tensura.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class TensuraDamageTypes {
    public static final ResourceKey<DamageType> FIRE_ELEMENTAL = key("fire_elemental");
    public static final ResourceKey<DamageType> WATER_ELEMENTAL = key("water_elemental");
    public static final ResourceKey<DamageType> WIND_ELEMENTAL = key("wind_elemental");
    public static final ResourceKey<DamageType> EARTH_ELEMENTAL = key("earth_elemental");
    public static final ResourceKey<DamageType> ICE_ELEMENTAL = key("ice_elemental");
    public static final ResourceKey<DamageType> LIGHTNING_ELEMENTAL = key("lightning_elemental");
    public static final ResourceKey<DamageType> SPACE_ELEMENTAL = key("space_elemental");
    public static final ResourceKey<DamageType> GRAVITY_ELEMENTAL = key("gravity_elemental");
    public static final ResourceKey<DamageType> DARKNESS_ELEMENTAL = key("darkness_elemental");
    public static final ResourceKey<DamageType> LIGHT_ELEMENTAL = key("light_elemental");
    public static final ResourceKey<DamageType> HOLY_DAMAGE = key("holy_damage");
    public static final ResourceKey<DamageType> MAGIC_GENERIC = key("magic_generic");
    public static final ResourceKey<DamageType> BULLET_MAGIC = key("bullet_magic");
    public static final ResourceKey<DamageType> SEVERANCE = key("severance");
    public static final ResourceKey<DamageType> BLACK_FLAME = key("black_flame");
    public static final ResourceKey<DamageType> FEAR = key("fear");

    private TensuraDamageTypes() {}

    private static ResourceKey<DamageType> key(String path) { return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", path)); }

    /**
     * This stub ignores the level and takes the holder from DamageSources.holder; in Minecraft a
     * damage type's holder comes from the level's registry access, where the damage types are
     * registered.
     */
    public static DamageSource getEntityDamageSource(Level level, ResourceKey<DamageType> type, Entity entity) { return new DamageSource(DamageSources.holder(type), entity); }
}
