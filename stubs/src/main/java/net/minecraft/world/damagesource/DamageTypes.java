// Stand-in for Minecraft's DamageTypes keys, with the tag membership the host uses.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

import java.util.Map;
import java.util.Set;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> ARROW = key("arrow");
    public static final ResourceKey<DamageType> THROWN = key("thrown");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    /**
     * These sets are smaller than Minecraft's tags of the same names; for example, Minecraft's
     * fire tag also holds in_fire and lava, which test false here.
     */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            DamageTypeTags.IS_PROJECTILE, Set.of(ARROW, THROWN, MOB_PROJECTILE),
            DamageTypeTags.BYPASSES_INVULNERABILITY, Set.of(GENERIC_KILL, FELL_OUT_OF_WORLD),
            DamageTypeTags.IS_FIRE, Set.of(ON_FIRE));

    private DamageTypes() {}

    static boolean tagged(ResourceKey<DamageType> type, TagKey<DamageType> tag) { return TAGS.getOrDefault(tag, Set.of()).contains(type); }

    public static ResourceKey<DamageType> key(String name) { return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)); }
}
