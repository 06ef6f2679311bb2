/*
 * Sends a ChorusPayload to every player in the level it names, so a chant or a Great Entity is
 * seen across the whole dimension it runs in.
 */
package dev.priteto.core.neoforge;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ChorusSignals {
    private ChorusSignals() {}

    public static void send(ServerLevel level, ChorusPayload payload) {
        PacketDistributor.sendToPlayersInDimension(level, payload);
    }
}
