// Stand-in for NeoForge's PayloadRegistrar (plain host for this mod): keeps each payload type with
// its codec and handler.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayloadRegistrar {
    /** Every registered payload by id. */
    public static final Map<net.minecraft.resources.ResourceLocation, Registration<?>> REGISTERED = new ConcurrentHashMap<>();

    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {}

    /**
     * The version is ignored here; NeoForge uses it to check compatibility with the other side.
     */
    public PayloadRegistrar(String version) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Registration<>(codec, handler, true));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Registration<>(codec, handler, false));
    }

    /**
     * Has no effect here; in NeoForge it lets the other side lack these payloads.
     */
    public PayloadRegistrar optional() { return this; }

    private PayloadRegistrar add(CustomPacketPayload.Type<?> type, Registration<?> r) {
        if (REGISTERED.putIfAbsent(type.id(), r) != null) throw new IllegalStateException("Payload " + type.id() + " is already registered");
        return this;
    }
}
