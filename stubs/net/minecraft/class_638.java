// Stand-in for Minecraft's ClientWorld: its players, its solid blocks and a block raycast.
package net.minecraft;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_638 {
    public final List<class_1657> players = new CopyOnWriteArrayList<>();
    public final Set<class_2338> blocks = new HashSet<>();
    private final class_5321 key = new class_5321(class_2960.method_60655("minecraft", "overworld"));

    public class_5321 method_27983() { return key; }

    public List<class_1657> method_18456() { return players; }

    /** Walks the segment in small steps; the first solid block on it is hit. */
    public class_3965 method_17742(class_3959 ctx) {
        class_243 d = ctx.end.method_1020(ctx.start);
        int steps = (int) Math.ceil(Math.sqrt(d.method_1026(d)) / 0.05);
        for (int i = 0; i <= steps; i++) {
            class_243 p = ctx.start.method_1019(d.method_1021(steps == 0 ? 0 : (double) i / steps));
            class_2338 b = new class_2338((int) Math.floor(p.field_1352), (int) Math.floor(p.field_1351), (int) Math.floor(p.field_1350));
            if (blocks.contains(b)) return new class_3965(b);
        }
        return new class_3965(null);
    }
}
