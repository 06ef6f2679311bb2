/*
 * Lists the chorus spells, each with an id used in the icon path, a display title, a source number
 * and a description, and sorts them into groups with three predicates. Declaration order matters:
 * direct() compares ordinals against DELUGE, so moving or inserting a constant changes which
 * spells bypass the ritual.
 */
package dev.priteto.skills.ritual;

public enum ChorusSpell {
    JUDGMENT("chorus_judgment", "Chorus Judgment", 0, "Trap enemies, then release a gigantic pillar of magic."),
    SUNFALL("sunfall", "Sunfall Cathedral", 1, "Clear daytime sky empowers a burning area strike."),
    MOONPRISON("moon_prison", "Moon Prison", 2, "Moonlight binds enemies before a freezing collapse."),
    SANCTUARY("astral_sanctuary", "Astral Sanctuary", 0, "Shared chanting restores participants and allied creatures."),
    WORLDFORGE("worldforge", "Worldforge Apocalypse", 1, "PERMANENT crater and monument; storm and magical sky domain."),
    ENTITY("abyssal_advent", "Abyssal Advent", 2, "Summon a hostile, unstable entity with 100,000,000 HP."),
    DELUGE("worldbreaker_deluge", "Worldbreaker Deluge", 0, "Dimension-wide earthquakes, fault lines, craters and magical tidal waves. Worldmend restores recorded terrain."),
    EXTINCTION("astral_extinction", "Astral Extinction", 0, "An imploding star unleashes dimension-wide meteor craters. Stellar Reversal restores recorded terrain."),
    WORLDMEND("worldmend", "Worldmend", 0, "Stop Worldbreaker Deluge and restore its recorded terrain changes."),
    REVERSAL("stellar_reversal", "Stellar Reversal", 0, "Stop Astral Extinction and restore its recorded terrain changes.");
    public final String id, title, description; public final int source;
    ChorusSpell(String id, String title, int source, String description) { this.id = id; this.title = title; this.source = source; this.description = description; }
    /**
     * True only for WORLDFORGE and ENTITY.
     */
    public boolean catastrophic() { return this == WORLDFORGE || this == ENTITY; }
    /**
     * True for DELUGE, EXTINCTION, WORLDMEND and REVERSAL, which are the four constants declared
     * from DELUGE onward.
     */
    public boolean direct() { return ordinal() >= DELUGE.ordinal(); }
    /**
     * WORLDMEND and REVERSAL are direct but not worldChanging, so only DELUGE and EXTINCTION count
     * here.
     */
    public boolean worldChanging() { return this == DELUGE || this == EXTINCTION; }
}
