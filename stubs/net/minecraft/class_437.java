// Stand-in for Minecraft's Screen: its controls, set up when it is opened.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    public final List<class_4185> controls = new ArrayList<>();
    protected class_310 field_22787;
    protected int field_22789;

    protected class_437(class_2561 title) {}

    /**
     * Keeps the width but not the height, which Minecraft's init also stores.
     */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        controls.clear();
        method_25426();
    }

    protected void method_25426() {}

    protected <T extends class_4185> T method_37063(T control) {
        controls.add(control);
        return control;
    }
}
