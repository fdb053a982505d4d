package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses input against it and runs the match. */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType TRAILING = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the whole input (no leading slash), checking requires() on each node, and runs the command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandSyntaxException[] error = {null};
        Command<S> command = parse(root, new StringReader(input), source, arguments, error);
        if (command == null) throw error[0];
        return command.run(new CommandContext<>(source, input, arguments));
    }

    /** Depth-first search for a branch that uses all input and ends on an executable node.
     *  On failure the error that got furthest into the input is kept (the first one on a tie). */
    private Command<S> parse(CommandNode<S> node, StringReader reader, S source,
                             Map<String, Object> arguments, CommandSyntaxException[] error) {
        int start = reader.getCursor();
        if (reader.canRead()) {
            for (CommandNode<S> child : node.getRelevantNodes(reader)) {
                if (!child.canUse(source)) continue;
                Map<String, Object> parsed = new HashMap<>(arguments);
                try {
                    child.parse(reader, parsed);
                    if (!reader.canRead() && child.getCommand() != null) {
                        arguments.putAll(parsed);
                        return child.getCommand();
                    }
                    if (reader.canRead() && reader.peek() != ' ') throw TRAILING.createWithContext(reader);
                    if (reader.canRead()) reader.skip();
                    // Brigadier parses every matching branch and keeps the best; this stub returns
                    // the first branch that reaches a command.
                    Command<S> command = parse(child, reader, source, parsed, error);
                    if (command != null) {
                        arguments.putAll(parsed);
                        return command;
                    }
                } catch (CommandSyntaxException e) {
                    keep(error, e);
                }
                reader.setCursor(start);
            }
        }
        keep(error, UNKNOWN.createWithContext(reader));
        return null;
    }

    private static void keep(CommandSyntaxException[] error, CommandSyntaxException e) {
        if (error[0] == null || e.getCursor() > error[0].getCursor()) error[0] = e;
    }
}
