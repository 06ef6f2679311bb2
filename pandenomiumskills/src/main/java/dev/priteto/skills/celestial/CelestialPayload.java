/*
 * Server-to-client message carrying the moon kind and the day index it applies to. The codec
 * writes both as variable-length numbers in field order, and TYPE identifies the message so it
 * reaches CelestialClient.accept.
 */
package dev.priteto.skills.celestial;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CelestialPayload(int kind, long night) implements CustomPacketPayload {
    public static final Type<CelestialPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "pandenomiumskills", "celestial_event"));
    public static final StreamCodec<ByteBuf, CelestialPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CelestialPayload::kind, ByteBufCodecs.VAR_LONG, CelestialPayload::night,
            CelestialPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
