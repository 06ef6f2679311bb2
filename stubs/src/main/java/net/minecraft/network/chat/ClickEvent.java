// Stand-in for Minecraft's ClickEvent (plain host for this mod).
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public ClickEvent(Action action, String value) { this.action = action; this.value = value; }
    public Action getAction() { return action; }
    public String getValue() { return value; }
    public enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD }
}
