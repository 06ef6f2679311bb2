// Stand-in for Minecraft's ParticleTypes (plain host for this mod): the vanilla particles the mod sends.
package net.minecraft.core.particles;

/**
 * Each type is a record known only by its id string and registered nowhere, so two with one id are
 * equal; Minecraft registers them, compared by identity.
 */
public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = new SimpleParticleType("minecraft:cloud");
    public static final SimpleParticleType DRAGON_BREATH = new SimpleParticleType("minecraft:dragon_breath");
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("minecraft:electric_spark");
    public static final SimpleParticleType ENCHANT = new SimpleParticleType("minecraft:enchant");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("minecraft:end_rod");
    public static final SimpleParticleType FLAME = new SimpleParticleType("minecraft:flame");
    public static final SimpleParticleType FLASH = new SimpleParticleType("minecraft:flash");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("minecraft:happy_villager");
    public static final SimpleParticleType HEART = new SimpleParticleType("minecraft:heart");
    public static final SimpleParticleType PORTAL = new SimpleParticleType("minecraft:portal");
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType("minecraft:reverse_portal");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("minecraft:smoke");
    public static final SimpleParticleType SNOWFLAKE = new SimpleParticleType("minecraft:snowflake");
    public static final SimpleParticleType SOUL = new SimpleParticleType("minecraft:soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType("minecraft:soul_fire_flame");
    public static final SimpleParticleType WITCH = new SimpleParticleType("minecraft:witch");

    private ParticleTypes() {}
}
