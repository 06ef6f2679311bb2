/*
 * Serves the core's menus. Controllers are registered during mod construction and kept by their
 * spec id. openAfterServerApproval asks the controller whether the player may open it, stores the
 * controller's initial state for that player and sends spec and state to the player's client in a
 * Show payload, where CoreGuiScreen lays the menu out. A button press comes back as an Act payload
 * naming the menu and a CONFIRM on the button's widget id; the server checks that this menu is the
 * one the player has open, that the widget is an interactive button of it and that the controller
 * still lets the player open it, then hands the action to apply with the stored state, stores the
 * result and sends it back in a new Show. Players are named by their canonical UUID string. Both
 * payloads are registered by CorePayloads; a player's open menu is forgotten on logout.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.gui.GuiAction;
import dev.priteto.core.gui.GuiActionType;
import dev.priteto.core.gui.GuiController;
import dev.priteto.core.gui.GuiRect;
import dev.priteto.core.gui.GuiRole;
import dev.priteto.core.gui.GuiSpec;
import dev.priteto.core.gui.GuiStateSnapshot;
import dev.priteto.core.gui.GuiWidgetSpec;
import dev.priteto.core.gui.GuiWidgetType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "pandenomiumskills")
public final class CoreGuiServerHost {
    private CoreGuiServerHost() {}

    private static final Map<String, GuiController> CONTROLLERS = new ConcurrentHashMap<>();
    /** The menu each player has open and its stored state, by player UUID. */
    private static final Map<UUID, Open> OPEN = new ConcurrentHashMap<>();

    private record Open(String guiId, GuiStateSnapshot state) {}

    /** Server to client: the menu's layout and its current state. */
    public record Show(GuiSpec spec, GuiStateSnapshot state) implements CustomPacketPayload {
        public static final Type<Show> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "core_gui_show"));
        public static final StreamCodec<FriendlyByteBuf, Show> STREAM_CODEC = StreamCodec.of(
            (buf, show) -> { writeSpec(buf, show.spec); writeState(buf, show.state); }, buf -> new Show(readSpec(buf), readState(buf)));

        @Override public Type<Show> type() { return TYPE; }
    }

    /** Client to server: an action in the named menu. */
    public record Act(String guiId, GuiAction action) implements CustomPacketPayload {
        public static final Type<Act> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "core_gui_action"));
        public static final StreamCodec<FriendlyByteBuf, Act> STREAM_CODEC = StreamCodec.of(
            (buf, act) -> { buf.writeUtf(act.guiId); buf.writeVarInt(act.action.type().ordinal()); buf.writeUtf(act.action.widgetId()); },
            buf -> new Act(buf.readUtf(), new GuiAction(GuiActionType.values()[buf.readVarInt()], buf.readUtf())));

        @Override public Type<Act> type() { return TYPE; }
    }

    public static void registerTrustedController(GuiController controller) {
        CONTROLLERS.put(controller.spec().id(), controller);
    }

    /** False when no controller has that id or it refuses the player; nothing is sent then. */
    public static boolean openAfterServerApproval(ServerPlayer player, String guiId) {
        GuiController controller = CONTROLLERS.get(guiId);
        if (controller == null || !controller.mayOpen(player.getStringUUID())) return false;
        GuiStateSnapshot state = controller.initialState(player.getStringUUID());
        OPEN.put(player.getUUID(), new Open(guiId, state));
        PacketDistributor.sendToPlayer(player, new Show(controller.spec(), state));
        return true;
    }

    /** Server side: one button press from the player's client. */
    static void act(Act act, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            Open open = OPEN.get(player.getUUID());
            GuiController controller = CONTROLLERS.get(act.guiId);
            if (open == null || controller == null || !open.guiId.equals(act.guiId)) return;
            if (!controller.mayOpen(player.getStringUUID())) { OPEN.remove(player.getUUID()); return; }
            GuiSpec spec = controller.spec();
            if (spec.widgets().stream().noneMatch(w -> w.id().equals(act.action.widgetId()) && w.type() == GuiWidgetType.BUTTON && w.interactive())) return;
            GuiStateSnapshot next = controller.apply(player.getStringUUID(), open.state, act.action);
            OPEN.put(player.getUUID(), new Open(act.guiId, next));
            PacketDistributor.sendToPlayer(player, new Show(spec, next));
        });
    }

    /** Client side: the screen opens or takes the new state. */
    static void show(Show show, IPayloadContext context) {
        context.enqueueWork(() -> CoreGuiScreen.receive(show.spec, show.state));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        OPEN.remove(event.getEntity().getUUID());
    }

    private static void writeMap(FriendlyByteBuf buf, Map<String, String> map) {
        buf.writeVarInt(map.size());
        map.forEach((k, v) -> { buf.writeUtf(k); buf.writeUtf(v); });
    }

    private static Map<String, String> readMap(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) map.put(buf.readUtf(), buf.readUtf());
        return map;
    }

    private static void writeSpec(FriendlyByteBuf buf, GuiSpec spec) {
        buf.writeUtf(spec.id()); buf.writeVarInt(spec.role().ordinal()); buf.writeUtf(spec.title());
        buf.writeVarInt(spec.width()); buf.writeVarInt(spec.height()); buf.writeBoolean(spec.pausesGame()); buf.writeBoolean(spec.closesOnEscape());
        buf.writeVarInt(spec.widgets().size());
        for (GuiWidgetSpec w : spec.widgets()) {
            buf.writeUtf(w.id()); buf.writeVarInt(w.type().ordinal());
            buf.writeDouble(w.rect().x()); buf.writeDouble(w.rect().y()); buf.writeDouble(w.rect().w()); buf.writeDouble(w.rect().h());
            buf.writeUtf(w.text()); buf.writeBoolean(w.interactive()); writeMap(buf, w.props());
        }
        writeMap(buf, spec.props());
    }

    private static GuiSpec readSpec(FriendlyByteBuf buf) {
        String id = buf.readUtf(); GuiRole role = GuiRole.values()[buf.readVarInt()]; String title = buf.readUtf();
        int width = buf.readVarInt(), height = buf.readVarInt(); boolean pauses = buf.readBoolean(), escape = buf.readBoolean();
        int n = buf.readVarInt();
        List<GuiWidgetSpec> widgets = new ArrayList<>(n);
        for (int i = 0; i < n; i++)
            widgets.add(new GuiWidgetSpec(buf.readUtf(), GuiWidgetType.values()[buf.readVarInt()],
                new GuiRect(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readUtf(), buf.readBoolean(), readMap(buf)));
        return new GuiSpec(id, role, title, width, height, pauses, escape, widgets, readMap(buf));
    }

    private static void writeState(FriendlyByteBuf buf, GuiStateSnapshot state) {
        buf.writeUtf(state.guiId()); buf.writeVarLong(state.revision()); writeMap(buf, state.values());
    }

    private static GuiStateSnapshot readState(FriendlyByteBuf buf) {
        return new GuiStateSnapshot(buf.readUtf(), buf.readVarLong(), readMap(buf));
    }
}
