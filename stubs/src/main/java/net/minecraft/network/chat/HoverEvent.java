// Stand-in for Minecraft's HoverEvent (plain host for this mod).
package net.minecraft.network.chat;

public record HoverEvent(Action action, Object value) {
    public enum Action { SHOW_TEXT, SHOW_ITEM, SHOW_ENTITY }
}
