// Stand-in for Minecraft's PlayerList (plain host for this mod): login, logout and respawn with
// NeoForge's player events.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final java.util.Map<UUID, net.minecraft.server.PlayerAdvancements> advancements = new java.util.HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    /**
     * This stub returns a copy, unlike Minecraft, which returns the live player list.
     */
    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }
    public int getPlayerCount() { return players.size(); }
    public ServerPlayer getPlayer(UUID id) { for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p; return null; }
    public ServerPlayer getPlayerByName(String name) { for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p; return null; }
    /** Kept by UUID, so progress survives respawns. */
    public net.minecraft.server.PlayerAdvancements getPlayerAdvancements(ServerPlayer player) { return advancements.computeIfAbsent(player.getUUID(), id -> new net.minecraft.server.PlayerAdvancements(server)); }
    public boolean isOp(com.mojang.authlib.GameProfile profile) { return server.getProfilePermissions(profile) > 0; }

    /** Puts the player in its level and fires PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Fires PlayerLoggedOutEvent and takes the player out of its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** A new player object at the world spawn, with PlayerEvent.Clone and PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer old) {
        players.remove(old);
        if (!old.isRemoved()) old.remove(Entity.RemovalReason.KILLED);
        // The player always respawns in the overworld at the shared spawn, unlike Minecraft, which
        // can use a bed or respawn anchor position.
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.setGameMode(old.gameMode.getGameModeForPlayer());
        fresh.moveTo(level.getSharedSpawnPos().getX() + 0.5, level.getSharedSpawnPos().getY(), level.getSharedSpawnPos().getZ() + 0.5);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
        players.add(fresh);
        level.addFreshEntity(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) { for (ServerPlayer p : getPlayers()) p.sendSystemMessage(message, overlay); }
}
