// Stand-in for ManasCore's Races storage (plain host for this mod): the race an entity has, if any.
package io.github.manasmods.manascore.race.api;

import java.util.Optional;

public class Races {
    private ManasRaceInstance race;

    public Optional<ManasRaceInstance> getRace() { return Optional.ofNullable(race); }
    public void setRace(ManasRaceInstance race) { this.race = race; }
}
