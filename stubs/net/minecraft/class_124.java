// Stand-in for Minecraft's Formatting.
package net.minecraft;

public enum class_124 {
    /**
     * Five colours by name only; Minecraft's Formatting carries codes and RGB values.
     */
    field_1080("gray"), field_1061("red"), field_1060("green"), field_1054("yellow"), field_1068("white");

    final String colour;

    class_124(String colour) { this.colour = colour; }
}
