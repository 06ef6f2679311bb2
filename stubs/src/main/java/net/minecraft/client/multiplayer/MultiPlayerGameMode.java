// Stand-in for Minecraft's MultiPlayerGameMode (plain host for this mod): the client's actions as the
// server receives them, through the integrated connection.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    /** A menu button click, handled as the server handles it: on the open menu with that id, while it is still valid. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = Minecraft.getInstance().serverPlayer();
        AbstractContainerMenu menu = player == null ? null : player.containerMenu;
        if (menu != null && menu.containerId == containerId && !player.isSpectator() && menu.stillValid(player) && menu.clickMenuButton(player, buttonId))
            menu.broadcastChanges();
    }
}
