// Stand-in for Minecraft's RegistryKey of a dimension.
package net.minecraft;

public record class_5321(class_2960 method_29177) {}
