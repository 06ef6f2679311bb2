// Stand-in for NeoForge's PacketDistributor (plain host for this mod): a loopback. Each payload is
// encoded with its registered codec and decoded again, then handled on the other side: on the
// integrated client for the player who has it, on the server for the client's player.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import java.util.function.Function;
import java.util.function.Supplier;

public final class PacketDistributor {
    /** The integrated client's player for a server player, or null when that player has no client here. */
    public static Function<ServerPlayer, Player> clientPlayerOf = p -> null;
    /** The server player behind the integrated client. */
    public static Supplier<ServerPlayer> serverPlayerOfClient = () -> null;

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        deliver(payload, true, clientPlayerOf.apply(player));
        for (CustomPacketPayload p : more) deliver(p, true, clientPlayerOf.apply(player));
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        deliver(payload, false, serverPlayerOfClient.get());
        for (CustomPacketPayload p : more) deliver(p, false, serverPlayerOfClient.get());
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius, CustomPacketPayload payload, CustomPacketPayload... more) {
        for (ServerPlayer p : level.players())
            if (p != excluded && p.distanceToSqr(x, y, z) < radius * radius) sendToPlayer(p, payload, more);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... more) {
        for (ServerPlayer p : level.players()) sendToPlayer(p, payload, more);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... more) {
        ServerPlayer any = serverPlayerOfClient.get();
        MinecraftServer server = any == null ? null : any.getServer();
        if (server != null) for (ServerPlayer p : server.getPlayerList().getPlayers()) sendToPlayer(p, payload, more);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toClient, Player receiver) {
        PayloadRegistrar.Registration<T> r = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (r == null || r.toClient() != toClient)
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered to be sent " + (toClient ? "to the client" : "to the server"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        r.codec().encode(buf, payload);
        T decoded = r.codec().decode(buf);
        if (MinecraftServer.verbose) System.out.println("[payload] " + payload.type().id() + (toClient ? " to client" : " to server") + (receiver == null ? " (no receiver here)" : ""));
        if (receiver == null) return;
        IPayloadContext context = () -> receiver;
        r.handler().handle(decoded, context);
    }
}
