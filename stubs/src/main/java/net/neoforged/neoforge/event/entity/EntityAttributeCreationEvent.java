// Stand-in for NeoForge's EntityAttributeCreationEvent (plain host for this mod).
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import java.util.Map;
/**
 * Collects attribute suppliers per entity type into the given map, throwing on a type already
 * mapped.
 */
public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, AttributeSupplier> map;

    public EntityAttributeCreationEvent(Map<EntityType<?>, AttributeSupplier> map) { this.map = map; }
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        if (map.containsKey(type)) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + type);
        map.put(type, supplier);
    }
}
