package dev.priteto.summoning.net;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Registers this mod's custom payloads. The client-side handling logic
 * lives in {@link ClientPacketHandler}.
 */
public final class SummoningNetwork {

    private SummoningNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(SummonFxPayload.TYPE, SummonFxPayload.STREAM_CODEC,
                ClientPacketHandler::handle);
    }
}
