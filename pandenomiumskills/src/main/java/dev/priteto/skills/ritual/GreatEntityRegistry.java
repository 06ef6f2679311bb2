/*
 * Creates a deferred register for the entity type the_unbound: 4.8 by 14.4 blocks, fire immune,
 * tracked within 12 chunks. init must receive the mod event bus so that the type gets registered
 * and its attribute set gets supplied.
 */
package dev.priteto.skills.ritual;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class GreatEntityRegistry {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "pandenomiumskills");
    public static final DeferredHolder<EntityType<?>, EntityType<GreatEntity>> TYPE = ENTITIES.register(
            "the_unbound", () -> EntityType.Builder.of(GreatEntity::new, MobCategory.MONSTER)
                    .sized(4.8F, 14.4F).clientTrackingRange(12).fireImmune().build("pandenomiumskills:the_unbound"));
    /**
     * The attribute listener supplies the GreatEntity.attributes() set for this type. Without it,
     * the living entity would have no attributes when it is created.
     */
    static void init(IEventBus bus) { ENTITIES.register(bus); bus.addListener((EntityAttributeCreationEvent e) -> e.put(TYPE.get(), GreatEntity.attributes().build())); }
}
