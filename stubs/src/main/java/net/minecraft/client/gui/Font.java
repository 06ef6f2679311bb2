// Stand-in for Minecraft's Font (plain host for this mod): every character is 6 pixels wide and a
// line 9 high; text wraps at spaces and at line breaks.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

public class Font {
    public final int lineHeight = 9;

    /**
     * Every character counts as 6 pixels here, while Minecraft's Font adds up each glyph's own
     * advance, so most text measures differently.
     */
    public int width(String text) { return text.length() * 6; }

    public String plainSubstrByWidth(String text, int width) { return text.substring(0, Math.clamp(width / 6, 0, text.length())); }

    public List<FormattedCharSequence> split(Component text, int width) {
        int max = Math.max(1, width / 6);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (!line.isEmpty() && line.length() + 1 + word.length() > max) { lines.add(FormattedCharSequence.forward(line.toString())); line.setLength(0); }
                else if (!line.isEmpty()) line.append(' ');
                while (word.length() > max) { lines.add(FormattedCharSequence.forward(word.substring(0, max))); word = word.substring(max); }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }
}
