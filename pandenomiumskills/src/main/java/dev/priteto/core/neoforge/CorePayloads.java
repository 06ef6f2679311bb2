/*
 * Registers the core's own payloads on the mod bus, so the core starts by itself without an init
 * call from PritetoSkills. Each payload's handler is its own class's static handle method.
 */
package dev.priteto.core.neoforge;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "pandenomiumskills", bus = EventBusSubscriber.Bus.MOD)
public final class CorePayloads {
    private CorePayloads() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(ApprovedSkillBridge.EffectCue.TYPE, ApprovedSkillBridge.EffectCue.STREAM_CODEC, ApprovedSkillBridge::handle);
        registrar.playToClient(GrandCancelPayload.TYPE, GrandCancelPayload.STREAM_CODEC, GrandCancelPayload::handle);
        registrar.playToClient(ChorusPayload.TYPE, ChorusPayload.STREAM_CODEC, ChorusPayload::handle);
        registrar.playToClient(CoreGuiServerHost.Show.TYPE, CoreGuiServerHost.Show.STREAM_CODEC, CoreGuiServerHost::show);
        registrar.playToServer(CoreGuiServerHost.Act.TYPE, CoreGuiServerHost.Act.STREAM_CODEC, CoreGuiServerHost::act);
    }
}
