// Stand-in for brigadier's CommandDispatcher: a tree of commands run from space-separated input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;

public class CommandDispatcher<S> {
    public final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    /**
     * Registering returns nothing here, while brigadier's register returns the built node.
     */
    public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        return root.execute(input.split(" ", -1), 0, new HashMap<>(), source);
    }
}
