// Stand-in for Minecraft's CommandSourceStack (plain host for this mod): who runs a command, with
// what op level, and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

/**
 * Command source: server, optional entity and op level.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permission;

    private CommandSourceStack(MinecraftServer server, Entity entity, int permission) { this.server = server; this.entity = entity; this.permission = permission; }
    public static CommandSourceStack server(MinecraftServer server) { return new CommandSourceStack(server, null, 4); }
    public static CommandSourceStack of(ServerPlayer player) { return new CommandSourceStack(player.getServer(), player, player.getServer().getProfilePermissions(player.getGameProfile())); }

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }
    public boolean isPlayer() { return entity instanceof ServerPlayer; }
    public ServerLevel getLevel() { return entity != null ? (ServerLevel) entity.level() : server.overworld(); }
    public Vec3 getPosition() { return entity != null ? entity.position() : Vec3.atLowerCornerOf(server.overworld().getSharedSpawnPos()); }
    public boolean hasPermission(int level) { return permission >= level; }
    public String getTextName() { return entity != null ? entity.getScoreboardName() : "Server"; }

    /** The reply; when broadcast, other ops see it too, in brackets. */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(text); else System.out.println("[server] " + text.toDisplayString());
        // Broadcast checks no game rule, while Minecraft's honours sendCommandFeedback.
        if (broadcast) for (ServerPlayer op : server.getPlayerList().getPlayers())
            if (op != entity && server.getPlayerList().isOp(op.getGameProfile())) op.sendSystemMessage(Component.literal("[" + getTextName() + ": " + text.getString() + "]"));
    }

    public void sendFailure(Component message) {
        // Only printed to standard output, so a player never sees it; Minecraft sends it to the
        // source in red.
        System.out.println("[fail " + getTextName() + "] " + message.toDisplayString());
    }
}
