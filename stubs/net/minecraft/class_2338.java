// Stand-in for Minecraft's BlockPos: x, y, z of a block, a value.
package net.minecraft;

public record class_2338(int method_10263, int method_10264, int method_10260) {}
