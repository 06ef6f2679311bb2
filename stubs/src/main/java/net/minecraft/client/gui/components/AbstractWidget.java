// Stand-in for Minecraft's AbstractWidget (plain host for this mod): a rectangle with a message that
// can be drawn, hovered, focused and clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int width, height;
    private int x, y;
    public boolean active = true, visible = true;
    protected boolean isHovered;
    private boolean focused;
    private Component message;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public boolean isHoveredOrFocused() { return isHovered || focused; }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (!visible) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        String text = message.getString();
        g.beginWidget(text, "[" + text + "]" + (active ? "" : " (inactive)")
                + (tooltip == null ? "" : "  tooltip: " + tooltip.message.getString().replace("\n", " | ")));
        renderWidget(g, mouseX, mouseY, partial);
        g.endWidget();
    }
    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial);

    public boolean isMouseOver(double mx, double my) { return active && visible && mx >= x && my >= y && mx < x + width && my < y + height; }
    protected boolean clicked(double mx, double my) { return active && visible && mx >= x && my >= y && mx < x + width && my < y + height; }
    public boolean mouseClicked(double mx, double my, int button) {
        if (!active || !visible || button != 0 || !clicked(mx, my)) return false;
        // No click sound plays before onClick here, unlike Minecraft's AbstractWidget, which plays
        // the button press sound first.
        onClick(mx, my);
        return true;
    }
    public void onClick(double mx, double my) {}
}
