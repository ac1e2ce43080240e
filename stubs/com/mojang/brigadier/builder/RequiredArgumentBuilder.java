// Stand-in for brigadier's RequiredArgumentBuilder: a named argument of a type.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    /**
     * This constructor is public; brigadier's is private and reached through the static
     * argument().
     */
    public RequiredArgumentBuilder(String name, ArgumentType<T> type) { super(name, type); }
}
