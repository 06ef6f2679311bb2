// Stand-in for ManasCore's RaceAPI (plain host for this mod): the race storage kept on the entity.
package io.github.manasmods.manascore.race.api;

import net.minecraft.world.entity.LivingEntity;

public final class RaceAPI {
    private RaceAPI() {}

    public static Races getRaceFrom(LivingEntity entity) { return (Races) entity.hostData.computeIfAbsent(Races.class, k -> new Races()); }
}
