// Stand-in for Minecraft's BuiltInRegistries (plain host for this mod). Vanilla entries are added
// when their holder classes load; bootstrap() loads them all.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Built-in registries are made as static fields, each also recorded under its key's location in a
 * map that registry() looks keys up in.
 */
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new ConcurrentHashMap<>();
    public static final Registry<net.minecraft.world.item.Item> ITEM = of(Registries.ITEM);
    public static final Registry<net.minecraft.world.level.block.Block> BLOCK = of(Registries.BLOCK);
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = of(Registries.ENTITY_TYPE);
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = of(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = of(Registries.MENU);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = of(Registries.CREATIVE_MODE_TAB);
    public static final Registry<net.minecraft.world.item.ArmorMaterial> ARMOR_MATERIAL = of(Registries.ARMOR_MATERIAL);
    public static final Registry<net.minecraft.world.level.levelgen.structure.StructureType<?>> STRUCTURE_TYPE = of(Registries.STRUCTURE_TYPE);
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = of(Registries.MOB_EFFECT);
    public static final Registry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTE = of(Registries.ATTRIBUTE);
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = of(Registries.SOUND_EVENT);

    private BuiltInRegistries() {}

    private static <T> Registry<T> of(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        ALL.put(key.location(), registry);
        return registry;
    }

    /** The registry a key names, made on first use for keys the host does not list above. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key.location(), k -> new Registry<>(key));
    }

    /** Loads the vanilla holder classes, so their entries exist before the mod looks them up. */
    public static void bootstrap() {
        for (String name : new String[]{"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.effect.MobEffects",
                "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.world.item.CreativeModeTabs"}) {
            try { Class.forName(name); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        }
    }
}
