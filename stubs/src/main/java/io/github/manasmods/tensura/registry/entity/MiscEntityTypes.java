// Stand-in for Tensura's MiscEntityTypes (plain host for this mod): the entity types the mod spawns.
package io.github.manasmods.tensura.registry.entity;

import io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers one 1×1 predator mist entity type; init must hook the deferred register to the mod
 * bus.
 */
public final class MiscEntityTypes {
    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "tensura");
    public static final DeferredHolder<EntityType<?>, EntityType<PredatorMistProjectile>> PREDATOR_MIST = TYPES.register("predator_mist",
            () -> EntityType.Builder.<PredatorMistProjectile>of(PredatorMistProjectile::new, MobCategory.MISC).sized(1F, 1F).build("predator_mist"));

    private MiscEntityTypes() {}

    public static void init(IEventBus modBus) { TYPES.register(modBus); }
}
