// Stand-in for Minecraft's MinecraftClient: the host's state that the mod reads. What a player
// would see or hear goes through show(), which prints it and keeps it for the tests.
package net.minecraft;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public static final List<String> shown = new CopyOnWriteArrayList<>();

    public class_1657 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public class_642 server;
    private final class_1041 window = new class_1041();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static class_310 method_1551() { return INSTANCE; }

    public class_1041 method_22683() { return window; }

    /**
     * Builds a new handler from the world on each call; Minecraft returns the player's own
     * handler, or null with no player.
     */
    public class_634 method_1562() { return field_1687 == null ? null : new class_634(field_1687); }

    public class_642 method_1558() { return server; }

    /**
     * Stores and initialises any screen as given, while Minecraft swaps null for the title or
     * death screen and first removes the old screen.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen == null) { show("screen closed"); return; }
        screen.method_25423(this, window.method_4486(), window.method_4502());
        StringBuilder s = new StringBuilder("screen " + screen.getClass().getSimpleName() + ":");
        for (int i = 0; i < screen.controls.size(); i++) s.append(" ").append(i).append("[").append(screen.controls.get(i).method_25369().getString()).append("]");
        show(s.toString());
    }

    /** Runs on the client thread at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public static void show(String line) {
        shown.add(line);
        System.out.println(line);
    }
}
