/*
 * Starts from the defaults with no settings file and opens the settings screen with key 85. It
 * then presses row 0, row 4 and the save button, and reads the file back with load, which bypasses
 * the cached instance.
 */
package app.pings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldelin.screen.AldeLinScreen;
import host.Game;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

class SettingsTest {
    @Test
    void keyUOpensScreenWhoseControlsAreSavedAndReadBack() throws Exception {
        Files.deleteIfExists(Path.of("config", "pings.json"));
        assertTrue(ConfigStore.getInstance().isReceiveCrossPlanetPings());
        assertEquals(400, ConfigStore.getInstance().getHoldTimeMs());

        Game.play("me Alice 0 64 0 0 0", "key 85 1");
        assertTrue(class_310.method_1551().field_1755 instanceof AldeLinScreen);
        // Click 0 turns cross-planet pings off, click 4 raises the hold time from 400 to 500, and
        // click 6 saves and closes the screen.
        Game.play("click 0", "click 4", "click 6");
        assertEquals(null, class_310.method_1551().field_1755);

        ConfigStore saved = ConfigStore.load();
        assertFalse(saved.isReceiveCrossPlanetPings());
        assertEquals(500, saved.getHoldTimeMs());
    }
}
