// Stand-in for Minecraft's chat Style (plain host for this mod).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, ClickEvent clickEvent, HoverEvent hoverEvent, boolean bold) {
    public static final Style EMPTY = new Style(null, null, null, false);

    public Style withColor(ChatFormatting f) { return f.isColor() ? new Style(f.getColor(), clickEvent, hoverEvent, bold) : applyFormat(f); }
    public Style withColor(int rgb) { return new Style(rgb, clickEvent, hoverEvent, bold); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, e, hoverEvent, bold); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, clickEvent, e, bold); }
    public Style withBold(Boolean b) { return new Style(color, clickEvent, hoverEvent, b != null && b); }
    /**
     * Formats other than BOLD and colors, RESET included, leave the style unchanged here;
     * Minecraft applies each.
     */
    public Style applyFormat(ChatFormatting f) { return f == ChatFormatting.BOLD ? withBold(true) : f.isColor() ? withColor(f) : this; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }
}
