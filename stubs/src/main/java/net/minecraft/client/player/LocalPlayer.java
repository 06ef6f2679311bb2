// Stand-in for Minecraft's LocalPlayer (plain host for this mod): the integrated client's copy of its
// server player, with the same profile, uuid and entity id; Minecraft.tick copies its position, look
// and motion each client tick. Game mode is read from the server player; closing a container closes
// it there.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    @Override public boolean isCreative() { ServerPlayer p = Minecraft.getInstance().serverPlayer(); return p != null && p.isCreative(); }
    @Override public boolean isSpectator() { ServerPlayer p = Minecraft.getInstance().serverPlayer(); return p != null && p.isSpectator(); }

    @Override public void closeContainer() {
        ServerPlayer p = Minecraft.getInstance().serverPlayer();
        if (p != null && p.containerMenu != null) p.closeContainer();
        super.closeContainer();
    }
}
