// Stand-in for Minecraft's PlayerAdvancements (plain host for this mod): one player's progress per
// advancement, kept by the player list across respawns; killing an advancement's entity type awards it.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.world.entity.Entity;

import java.util.HashMap;
import java.util.Map;

public class PlayerAdvancements {
    private final MinecraftServer server;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(MinecraftServer server) { this.server = server; }
    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) { return progress.computeIfAbsent(advancement, a -> new AdvancementProgress()); }
    public boolean award(AdvancementHolder advancement, String criterion) { return getOrStartProgress(advancement).grantProgress(criterion); }
    /** The player killed this entity. */
    public void killed(Entity victim) {
        for (AdvancementHolder a : server.getAdvancements().getAllAdvancements()) if (a.killed() == victim.getType()) award(a, "killed");
    }
}
