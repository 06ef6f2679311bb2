// Stand-in for Minecraft's GuiGraphics (plain host for this mod): nothing reaches a screen; it records
// what is drawn. Text is kept in drawing order (only what lies inside the screen and the current
// scissor), fills are counted per colour, and each widget drawn adds one line of its own, under
// which the text it draws is indented.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GuiGraphics {
    private final int width, height;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> lines = new ArrayList<>();
    private final Map<Integer, Integer> fills = new LinkedHashMap<>();
    private String widget;

    public GuiGraphics(int width, int height) { this.width = width; this.height = height; }

    public PoseStack pose() { return pose; }

    public void fill(int x1, int y1, int x2, int y2, int color) { fills.merge(color, 1, Integer::sum); }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { text(x, y, text); return x + font.width(text); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return drawString(font, text.text(), x, y, color, shadow); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { String s = text.getString(); drawString(font, s, x - font.width(s) / 2, y, color, true); }

    public void renderTooltip(Font font, Component text, int x, int y) { renderComponentTooltip(font, List.of(text), x, y); }
    public void renderComponentTooltip(Font font, List<Component> tooltip, int x, int y) {
        for (Component c : tooltip) lines.add("(tooltip) " + c.getString());
    }
    /** An item as its name and count, in place of its icon and count. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) text(x, y, "(item) " + stack.getHoverName().getString() + (stack.getCount() > 1 ? " x" + stack.getCount() : ""));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) { scissors.push(new int[]{x1, y1, x2, y2}); }
    public void disableScissor() { scissors.pop(); }

    private void text(int x, int y, String text) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        int[] clip = scissors.isEmpty() ? new int[]{0, 0, width, height} : scissors.peek();
        if (text.isEmpty() || text.equals(widget) || at.y + 8 < Math.max(0, clip[1]) || at.y >= Math.min(height, clip[3])
                || at.x >= Math.min(width, clip[2])) return;
        lines.add(widget != null ? "    " + text : text);
    }

    /** Host: a widget starts drawing; its line is recorded, then its own text indented below it. */
    public void beginWidget(String message, String line) { lines.add(line); widget = message; }
    public void endWidget() { widget = null; }
    /** Host: the text drawn, in order. */
    public List<String> lines() { return lines; }
    /** Host: the fills drawn, counted per colour. */
    public String describeFills() {
        if (fills.isEmpty()) return "no fills";
        StringBuilder out = new StringBuilder(fills.values().stream().mapToInt(Integer::intValue).sum() + " fills:");
        fills.forEach((color, n) -> out.append(String.format(" #%08X x%d", color, n)));
        return out.toString();
    }
}
