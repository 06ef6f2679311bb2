// Stand-in for Minecraft's DamageSources factory (plain host for this mod).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DamageSources {
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> TYPES = new ConcurrentHashMap<>();

    /** The damage type a key names; every key is known to the host, its message id is the path. */
    public static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        // Any key is accepted and gets a fresh type whose message id is the key's path and whose
        // exhaustion is 0.1, unlike Minecraft, which takes the type registered under that key with
        // its own message id and exhaustion; the map is static, so every DamageSources shares
        // these holders.
        return TYPES.computeIfAbsent(key, k -> new Holder.Reference<>(k, new DamageType(k.location().getPath())));
    }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(holder(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(holder(key), direct, causing); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
}
