// Stand-in for Brigadier's StringReader (plain host for this mod): reads space-separated words.
package com.mojang.brigadier;

public class StringReader {
    private final String text;
    private int cursor;

    public StringReader(String text) { this.text = text; }
    public boolean canRead() { return cursor < text.length(); }
    public String getRemaining() { return text.substring(cursor); }
    public int getCursor() { return cursor; }
    public void setCursor(int c) { cursor = c; }
    public void skipWhitespace() { while (canRead() && text.charAt(cursor) == ' ') cursor++; }
    /**
     * Stops only at a space; Brigadier stops at any character not allowed unquoted.
     */
    public String readUnquotedString() { int start = cursor; while (canRead() && text.charAt(cursor) != ' ') cursor++; return text.substring(start, cursor); }
    public String readRemaining() { String r = getRemaining(); cursor = text.length(); return r; }
}
