// Stand-in for Brigadier's StringArgumentType (plain host for this mod).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }
    public static StringArgumentType word() { return new StringArgumentType(false); }
    /**
     * Same as word() here; Brigadier's string() also reads a quoted phrase.
     */
    public static StringArgumentType string() { return new StringArgumentType(false); }
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }
    public String parse(StringReader reader) { return greedy ? reader.readRemaining() : reader.readUnquotedString(); }
}
