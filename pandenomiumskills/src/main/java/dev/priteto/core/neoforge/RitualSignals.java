/*
 * The ritual visuals beyond the channel cue itself, sent to the clients near the point through
 * ApprovedSkillBridge's effect cue. send draws a donor's tether (tether_beam) from one point to
 * another in an RGB colour, reversed when outward; release draws the fired beam (release_beam) from
 * its start to where it was clipped, in gold, with its intensity as float bits in the seed's high
 * 32 bits. The colour rides in the seed's low 24 bits; both are one-beat beams bound to the
 * caster. cancel stops the caster's running cues in that dimension, which ends the ritual's channel
 * cue, with a GrandCancelPayload for any start time.
 */
package dev.priteto.core.neoforge;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class RitualSignals {
    private RitualSignals() {}

    public static void send(ServerPlayer caster, Vec3 from, Vec3 to, boolean outward, int rgb) {
        Vec3 start = outward ? to : from, end = outward ? from : to;
        ApprovedSkillBridge.emitAfterConfirmedCast(caster.serverLevel(), caster, "tether_beam", start, end.subtract(start), rgb & 0xFFFFFFL);
    }

    public static void release(ServerPlayer caster, Vec3 start, Vec3 end, double intensity) {
        ApprovedSkillBridge.emitAfterConfirmedCast(caster.serverLevel(), caster, "release_beam", start, end.subtract(start),
            (long) Float.floatToIntBits((float) intensity) << 32 | 0xFFD76AL);
    }

    public static void cancel(ServerLevel level, int casterEntityId, Vec3 origin) {
        PacketDistributor.sendToPlayersNear(level, null, origin.x, origin.y, origin.z, 128,
            new GrandCancelPayload(level.dimension().location(), casterEntityId, -1));
    }
}
