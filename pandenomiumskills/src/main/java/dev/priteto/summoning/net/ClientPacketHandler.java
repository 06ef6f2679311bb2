package dev.priteto.summoning.net;

import dev.priteto.summoning.client.SummonClient;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side handling of summoning payloads, kept separate from
 * {@link SummoningNetwork}. The work is deferred off the network thread.
 */
public final class ClientPacketHandler {

    private ClientPacketHandler() {
    }

    public static void handle(SummonFxPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> SummonClient.onFx(payload));
    }
}
