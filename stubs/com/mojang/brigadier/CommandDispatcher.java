// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier.CommandDispatcher).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    /**
     * A public, reassignable field in this stub; Brigadier keeps the root private and final and
     * gives it out through getRoot.
     */
    public RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    /**
     * Parses a command line (no leading '/') word by word from the root, skipping nodes whose
     * requirement the source fails, and runs the command of the last node reached.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parse<S> parse = parseNodes(root, reader, new LinkedHashMap<>(), source);
        if (parse.cursor < input.length()) {
            if (parse.errors.size() == 1) {
                throw parse.errors.get(0);
            }
            if (parse.node == root) {
                throw new CommandSyntaxException("Unknown command", input, parse.cursor);
            }
            throw new CommandSyntaxException("Incorrect argument for command", input, parse.cursor);
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown command", input, parse.cursor);
        }
        return command.run(new CommandContext<>(source, input, parse.arguments));
    }

    // Where parsing stopped: the last matched node, its arguments, the cursor, and the errors of the
    // children that failed to match at that cursor.
    private static final class Parse<S> {
        final CommandNode<S> node;
        final Map<String, Object> arguments;
        final int cursor;
        final List<CommandSyntaxException> errors;

        Parse(CommandNode<S> node, Map<String, Object> arguments, int cursor, List<CommandSyntaxException> errors) {
            this.node = node;
            this.arguments = arguments;
            this.cursor = cursor;
            this.errors = errors;
        }
    }

    /**
     * Redirects on a node are never followed here, unlike Brigadier. The first child that reaches
     * the end of the input wins at once, whereas Brigadier collects every match and sorts them,
     * preferring one that consumed all input and then one with no errors.
     */
    private Parse<S> parseNodes(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source) {
        int start = reader.getCursor();
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            reader.setCursor(start);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                        reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> candidate;
            // Descend only when a separator and at least one more character follow.
            if (reader.getCursor() + 1 < reader.getString().length()) {
                reader.skip();
                candidate = parseNodes(child, reader, childArguments, source);
            } else {
                candidate = new Parse<>(child, childArguments, reader.getCursor(), new ArrayList<>());
            }
            if (candidate.cursor == reader.getString().length()) {
                return candidate;
            }
            if (best == null) {
                best = candidate;
            }
        }
        reader.setCursor(start);
        return best != null ? best : new Parse<>(node, arguments, start, errors);
    }

    // A literal child named exactly like the next word wins; otherwise only argument children are tried.
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String remaining = reader.getRemaining();
        int space = remaining.indexOf(ARGUMENT_SEPARATOR_CHAR);
        String word = space < 0 ? remaining : remaining.substring(0, space);
        List<CommandNode<S>> result = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode) {
            result.add(literal);
            return result;
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) {
                result.add(child);
            }
        }
        return result;
    }
}
