/*
 * Plays one world, with no team server, holding the player, an enemy ten blocks ahead and a block
 * between them. The tests check key 71's ping, its cooldown, and the HUD drawing from a live ping
 * through death to removal. They run in order and share the tracker's state, so each starts where
 * the last one left off.
 */
package host;

import static host.Game.line;
import static host.Game.play;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.pings.EnemyPing;
import app.pings.EnemyPingTracker;
import app.pings.MarkerStore;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** G and the enemy ping HUD, without a team server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EnemyPingTest {
    @BeforeAll
    static void world() throws Exception {
        Game.settings("{\"outOfSightLifetimeMillis\": 1500}");
        // The block at z 5 lies between the two players.
        play("me Alice 0.5 64 0.5 0 0", "player Eve 0.5 64 10.5", "block 0 65 5");
    }

    @Test
    @Order(1)
    void gAndVRefuseInSingleplayerAndGWithNobodyInSightVWithoutSession() throws Exception {
        // Both keys refuse in singleplayer. After joining a server, key 71 still finds nobody in
        // sight and key 86 has no session.
        assertNotNull(line(play("key 71 1"), "action bar: (red)"));
        assertNotNull(line(play("key 86 1"), "action bar: (red)"));
        assertNotNull(line(play("join play.example.net", "key 71 1"), "action bar: (red)"));
        assertNotNull(line(play("key 86 1"), "action bar: (red)"));
        assertTrue(EnemyPingTracker.getInstance().getActivePings().isEmpty());
        assertTrue(MarkerStore.getInstance().getActiveSightings().isEmpty());
    }

    @Test
    @Order(2)
    void gPingsTheEnemyInSightThenCoolsDown() throws Exception {
        // Moving both players 3 blocks along X takes the block out from between them.
        List<String> shown = play("me Alice 3.5 64 0.5 0 0", "player Eve 3.5 64 10.5", "key 71 1");
        assertNotNull(line(shown, "sound field_14793"));
        assertTrue(line(shown, "chat: ").contains("Alice 20Eve"));
        EnemyPing ping = EnemyPingTracker.getInstance().getActivePings().get(0);
        assertTrue(ping.entityTracked && ping.alive && ping.name.equals("Eve"));
        // A second press during the cooldown shows the remaining count, 1 to 3, in gray.
        assertTrue(line(play("key 71 1"), "action bar").matches("action bar: \\(gray\\) [1-3]"));
    }

    @Test
    @Order(3)
    void hudDrawsThePingThenItsTimerThenNothing() throws Exception {
        String text = line(play("hud"), "hud text \"Eve 10\"");
        assertNotNull(text);
        int x = Integer.parseInt(text.replaceAll(".* at (\\d+),.*", "$1"));
        // The label's left edge plus half its width lies within 10 of 240, so the label is centred
        // near that column.
        assertTrue(Math.abs(x + 7 * 6 / 2 - 240) < 10, text);

        play("gone Eve", "ticks 2");
        assertTrue(EnemyPingTracker.getInstance().getActivePings().get(0).isDead());
        // Once the enemy has left, the dead ping's label gains the death timer text.
        assertNotNull(line(play("hud"), "hud text \"Eve 10 0\""));

        // After 32 more ticks the dead ping is no longer drawn.
        play("ticks 32");
        assertNull(line(play("hud"), "hud text \"Eve"));
    }
}
