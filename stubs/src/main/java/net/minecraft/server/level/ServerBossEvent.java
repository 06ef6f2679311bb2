// Stand-in for Minecraft's ServerBossEvent (plain host for this mod): a boss bar shown to its players.
// Each player's client shows it; the host prints `[boss NAME] text (progress%)` when a player starts
// seeing it and whenever its text or whole percent changes, and `[boss NAME] hidden: text` on removal.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

import java.util.LinkedHashSet;
import java.util.Set;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(name, color, overlay); }

    @Override public void setName(Component name) { String before = line(); super.setName(name); changed(before); }
    @Override public void setProgress(float progress) { String before = line(); super.setProgress(progress); changed(before); }
    public void addPlayer(ServerPlayer player) { if (players.add(player)) show(player, line()); }
    public void removePlayer(ServerPlayer player) { if (players.remove(player)) show(player, "hidden: " + name.toDisplayString()); }

    private String line() { return name.toDisplayString() + " (" + (int) Math.floor(progress * 100) + "%)"; }
    private void changed(String before) { String now = line(); if (!now.equals(before)) for (ServerPlayer p : players) show(p, now); }
    private static void show(ServerPlayer player, String text) { System.out.println("[boss " + player.getScoreboardName() + "] " + text); }
}
