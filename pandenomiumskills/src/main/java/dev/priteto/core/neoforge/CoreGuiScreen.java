/*
 * The client screen for every core menu. It draws a panel of the spec's size (shrunk to fit the
 * window) with the title, the subtitle prop and the label texts, in the accent of the theme prop
 * (solar gold, anything else violet), and places each widget at its fractional rectangle of the
 * panel. A button press sends CoreGuiServerHost.Act with a CONFIRM on the button's widget id; the
 * state that comes back replaces the texts of the widgets it names. receive opens the screen for a
 * new menu, or hands the state to the open one when it shows the same menu.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.gui.GuiAction;
import dev.priteto.core.gui.GuiActionType;
import dev.priteto.core.gui.GuiRect;
import dev.priteto.core.gui.GuiSpec;
import dev.priteto.core.gui.GuiStateSnapshot;
import dev.priteto.core.gui.GuiWidgetSpec;
import dev.priteto.core.gui.GuiWidgetType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class CoreGuiScreen extends Screen {
    private final GuiSpec spec;
    /** Current text by widget id: the spec's text until a state replaces it. */
    private final Map<String, String> texts = new HashMap<>();
    private long revision = -1;
    private int left, top, panelWidth, panelHeight;

    private CoreGuiScreen(GuiSpec spec, GuiStateSnapshot state) {
        super(Component.literal(spec.title()));
        this.spec = spec;
        for (GuiWidgetSpec w : spec.widgets()) texts.put(w.id(), w.text());
        update(state);
    }

    static void receive(GuiSpec spec, GuiStateSnapshot state) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof CoreGuiScreen open && open.spec.id().equals(spec.id())) open.update(state);
        else minecraft.setScreen(new CoreGuiScreen(spec, state));
    }

    /** An older revision than the one shown is ignored. */
    private void update(GuiStateSnapshot state) {
        if (state.revision() < revision) return;
        revision = state.revision();
        texts.putAll(state.values());
        if (minecraft != null) rebuildWidgets();
    }

    private int x(GuiRect r) { return left + (int) Math.round(r.x() * panelWidth); }
    private int y(GuiRect r) { return top + (int) Math.round(r.y() * panelHeight); }
    private int w(GuiRect r) { return (int) Math.round(r.w() * panelWidth); }
    private int h(GuiRect r) { return (int) Math.round(r.h() * panelHeight); }

    @Override protected void init() {
        panelWidth = Math.min(spec.width(), width - 8);
        panelHeight = Math.min(spec.height(), height - 8);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        for (GuiWidgetSpec w : spec.widgets()) {
            if (w.type() != GuiWidgetType.BUTTON) continue;
            Button button = addRenderableWidget(Button.builder(Component.literal(texts.get(w.id())), b -> PacketDistributor.sendToServer(
                new CoreGuiServerHost.Act(spec.id(), new GuiAction(GuiActionType.CONFIRM, w.id())))).bounds(x(w.rect()), y(w.rect()), w(w.rect()), h(w.rect())).build());
            button.active = w.interactive();
        }
    }

    /** The panel and its text lie under the buttons, which Screen.render draws next. */
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.renderBackground(g, mouseX, mouseY, partial);
        int accent = "solar".equals(spec.props().get("theme")) ? 0xFFFFC861 : 0xFFB58CFF;
        g.fill(left, top, left + panelWidth, top + panelHeight, 0xE0101018);
        g.fill(left, top, left + panelWidth, top + 2, accent);
        g.drawCenteredString(font, title, left + panelWidth / 2, top + 8, accent);
        String subtitle = spec.props().get("subtitle");
        if (subtitle != null) g.drawCenteredString(font, Component.literal(subtitle), left + panelWidth / 2, top + 20, 0xFFA0A0A0);
        for (GuiWidgetSpec w : spec.widgets()) {
            if (w.type() != GuiWidgetType.LABEL) continue;
            int y = y(w.rect());
            for (FormattedCharSequence line : font.split(Component.literal(texts.get(w.id())), w(w.rect()))) {
                g.drawString(font, line, x(w.rect()), y, 0xFFE0E0E0, false);
                y += font.lineHeight;
            }
        }
    }

    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        return key == GLFW.GLFW_KEY_ESCAPE && !spec.closesOnEscape() || super.keyPressed(key, scanCode, modifiers);
    }

    @Override public boolean isPauseScreen() { return spec.pausesGame(); }
}
