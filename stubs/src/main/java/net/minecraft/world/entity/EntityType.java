// Stand-in for Minecraft's EntityType (plain host for this mod): a factory with a size; vanilla
// types the mod names are registered here.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

import java.util.Set;

public class EntityType<T extends Entity> {
    /**
     * None of these registrations calls clientTrackingRange, so every type here reports 5, while
     * the game gives each of them its own range. Zombie, enderman, wither, warden and ender dragon
     * all share one HostileMob class here. The warden is not built as fire immune here, unlike the
     * game.
     */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = vanilla("player", Builder.<net.minecraft.world.entity.player.Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F));
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = vanilla("item", Builder.<net.minecraft.world.entity.item.ItemEntity>of(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = vanilla("item_display", Builder.<Display.ItemDisplay>of(Display.ItemDisplay::new, MobCategory.MISC).sized(0, 0));
    public static final EntityType<net.minecraft.world.entity.animal.Wolf> WOLF = vanilla("wolf", Builder.<net.minecraft.world.entity.animal.Wolf>of(net.minecraft.world.entity.animal.Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F));
    public static final EntityType<net.minecraft.world.entity.monster.HostileMob> ZOMBIE = vanilla("zombie", Builder.<net.minecraft.world.entity.monster.HostileMob>of(net.minecraft.world.entity.monster.HostileMob::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.HostileMob> ENDERMAN = vanilla("enderman", Builder.<net.minecraft.world.entity.monster.HostileMob>of(net.minecraft.world.entity.monster.HostileMob::new, MobCategory.MONSTER).sized(0.6F, 2.9F));
    public static final EntityType<net.minecraft.world.entity.monster.HostileMob> WITHER = vanilla("wither", Builder.<net.minecraft.world.entity.monster.HostileMob>of(net.minecraft.world.entity.monster.HostileMob::new, MobCategory.MONSTER).sized(0.9F, 3.5F).fireImmune());
    public static final EntityType<net.minecraft.world.entity.monster.HostileMob> WARDEN = vanilla("warden", Builder.<net.minecraft.world.entity.monster.HostileMob>of(net.minecraft.world.entity.monster.HostileMob::new, MobCategory.MONSTER).sized(0.9F, 2.9F));
    public static final EntityType<net.minecraft.world.entity.monster.HostileMob> ENDER_DRAGON = vanilla("ender_dragon", Builder.<net.minecraft.world.entity.monster.HostileMob>of(net.minecraft.world.entity.monster.HostileMob::new, MobCategory.MONSTER).sized(16F, 8F).fireImmune());
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final boolean fireImmune;
    private final Set<TagKey<EntityType<?>>> tags;
    private int trackingRange = 5;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune, Set<TagKey<EntityType<?>>> tags) {
        this.factory = factory; this.category = category; this.width = width; this.height = height; this.fireImmune = fireImmune; this.tags = tags;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public float width() { return width; }
    public float height() { return height; }
    public boolean fireImmune() { return fireImmune; }
    /** In chunks: players this close see the entity (the host's tracker uses it). */
    public int clientTrackingRange() { return trackingRange; }
    /**
     * Tags come only from the set handed to Builder.tags, where in the game the registry's tag
     * data decides membership.
     */
    public boolean is(TagKey<EntityType<?>> tag) { return tags.contains(tag); }
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity.unregistered" : id.toLanguageKey("entity");
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    @Override public String toString() { return getDescriptionId(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private boolean fireImmune;
        private int trackingRange = 5;
        private Set<TagKey<EntityType<?>>> tags = Set.of();

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }
        public Builder<T> sized(float w, float h) { width = w; height = h; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> clientTrackingRange(int range) { trackingRange = range; return this; }
        /**
         * updateInterval, noSave, noSummon and eyeHeight ignore their arguments in this stub and
         * return the builder unchanged, unlike the game, where each sets a property of the built
         * type.
         */
        public Builder<T> updateInterval(int interval) { return this; }
        public Builder<T> noSave() { return this; }
        public Builder<T> noSummon() { return this; }
        public Builder<T> eyeHeight(float h) { return this; }
        /** Host-only: the entity-type tags this type is in. */
        public Builder<T> tags(Set<TagKey<EntityType<?>>> tags) { this.tags = tags; return this; }
        public EntityType<T> build(String id) { EntityType<T> type = new EntityType<>(factory, category, width, height, fireImmune, tags); type.trackingRange = trackingRange; return type; }
    }
}
