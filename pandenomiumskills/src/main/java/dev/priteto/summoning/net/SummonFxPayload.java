/*
 * Defines a two-integer payload made of a registered type key and a codec that writes both fields
 * as variable-length ints.
 */
package dev.priteto.summoning.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Triggers the summoning full-screen effect for a player: {@code phase}
 * selects fade-in (0) or fade-out, {@code durationTicks} its length.
 */
public record SummonFxPayload(int phase, int durationTicks) implements CustomPacketPayload {

    /**
     * Key in namespace pandenomiumskills with path summon_fx; it is the value handed over at
     * registration.
     */
    public static final Type<SummonFxPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "summon_fx"));

    /**
     * Field order is wire order: phase is written before durationTicks and passed back to the
     * constructor in that order.
     */
    public static final StreamCodec<ByteBuf, SummonFxPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SummonFxPayload::phase,
            ByteBufCodecs.VAR_INT, SummonFxPayload::durationTicks,
            SummonFxPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returns the shared constant, so every instance reports the same type.
        return TYPE;
    }
}
