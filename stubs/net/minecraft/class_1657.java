// Stand-in for Minecraft's PlayerEntity: position, look, health and box; the local player's
// messages and sounds are shown.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_1657 {
    public final String name;
    public double x, y, z;
    public float yaw, pitch, health = 20, maxHealth = 20;

    public class_1657(String name, double x, double y, double z) {
        this.name = name;
        this.x = x; this.y = y; this.z = z;
    }

    public UUID method_5667() { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }

    public class_2561 method_5477() { return class_2561.method_43470(name); }

    public class_2338 method_24515() { return new class_2338(method_31477(), method_31478(), method_31479()); }

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public int method_31477() { return (int) Math.floor(x); }

    public int method_31478() { return (int) Math.floor(y); }

    public int method_31479() { return (int) Math.floor(z); }

    public void method_7353(class_2561 text, boolean overlay) { class_310.show((overlay ? "action bar: " : "chat: ") + text); }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        class_310.show("sound " + sound.name() + " volume " + volume + " pitch " + pitch);
    }

    public float method_6032() { return health; }

    public float method_6063() { return maxHealth; }

    /**
     * Fixed at standing height; Minecraft's changes with pose, such as sneaking or swimming.
     */
    public float method_17682() { return 1.8f; }

    public float method_36454() { return yaw; }

    public class_243 method_33571() { return new class_243(x, y + 1.62, z); }

    /**
     * The tick delta is ignored and the current look is used, where Minecraft blends from the last
     * tick's look.
     */
    public class_243 method_5828(float tickDelta) {
        double a = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new class_243(-Math.sin(a) * Math.cos(p), -Math.sin(p), Math.cos(a) * Math.cos(p));
    }

    public class_238 method_5829() { return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }
}
