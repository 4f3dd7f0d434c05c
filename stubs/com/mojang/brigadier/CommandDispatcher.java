// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    // Words are separated by single spaces; each word moves one node down the tree.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        // Each space-separated word is one token, so unlike Brigadier a quoted or greedy argument
        // cannot span spaces, and a doubled space yields an empty word.
        for (String word : input.split(" ", -1)) {
            node = step(node, word, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    // A visible literal of that name wins; otherwise the first visible argument child that parses the
    // whole word. Nodes the source may not use are skipped as if they did not exist.
    private CommandNode<S> step(CommandNode<S> node, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        // Brigadier parses every candidate child and keeps the best result; this stub returns the
        // first one that fits.
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode && literal.getRequirement().test(source)) {
            return literal;
        }
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !argument.getRequirement().test(source)) {
                continue;
            }
            StringReader reader = new StringReader(word);
            try {
                Object value = argument.getType().parse(reader);
                if (reader.canRead()) {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
                arguments.put(argument.getName(), value);
                return argument;
            } catch (CommandSyntaxException e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        throw firstError != null ? firstError : new CommandSyntaxException(UNKNOWN);
    }
}
