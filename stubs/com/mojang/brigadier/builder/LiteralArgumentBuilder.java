// Stand-in for brigadier's LiteralArgumentBuilder: a word that must stand as it is.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    /**
     * This constructor is public; brigadier's is protected and reached through the static
     * literal().
     */
    public LiteralArgumentBuilder(String literal) { super(literal, null); }
}
