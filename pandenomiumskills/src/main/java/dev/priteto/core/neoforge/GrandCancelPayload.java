/*
 * Tells the clients near a Grand Art that its cast was cancelled. The cast's cue was sent by
 * ApprovedSkillBridge.emitAfterConfirmedCast in the tick the cast started, so dimension, caster
 * entity id and that game time name it exactly; the client handler stops the matching running cue
 * in CinematicCueService. Registered, server to client, by CorePayloads.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.CinematicCueService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GrandCancelPayload(ResourceLocation dimension, int entityId, long start) implements CustomPacketPayload {
    public static final Type<GrandCancelPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "grand_cancel"));
    public static final StreamCodec<FriendlyByteBuf, GrandCancelPayload> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeResourceLocation(p.dimension); buf.writeVarInt(p.entityId); buf.writeVarLong(p.start); },
        buf -> new GrandCancelPayload(buf.readResourceLocation(), buf.readVarInt(), buf.readVarLong()));

    @Override public Type<GrandCancelPayload> type() { return TYPE; }

    static void handle(GrandCancelPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> CinematicCueService.stop(payload.dimension, payload.entityId, payload.start));
    }
}
