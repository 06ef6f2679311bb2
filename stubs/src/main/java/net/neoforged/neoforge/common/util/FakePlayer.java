// Stand-in for NeoForge's FakePlayer (plain host for this mod): a server player with no client and
// no place in the player list or the level; what it is told goes nowhere.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) { super(level.getServer(), level, profile); }

    @Override public void sendSystemMessage(Component message, boolean overlay) {}
}
