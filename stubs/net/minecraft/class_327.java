// Stand-in for Minecraft's TextRenderer: 6 pixels a character.
package net.minecraft;

public class class_327 {
    /**
     * A fixed six pixels per character; Minecraft adds up each glyph's own width.
     */
    public int method_1727(String s) { return s.length() * 6; }
}
