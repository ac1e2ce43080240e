/*
 * method_25426 builds one button per adjustable setting; each is labelled with the setting's
 * current value and changes it when pressed. A last button saves the shared ConfigStore and passes
 * the parent screen to method_1507. Presses change the shared instance immediately, but only that
 * last button writes them to disk.
 */
package com.aldelin.screen;

import app.pings.ConfigStore;
import com.aldelin.obf.StringDecoder;

import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** The settings screen: a control for each setting a player changes in game, and done, which saves. */
public class AldeLinScreen extends class_437 {
    private final class_437 parent;

    public AldeLinScreen(class_437 parent) {
        super(class_2561.method_43470(StringDecoder.decode("", 0)));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        ConfigStore cfg = ConfigStore.getInstance();
        // Boolean rows flip their value; numeric rows step upward and wrap around through step.
        control(0, cfg::isReceiveCrossPlanetPings, () -> cfg.setReceiveCrossPlanetPings(!cfg.isReceiveCrossPlanetPings()));
        control(1, cfg::isRenderOffscreenSkins, () -> cfg.setRenderOffscreenSkins(!cfg.isRenderOffscreenSkins()));
        control(2, cfg::getPingSoundVolume, () -> cfg.setPingSoundVolume(step(cfg.getPingSoundVolume(), 0.25f, 0f, 1f)));
        control(3, cfg::getTextScale, () -> cfg.setTextScale(step(cfg.getTextScale(), 0.25f, 0.5f, 2f)));
        // The hold time passes through float and back, so 400 becomes 500 and 1000 wraps to 200.
        control(4, cfg::getHoldTimeMs, () -> cfg.setHoldTimeMs((long) step(cfg.getHoldTimeMs(), 100, 200, 1000)));
        control(5, cfg::isChatCoordBold, () -> cfg.setChatCoordBold(!cfg.isChatCoordBold()));
        method_37063(class_4185.method_46430(class_2561.method_43470(StringDecoder.decode("", 1)), b -> {
            cfg.save();
            field_22787.method_1507(parent);
        }).method_46434(field_22789 / 2 - 100, 40 + 6 * 24, 200, 20).method_46431());
    }

    /** A button in row {@code row} that shows a setting and changes it when pressed. */
    private void control(int row, Supplier<Object> value, Runnable change) {
        method_37063(class_4185.method_46430(class_2561.method_43470(String.valueOf(value.get())), b -> {
            change.run();
            // Relabels from the supplier after the change, so the button always shows the new
            // value.
            b.method_25355(class_2561.method_43470(String.valueOf(value.get())));
        }).method_46434(field_22789 / 2 - 100, 30 + row * 24, 200, 20).method_46431());
    }

    /** The next value up, back to the lowest past the highest. */
    private static float step(float value, float by, float min, float max) {
        float next = value + by;
        // The 0.001 allowance lets a sum that float rounding pushes just above max still count as
        // max. For example, volume 1.0 steps to 1.25, which is past the limit, and wraps to 0.
        return next > max + 1e-3f ? min : next;
    }
}
