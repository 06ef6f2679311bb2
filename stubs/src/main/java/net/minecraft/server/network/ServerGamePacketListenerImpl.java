// Stand-in for Minecraft's ServerGamePacketListenerImpl (plain host for this mod): hands packets
// and opened menus to the integrated client.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

import java.util.function.BiConsumer;

public class ServerGamePacketListenerImpl {
    /** Where the integrated client takes what this connection sends; set by the client host. */
    public static BiConsumer<ServerPlayer, Object> CLIENT = (player, what) -> {};
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }
    public void send(Packet<?> packet) { CLIENT.accept(player, packet); }
    public void openScreen(AbstractContainerMenu menu, Component title) { CLIENT.accept(player, new OpenScreen(menu, title)); }

    public record OpenScreen(AbstractContainerMenu menu, Component title) {}
}
