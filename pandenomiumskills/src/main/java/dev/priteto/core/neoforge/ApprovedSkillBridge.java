/*
 * The one way the skills hand a visual to the clients. Both emit methods take an effect id the
 * server has approved, make it canonical and send one EffectCue payload (id, position, facing,
 * seed, caster entity id, game time) to the players within 128 blocks of the point. The id must be
 * a plain path (lower-case letters, digits, '_', '-', '.', '/', at most 64 characters); anything
 * else, no player within 128 blocks to receive it, or a cue the network refuses, gives FAILED so
 * callers can draw their own fallback.
 * emitAfterConfirmedCast binds the cue to its caster, so a GrandCancelPayload keyed by dimension,
 * caster and the same game time stops it. The seed is the caller's: LegendVfx.rune puts its radius
 * as float bits in the high 32 bits and its colour in the low 32 bits. The payload is registered
 * by CorePayloads; on the client, handle passes the cue to EffectCueClient, which draws it.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.CinematicCueService;
import dev.priteto.core.SkillPresentationCatalog;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ApprovedSkillBridge {
    private ApprovedSkillBridge() {}

    private static final double RANGE = 128D;

    /** caster is -1 when the cue is not bound to a cast; gameTime is the sending level's game time. */
    public record EffectCue(String id, Vec3 at, Vec3 facing, long seed, int caster, long gameTime) implements CustomPacketPayload {
        public static final Type<EffectCue> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "effect_cue"));
        public static final StreamCodec<FriendlyByteBuf, EffectCue> STREAM_CODEC = StreamCodec.of(
            (buf, cue) -> { buf.writeUtf(cue.id, 64); vec(buf, cue.at); vec(buf, cue.facing); buf.writeLong(cue.seed); buf.writeVarInt(cue.caster + 1); buf.writeVarLong(cue.gameTime); },
            buf -> new EffectCue(buf.readUtf(64), vec(buf), vec(buf), buf.readLong(), buf.readVarInt() - 1, buf.readVarLong()));

        @Override public Type<EffectCue> type() { return TYPE; }
    }

    static void vec(FriendlyByteBuf buf, Vec3 v) { buf.writeDouble(v.x); buf.writeDouble(v.y); buf.writeDouble(v.z); }
    static Vec3 vec(FriendlyByteBuf buf) { return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()); }

    public static CinematicCueService.Dispatch emitTrustedServerEffectStatus(ServerLevel level, String effectId, Vec3 at, Vec3 facing, long seed) {
        return send(level, effectId, at, facing, seed, -1);
    }

    public static CinematicCueService.Dispatch emitAfterConfirmedCast(ServerLevel level, ServerPlayer caster, String effectId, Vec3 origin, Vec3 facing, long seed) {
        return send(level, effectId, origin, facing, seed, caster == null ? -1 : caster.getId());
    }

    private static CinematicCueService.Dispatch send(ServerLevel level, String effectId, Vec3 at, Vec3 facing, long seed, int caster) {
        String id = SkillPresentationCatalog.canonicalEffectId(effectId);
        if (level == null || at == null || id.isEmpty() || id.length() > 64 || !id.chars().allMatch(ch -> ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9' || "_-./".indexOf(ch) >= 0))
            return CinematicCueService.Dispatch.FAILED;
        Vec3 dir = facing == null || facing.lengthSqr() < 1.0E-8 ? new Vec3(0, 0, 1) : facing;
        if (level.players().stream().noneMatch(p -> p.distanceToSqr(at.x, at.y, at.z) < RANGE * RANGE))
            return CinematicCueService.Dispatch.FAILED;
        try {
            PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, RANGE, new EffectCue(id, at, dir, seed, caster, level.getGameTime()));
        } catch (RuntimeException notSent) {
            return CinematicCueService.Dispatch.FAILED;
        }
        return CinematicCueService.Dispatch.SENT;
    }

    /** Client side: the cue is stored and drawn on the client thread. */
    static void handle(EffectCue cue, IPayloadContext context) {
        context.enqueueWork(() -> EffectCueClient.receive(cue));
    }
}
