// Stand-in for ManasCore's ManasRaceInstance (plain host for this mod): a race id and the races it
// can evolve into.
package io.github.manasmods.manascore.race.api;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import java.util.List;

public class ManasRaceInstance {
    private final ResourceLocation id;
    private final List<ResourceLocation> evolutions;

    public ManasRaceInstance(ResourceLocation id, List<ResourceLocation> evolutions) { this.id = id; this.evolutions = List.copyOf(evolutions); }

    public ResourceLocation getRaceId() { return id; }
    public List<ResourceLocation> getNextEvolutions(LivingEntity entity) { return evolutions; }
}
