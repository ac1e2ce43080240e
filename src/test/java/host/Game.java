/*
 * Wraps the host Runner for tests. settings writes the file that ConfigStore reads, play feeds
 * script lines and collects what they showed, and tickUntil and line help the tests wait for
 * results and find them.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.class_310;

/** Drives the mod through the host runner, as a player's script does. */
public final class Game {
    /** Writes the settings file that the mod reads at its start (tests run in target/). */
    public static void settings(String json) throws Exception {
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config", "pings.json"), json);
    }

    /** Plays script lines and returns what they showed. */
    public static List<String> play(String... lines) throws Exception {
        Runner.start();
        // Cleared first, so the returned copy holds only this call's output.
        class_310.shown.clear();
        for (String line : lines) Runner.play(line);
        return List.copyOf(class_310.shown);
    }

    public static void tickUntil(BooleanSupplier done) throws Exception {
        // Gives up after 400 single ticks and then fails the assertion.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) Runner.ticks(1);
        assertTrue(done.getAsBoolean());
    }

    /** The first shown line that starts with the prefix, or null. */
    public static String line(List<String> shown, String prefix) {
        return shown.stream().filter(s -> s.startsWith(prefix)).findFirst().orElse(null);
    }
}
