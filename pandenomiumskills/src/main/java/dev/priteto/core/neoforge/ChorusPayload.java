/*
 * One update of a group chant, a Great Entity or a world catastrophe, sent from the server to the
 * players of one dimension. id keys the effect on the client: the chant leader's entity id, the
 * boss's entity id, or Integer.MAX_VALUE minus the player's id for a catastrophe's ambient effect
 * around that player. spell is the chorus spell ordinal (0-9), which for the catastrophes is their
 * kind (6 Deluge, 7 Extinction). phase 0 is a running update, 1 a release or ambient pulse, 2 an
 * end. gameTime is when it was sent, startTime when the effect began, power its strength and
 * members the chanters' anchors. Registered, server to client, by CorePayloads; the client side is
 * ChorusClient.
 */
package dev.priteto.core.neoforge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ChorusPayload(ResourceLocation dimension, int id, int spell, int phase, Vec3 center, long gameTime,
                            long startTime, double power, List<Vec3> members) implements CustomPacketPayload {
    public static final Type<ChorusPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "chorus"));
    /** At most 64 member anchors travel; a chant holds 16. */
    public static final StreamCodec<FriendlyByteBuf, ChorusPayload> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeResourceLocation(p.dimension); buf.writeInt(p.id); buf.writeVarInt(p.spell); buf.writeVarInt(p.phase);
            ApprovedSkillBridge.vec(buf, p.center); buf.writeVarLong(p.gameTime); buf.writeVarLong(p.startTime); buf.writeDouble(p.power);
            int n = Math.min(64, p.members.size()); buf.writeVarInt(n);
            for (int i = 0; i < n; i++) ApprovedSkillBridge.vec(buf, p.members.get(i));
        },
        buf -> {
            ResourceLocation dimension = buf.readResourceLocation(); int id = buf.readInt(), spell = buf.readVarInt(), phase = buf.readVarInt();
            Vec3 center = ApprovedSkillBridge.vec(buf); long gameTime = buf.readVarLong(), startTime = buf.readVarLong(); double power = buf.readDouble();
            int n = Math.min(64, buf.readVarInt()); List<Vec3> members = new ArrayList<>(n);
            for (int i = 0; i < n; i++) members.add(ApprovedSkillBridge.vec(buf));
            return new ChorusPayload(dimension, id, spell, phase, center, gameTime, startTime, power, List.copyOf(members));
        });

    @Override public Type<ChorusPayload> type() { return TYPE; }

    static void handle(ChorusPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ChorusClient.receive(payload));
    }
}
