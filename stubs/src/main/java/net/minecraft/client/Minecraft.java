// Stand-in for Minecraft's client Minecraft (plain host for this mod): the integrated client in the
// same JVM, playing as the first player to log in. Its LocalPlayer copies that server player each
// tick and its ClientLevel shares the server level's state. Nothing reaches a screen: screens and the
// overlay record what they draw and the host prints it. The example calls setUp once, connect (before
// the player is placed, so login payloads arrive) and disconnect, tick after each server tick, and the
// helpers behind its commands: pressKey, describeScreen, pressButton, closeScreen, renderHud.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.component.WrittenBookContent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import java.util.UUID;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int WIDTH = 427, HEIGHT = 240;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window(WIDTH, HEIGHT);
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private MinecraftServer server;
    private UUID local;

    public static Minecraft getInstance() { return INSTANCE; }
    public Window getWindow() { return window; }
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, WIDTH, HEIGHT);
    }

    /** Host: the server player this client plays (a respawn makes a new one), or null. */
    public ServerPlayer serverPlayer() { return local == null ? null : server.getPlayerList().getPlayer(local); }

    /** Host: the client's start: its registration events on the mod bus, then every entity renderer is made. */
    public void setUp(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent(options));
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
    }

    /** Host: the first player to log in becomes this client's player; later calls do nothing until disconnect. */
    public void connect(ServerPlayer joining) {
        if (local != null) return;
        server = joining.getServer();
        local = joining.getUUID();
        gameMode = new MultiPlayerGameMode();
        follow(joining);
        PacketDistributor.clientPlayerOf = p -> local != null && p.getUUID().equals(local) ? player : null;
        PacketDistributor.serverPlayerOfClient = this::serverPlayer;
        ServerGamePacketListenerImpl.CLIENT = (p, packet) -> { if (p.getUUID().equals(local)) receive(p, packet); };
    }

    /** Host: the client's player logs out (ClientPlayerNetworkEvent.LoggingOut); others' logouts do nothing here. */
    public void disconnect(ServerPlayer leaving) {
        if (local == null || !leaving.getUUID().equals(local)) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        setScreen(null);
        level = null; player = null; gameMode = null; local = null; server = null;
        PacketDistributor.clientPlayerOf = p -> null;
        PacketDistributor.serverPlayerOfClient = () -> null;
        ServerGamePacketListenerImpl.CLIENT = (p, packet) -> {};
    }

    /** Host: one client tick, after a server tick: copies the server player, then ClientTickEvent.Pre and Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        ServerPlayer sp = serverPlayer();
        if (sp != null) follow(sp);
        // The server closed the menu this screen shows (or the player respawned): the screen goes too.
        if (screen instanceof AbstractContainerScreen<?> s && (sp == null || sp.containerMenu != s.getMenu())) setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void follow(ServerPlayer sp) {
        if (level == null || !level.dimension().equals(sp.level().dimension())) {
            level = new ClientLevel(sp.serverLevel().sharedState());
            if (player != null) player.setLevel(level);
        }
        if (player == null) player = new LocalPlayer(level, sp.getGameProfile());
        player.setId(sp.getId());
        player.setPos(sp.position());
        player.xo = sp.xo; player.yo = sp.yo; player.zo = sp.zo;
        player.setYRot(sp.getYRot());
        player.setXRot(sp.getXRot());
        player.setDeltaMovement(sp.getDeltaMovement());
        player.setOnGround(sp.onGround());
        player.setShiftKeyDown(sp.isShiftKeyDown());
        player.tickCount = sp.tickCount;
    }

    private void receive(ServerPlayer sp, Object packet) {
        if (packet instanceof ServerGamePacketListenerImpl.OpenScreen open) {
            player.containerMenu = open.menu();
            setScreen(MenuScreens.create(open.menu(), player.getInventory(), open.title()));
        } else if (packet instanceof ClientboundOpenBookPacket book) {
            WrittenBookContent content = sp.getItemInHand(book.getHand()).get(DataComponents.WRITTEN_BOOK_CONTENT);
            if (content != null) setScreen(new BookViewScreen(Component.literal(content.title().raw()), content.pages().stream().map(Filterable::raw).toList()));
        }
    }

    /**
     * Host: clicks the key mapping with this name (or its last part, e.g. "classes"); the game handles
     * the click at its next tick. With a screen open the screen gets the key instead, at once. A
     * number is a raw key code for the open screen (256 escape, 266 page up, 267 page down).
     */
    public String pressKey(String name) {
        if (name.matches("\\d+")) {
            if (screen == null) return "no screen for key " + name;
            screen.keyPressed(Integer.parseInt(name), 0, 0);
            return "key " + name + " sent to the screen";
        }
        for (KeyMapping k : options.keyMappings) {
            if (!k.getName().equals(name) && !k.getName().endsWith("." + name)) continue;
            if (screen != null) { screen.keyPressed(k.key, 0, 0); return "key " + k.getName() + " sent to the screen"; }
            k.click();
            return "key " + k.getName() + " clicked";
        }
        return "no key mapping " + name;
    }

    /** Host: renders the open screen once and lists what it drew: its text, and each widget with its message. */
    public String describeScreen() {
        if (screen == null) return "screen: none";
        GuiGraphics g = new GuiGraphics(WIDTH, HEIGHT);
        screen.render(g, -1, -1, 0);
        StringBuilder out = new StringBuilder("screen: " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
        for (String line : g.lines()) out.append("\n  ").append(line);
        return out.toString();
    }

    /** Host: clicks the middle of the visible button whose message is (or else contains) the text. */
    public String pressButton(String text) {
        if (screen == null) return "no screen open";
        AbstractWidget found = null;
        for (AbstractWidget w : screen.children()) if (w.visible && w.getMessage().getString().equalsIgnoreCase(text)) { found = w; break; }
        if (found == null) for (AbstractWidget w : screen.children())
            if (w.visible && w.getMessage().getString().toLowerCase().contains(text.toLowerCase())) { found = w; break; }
        if (found == null) return "no button " + text;
        String message = "[" + found.getMessage().getString() + "]";
        if (!found.active) return "button " + message + " is inactive";
        return screen.mouseClicked(found.getX() + found.getWidth() / 2.0, found.getY() + found.getHeight() / 2.0, 0) ? "pressed " + message : "button " + message + " cannot be clicked there";
    }

    /** Host: turns the mouse wheel over the middle of the open screen (positive scrolls up, as the wheel does). */
    public String scrollScreen(double notches) {
        if (screen == null) return "no screen open";
        return screen.mouseScrolled(WIDTH / 2.0, HEIGHT / 2.0, 0, notches) ? "scrolled " + notches : "the screen does not scroll";
    }

    /** Host: closes the open screen as Escape does. */
    public void closeScreen() { if (screen != null) screen.keyPressed(256, 0, 0); }

    /** Host: draws the in-game overlay once (RenderGuiEvent.Post) and describes what was drawn. */
    public String renderHud() {
        if (player == null) return "hud: not in a world";
        GuiGraphics g = new GuiGraphics(WIDTH, HEIGHT);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        StringBuilder out = new StringBuilder("hud: " + g.describeFills());
        for (String line : g.lines()) out.append("\n  ").append(line);
        return out.toString();
    }
}
