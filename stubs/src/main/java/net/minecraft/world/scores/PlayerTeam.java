// Stand-in for Minecraft's PlayerTeam (plain host for this mod).
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

import java.util.HashSet;
import java.util.Set;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new HashSet<>();
    private ChatFormatting color = ChatFormatting.RESET;
    private boolean allowFriendlyFire = true;

    public PlayerTeam(String name) { this.name = name; }
    public String getName() { return name; }
    public Set<String> getPlayers() { return players; }
    public ChatFormatting getColor() { return color; }
    /**
     * Changes here reach no scoreboard; Minecraft's setters report each change to the team's
     * scoreboard.
     */
    public void setColor(ChatFormatting color) { this.color = color; }
    public boolean isAllowFriendlyFire() { return allowFriendlyFire; }
    public void setAllowFriendlyFire(boolean v) { allowFriendlyFire = v; }
}
