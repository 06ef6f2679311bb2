// Stand-in for Brigadier's CommandDispatcher (plain host for this mod): registers command trees and
// runs a command line through them (literals first, then arguments, respecting requirements).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        Command<S> command = find(root, new StringReader(input), source, args);
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        return command.run(new CommandContext<>(source, args));
    }

    private Command<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) return node.getCommand();
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start);
        CommandNode<S> literal = node.getChild(word);
        if (literal != null && literal.isLiteral() && literal.canUse(source)) {
            reader.readUnquotedString();
            return find(literal, reader, source, args);
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() || !child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Map<String, Object> tried = new HashMap<>(args);
                // This stub does not check what follows a parsed argument. Brigadier requires a
                // space or the end of input there and otherwise fails with an expected-separator
                // error.
                tried.put(child.getName(), child.getType().parse(reader));
                Command<S> c = find(child, reader, source, tried);
                if (c != null) { args.putAll(tried); return c; }
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        if (failure != null) throw failure;
        throw new CommandSyntaxException((node == root ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command") + " at position " + start + ": " + word);
    }
}
