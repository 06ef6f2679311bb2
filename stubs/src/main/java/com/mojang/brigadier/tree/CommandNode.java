// Stand-in for Brigadier's CommandNode (plain host for this mod): a literal or an argument with
// children, a requirement and an optional command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement;
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) { this.name = name; this.type = type; this.requirement = requirement; this.command = command; }
    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public boolean isLiteral() { return type == null; }
    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Iterable<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    /** Adds the child, merging into an existing one of the same name as Brigadier does. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) { children.put(node.name, node); return; }
        if (node.command != null) old.command = node.command;
        old.requirement = node.requirement;
        for (CommandNode<S> c : node.children.values()) old.addChild(c);
    }
}
