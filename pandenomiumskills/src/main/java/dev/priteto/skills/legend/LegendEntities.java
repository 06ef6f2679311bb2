/*
 * Declares the mod's entity types and items in deferred registers under the pandenomiumskills
 * namespace. init hooks both registers onto the mod event bus and supplies the knight's attribute
 * set when entity attributes are created. The holders are only usable after registration has run
 * on that bus.
 */
package dev.priteto.skills.legend;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LegendEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "pandenomiumskills");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("pandenomiumskills");
    /**
     * The knight is a CREATURE-category mob, 0.65 by 1.95 blocks, tracked by clients within 12
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Knight>> KNIGHT = ENTITIES.register("apocalypse_knight", () -> EntityType.Builder.of(Knight::new, MobCategory.CREATURE).sized(0.65F, 1.95F).clientTrackingRange(12).build("pandenomiumskills:apocalypse_knight"));
    /**
     * updateInterval(1) sends the bolt's position to clients every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LegendBolt>> BOLT = ENTITIES.register("legend_bolt", () -> EntityType.Builder.of(LegendBolt::new, MobCategory.MISC).sized(0.4F, 0.4F).clientTrackingRange(12).updateInterval(1).build("pandenomiumskills:legend_bolt"));
    public static final DeferredItem<Excalibur> EXCALIBUR = ITEMS.register("chaos_excalibur", Excalibur::new);
    /**
     * These item IDs match the default dragonHearts and dragonFlesh entries in LegendConfig.
     */
    public static final DeferredItem<Item> DRAGON_HEART = ITEMS.register("dragon_heart", () -> new Item(new Item.Properties().rarity(Rarity.EPIC).fireResistant()));
    public static final DeferredItem<Item> DRAGON_FLESH = ITEMS.register("dragon_flesh", () -> new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final DeferredItem<Item> ORB = ITEMS.register("chaos_orb", () -> new Item(new Item.Properties()));

    /**
     * Must be given the mod event bus before registration fires, or none of these holders resolve.
     */
    public static void init(IEventBus bus) {
        ENTITIES.register(bus);
        ITEMS.register(bus);
        // The attribute map is supplied inside the event because KNIGHT.get() only resolves once
        // entity types are registered.
        bus.addListener((EntityAttributeCreationEvent event) -> event.put(KNIGHT.get(), Knight.attributes().build()));
    }
}
