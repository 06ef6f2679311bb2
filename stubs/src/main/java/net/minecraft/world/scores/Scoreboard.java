// Stand-in for Minecraft's Scoreboard teams (plain host for this mod).
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>(), byPlayer = new HashMap<>();

    /**
     * An existing name returns that team here, where Minecraft's Scoreboard throws.
     */
    public PlayerTeam addPlayerTeam(String name) { return teams.computeIfAbsent(name, PlayerTeam::new); }
    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }
    public PlayerTeam getPlayersTeam(String player) { return byPlayer.get(player); }
    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = byPlayer.put(player, team);
        if (old != null) old.getPlayers().remove(player);
        return team.getPlayers().add(player);
    }
}
