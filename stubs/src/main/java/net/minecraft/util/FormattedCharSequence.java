// Stand-in for Minecraft's FormattedCharSequence (plain host for this mod): a line of laid-out text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
    public static final FormattedCharSequence EMPTY = new FormattedCharSequence("");
    public static FormattedCharSequence forward(String text) { return new FormattedCharSequence(text); }
}
