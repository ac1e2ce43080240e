// Stand-in for brigadier's ArgumentBuilder, which here is also the command node it builds:
// children of one name merge, and each word of the input is matched against the children,
// literals first.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder and node in one, with no requires() or redirect; brigadier's builders make a separate
 * CommandNode through build().
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    final String name;
    final ArgumentType<?> type;
    public final Map<String, ArgumentBuilder<S, ?>> children = new LinkedHashMap<>();
    private Command<S> command;

    ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public T then(ArgumentBuilder<S, ?> child) {
        ArgumentBuilder<S, ?> same = children.putIfAbsent(child.name, child);
        if (same != null) {
            if (child.command != null) same.command = child.command;
            child.children.values().forEach(same::then);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T executes(Command<S> command) {
        this.command = command;
        return (T) this;
    }

    public int execute(String[] words, int at, Map<String, Object> arguments, S source) throws CommandSyntaxException {
        if (at == words.length) {
            if (command == null) throw new CommandSyntaxException("Unknown or incomplete command");
            return command.run(new CommandContext<>(source, arguments));
        }
        CommandSyntaxException failure = new CommandSyntaxException("Unknown command at '" + words[at] + "'");
        List<ArgumentBuilder<S, ?>> order = children.values().stream().sorted(Comparator.comparing(c -> c.type != null)).toList();
        for (ArgumentBuilder<S, ?> child : order) {
            Map<String, Object> parsed = new HashMap<>(arguments);
            if (child.type == null) {
                if (!child.name.equals(words[at])) continue;
            } else {
                try {
                    parsed.put(child.name, child.type.parse(words[at]));
                } catch (CommandSyntaxException e) {
                    failure = e;
                    continue;
                }
            }
            // The first child that fits is run, with no backtracking if its subtree then fails;
            // brigadier parses every relevant branch and keeps the best.
            return child.execute(words, at + 1, parsed, source);
        }
        throw failure;
    }
}
