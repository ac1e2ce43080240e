// Stand-in for Minecraft's Camera, at the local player's eyes.
package net.minecraft;

public class class_4184 {
    private final class_1657 player;

    class_4184(class_1657 player) { this.player = player; }

    /**
     * Always the player's eyes, while Minecraft's camera moves away from them in third person.
     */
    public class_243 method_71156() { return player.method_33571(); }

    public float method_19330() { return player.yaw; }

    public float method_19329() { return player.pitch; }
}
