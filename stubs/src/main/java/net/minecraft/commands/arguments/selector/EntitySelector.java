// Stand-in for Minecraft's EntitySelector (plain host for this mod): a player name, or @s / @p,
// resolved when the command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public record EntitySelector(String text) {
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer p = text.equals("@s") || text.equals("@p") ? source.getPlayer() : source.getServer().getPlayerList().getPlayerByName(text);
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }
}
