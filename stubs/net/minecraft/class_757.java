// Stand-in for Minecraft's GameRenderer.
package net.minecraft;

public class class_757 {
    /**
     * Makes a new camera on each call; Minecraft returns one stored camera.
     */
    public class_4184 method_19418() { return new class_4184(class_310.method_1551().field_1724); }
}
