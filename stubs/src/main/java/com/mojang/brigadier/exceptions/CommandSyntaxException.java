// Stand-in for Brigadier's CommandSyntaxException (plain host for this mod).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message, null, false, false); }
}
