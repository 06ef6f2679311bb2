/*
 * Client side of the class tree. The U key sends an "open" request when no screen is showing, or
 * closes an open tree screen. The server's reply arrives as JSON; receive parses it and refreshes
 * the open tree or details screen, or otherwise opens a new tree.
 */
package dev.priteto.skills.classes;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "pandenomiumskills", value = Dist.CLIENT)
public final class ClassClient {
    public static final KeyMapping KEY = new KeyMapping("key.pandenomiumskills.classes",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, "key.categories.pandenomiumskills");

    /**
     * Key mappings are registered on the mod bus, so this nested class subscribes there, while
     * tick uses the default game bus.
     */
    @EventBusSubscriber(modid = "pandenomiumskills", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent public static void keys(RegisterKeyMappingsEvent event) { event.register(KEY); }
    }

    @SubscribeEvent public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Drains every click queued since the last tick.
        while (KEY.consumeClick()) {
            if (mc.screen instanceof ClassTreeScreen) mc.setScreen(null);
            else if (mc.player != null && mc.screen == null) request("open", "");
        }
    }

    public static void request(String action, String value) {
        PacketDistributor.sendToServer(new ClassNetwork.Request(action, value));
    }

    public static void receive(String json) {
        ClassNetwork.Snapshot data = ClassConfig.JSON.fromJson(json, ClassNetwork.Snapshot.class);
        Minecraft mc = Minecraft.getInstance();
        // Refreshes an already open screen in place instead of replacing it.
        if (mc.screen instanceof ClassTreeScreen s) s.update(data);
        else if (mc.screen instanceof ClassTreeScreen.Details d) d.update(data);
        else mc.setScreen(new ClassTreeScreen(data));
    }
}
