// Stand-in for Minecraft's MutableText: its string, siblings, formatting and style.
package net.minecraft;

public class class_5250 implements class_2561 {
    private final StringBuilder text;
    private class_124 formatting;

    class_5250(String s) { text = new StringBuilder(s); }

    public class_5250 method_27692(class_124 f) { formatting = f; return this; }

    public class_5250 method_10862(class_2583 style) { return this; }

    /**
     * Appends only the sibling's string, losing its formatting; Minecraft keeps siblings as
     * separate child texts.
     */
    public class_5250 method_10852(class_2561 sibling) { text.append(sibling.getString()); return this; }

    @Override
    public String getString() { return text.toString(); }

    @Override
    public String toString() { return formatting == null ? getString() : "(" + formatting.colour + ") " + getString(); }
}
