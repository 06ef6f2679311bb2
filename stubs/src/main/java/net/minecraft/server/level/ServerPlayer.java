// Stand-in for Minecraft's ServerPlayer (plain host for this mod): messages printed on standard
// output as the player would see them, game mode, op level, menus, death and respawn.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

import java.util.OptionalInt;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public net.minecraft.server.PlayerAdvancements getAdvancements() { return server.getPlayerList().getPlayerAdvancements(this); }
    @Override public MinecraftServer getServer() { return server; }
    public boolean setGameMode(GameType type) {
        if (type == gameMode.getGameModeForPlayer()) return false;
        gameMode.setGameModeForPlayer(type);
        // Spectator also gets instabuild here, and flying is not switched on for it, unlike
        // Minecraft, which gives spectators no instant building and sets them flying.
        getAbilities().mayfly = getAbilities().instabuild = getAbilities().invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        if (!getAbilities().mayfly) getAbilities().flying = false;
        getAbilities().mayBuild = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
        onUpdateAbilities();
        return true;
    }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

    @Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    public void sendSystemMessage(Component message, boolean overlay) {
        // This stub prints the message to standard output, unlike Minecraft, which sends a system
        // chat packet to the client.
        System.out.println((overlay ? "[bar " : "[chat ") + getScoreboardName() + "] " + message.toDisplayString());
    }
    @Override public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    /** Opens the provider's menu here and, through the integrated client, its screen. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        connection.openScreen(menu, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }
    @Override public void closeContainer() { if (containerMenu != null) containerMenu.removed(this); super.closeContainer(); }

    /** The host respawns a dead player at once, as clicking "Respawn" would. */
    @Override protected void onDeathRemoval() { server.getPlayerList().respawn(this); }
}
