// Stand-in for Minecraft's Tooltip (plain host for this mod): the text shown over a hovered widget.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    final Component message;

    private Tooltip(Component message) { this.message = message; }
    public static Tooltip create(Component message) { return new Tooltip(message); }
}
