// Stand-in for Minecraft's Biome (plain host for this mod): a biome known by its key; a host level
// answers one for each position.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Biome {
    private static final Map<ResourceLocation, Holder<Biome>> HOLDERS = new ConcurrentHashMap<>();

    private Biome() {}

    public static Holder<Biome> holder(ResourceLocation id) {
        return HOLDERS.computeIfAbsent(id == null ? ResourceLocation.withDefaultNamespace("plains") : id,
                k -> new Holder.Reference<>(ResourceKey.create(Registries.BIOME, k), new Biome()));
    }
}
