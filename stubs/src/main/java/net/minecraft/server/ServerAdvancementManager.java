// Stand-in for Minecraft's ServerAdvancementManager (plain host for this mod): the server's advancements
// by id; vanilla "Free the End" (minecraft:end/kill_dragon) is there.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() { add(new AdvancementHolder(ResourceLocation.withDefaultNamespace("end/kill_dragon"), EntityType.ENDER_DRAGON)); }
    public void add(AdvancementHolder advancement) { advancements.put(advancement.id(), advancement); }
    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }
}
