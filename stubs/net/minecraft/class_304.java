// Stand-in for Minecraft's KeyBinding: counts presses and knows whether it is held.
package net.minecraft;

public class class_304 {
    public final int code;
    private int presses;
    private boolean down;

    /**
     * Ignores all but the key code, while Minecraft's constructor also registers the binding under
     * its translation key.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) { this.code = code; }

    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    public boolean method_1434() { return down; }

    /** The player presses (true) or lets go of (false) the key. */
    public void set(boolean pressed) {
        if (pressed && !down) presses++;
        down = pressed;
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}
