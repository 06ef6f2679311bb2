// Stand-in for Minecraft's Screen (plain host for this mod): a titled screen with widgets, built by
// init at the window's size; clicks go to the first widget that takes them.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> children = new ArrayList<>(), renderables = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }
    public List<AbstractWidget> children() { return children; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }
    protected void init() {}
    protected void rebuildWidgets() { children.clear(); renderables.clear(); focused = null; init(); }
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { renderables.add(widget); return addWidget(widget); }
    protected <T extends AbstractWidget> T addWidget(T widget) { children.add(widget); return widget; }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        for (AbstractWidget w : renderables) w.render(g, mouseX, mouseY, partial);
    }
    /**
     * One flat fill stands in for the gradient Minecraft's Screen draws behind screens opened in
     * game.
     */
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) { g.fill(0, 0, width, height, 0xC0101010); }

    public boolean mouseClicked(double x, double y, int button) {
        for (AbstractWidget w : List.copyOf(children)) {
            if (w.mouseClicked(x, y, button)) {
                if (focused != w) { if (focused != null) focused.setFocused(false); focused = w; w.setFocused(true); }
                return true;
            }
        }
        return false;
    }
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) { return false; }
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Only Escape (GLFW key 256) is handled here; Minecraft's Screen also asks
        // shouldCloseOnEsc and moves focus with Tab and the arrow keys.
        if (key != 256) return false;
        onClose();
        return true;
    }

    public void onClose() { minecraft.setScreen(null); }
    public void removed() {}
    public boolean isPauseScreen() { return true; }
}
