// Stand-in for Minecraft's Style.
package net.minecraft;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583();

    /**
     * Ignores the event and returns this, while Minecraft returns a new style holding the event.
     */
    public class_2583 method_10958(class_2558 clickEvent) { return this; }
}
