package dev.priteto.summoning.net;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers this mod's custom payloads. The client-side handling logic
 * lives in {@link ClientPacketHandler}.
 */
public final class SummoningNetwork {

    private SummoningNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar("1");
        r.playToClient(SummonFxPayload.TYPE, SummonFxPayload.STREAM_CODEC,
                ClientPacketHandler::handle);
    }
}
