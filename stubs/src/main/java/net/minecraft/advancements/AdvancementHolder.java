// Stand-in for Minecraft's AdvancementHolder (plain host for this mod): an advancement by its id; killed
// names the entity type whose death by the player completes it (null: only awarded by the host).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public record AdvancementHolder(ResourceLocation id, EntityType<?> killed) {}
