/*
 * Checks MineRegistry's dimension, group and nearest-mine rules and MarkerStore's
 * one-sighting-per-player rule against the shared instances. The settings file written first sets
 * a 300 ms ping lifetime, which the expiry check waits out. currentDimension stays set to one
 * afterwards.
 */
package app.pings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_2338;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RulesTest {
    @BeforeAll
    static void settings() throws Exception {
        Game.settings("{\"pingLifetimeMillis\": 300}");
    }

    static Ping sighting(String name) {
        return new Ping(UUID.randomUUID(), name, new class_2338(0, 64, 0), 20, "", "", Ping.Kind.DEFAULT, null, 0);
    }

    @Test
    void nearestMinesOfTheVisibleDimensionAndTheDefaultGroup() {
        MineRegistry mines = MineRegistry.getInstance();
        mines.setMines(List.of(
                new ColorRule("A", 0, "", "one", 0, 0, null),
                new ColorRule("B", 0, "", "one", 10, 0, "deep"),
                new ColorRule("C", 0, "", "two", 9, 0, null)));
        // With no dimension set, all three mines count, and C at (9,0) lies at distance 0.
        assertEquals("C", mines.findNearestMine(9, 0).label);
        // C is now hidden. B at (10,0) beats A at (0,0), 1 against 81, but B's group deep keeps it
        // out of the default-group search.
        MineRegistry.currentDimension = "one";
        assertEquals("B", mines.findNearestMine(9, 0).label);
        assertEquals("A", mines.findNearestDefaultGroupMine(9, 0).label);

        // Moving A to (20,0) makes it nearest to (19,0). The unknown name D is then added in
        // dimension one.
        mines.updateMine("A", 20, 0);
        assertEquals("A", mines.findNearestMine(19, 0).label);
        mines.updateMine("D", 50, 0);
        assertEquals("D", mines.findNearestMine(50, 0).label);
    }

    @Test
    void oneSightingPerPlayerUntilItExpires() throws Exception {
        MarkerStore store = MarkerStore.getInstance();
        store.addSighting(sighting("Bob"));
        store.addSighting(sighting("Ann"));
        Ping latest = sighting("Bob");
        store.addSighting(latest);
        // The repeated name's new sighting replaces its first one and comes after the other
        // player's.
        assertEquals(List.of("Ann", "Bob"), store.getActiveSightings().stream().map(p -> p.name).toList());
        assertTrue(store.getActiveSightings().contains(latest));
        // 400 ms exceeds the 300 ms lifetime, so no sighting is active any more.
        Thread.sleep(400);
        assertTrue(store.getActiveSightings().isEmpty());
    }
}
