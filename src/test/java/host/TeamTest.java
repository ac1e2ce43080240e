/*
 * Runs the player's client against a TeamServer on a local port, with a config document served
 * beside it. The test plays the teammate through its own socket, speaking the same JSON-line
 * protocol. The ordered tests share the client's link, the teammate's reader and writer, and a
 * world set up once, so each test depends on the state the previous one left.
 */
package host;

import static host.Game.line;
import static host.Game.play;
import static host.Game.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.pings.ConfigStore;
import app.pings.EnemyPing;
import app.pings.EnemyPingTracker;
import app.pings.MarkerStore;
import app.pings.PingClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Alice's game on the team server stand-in; Bob, her teammate, is this test's own connection. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TeamTest {
    static final PingClient link = PingClient.getInstance();
    static BufferedReader bobIn;
    static PrintWriter bobOut;

    @BeforeAll
    static void world() throws Exception {
        // Points the link and the config fetch at local ports before the first settings load. It
        // then serves the document from the test files that supplies dimension names, colours and
        // mines.
        Game.settings("{\"serverPort\": 25690, \"configUrl\": \"http://localhost:25691/\"}");
        TeamServer.serveConfig(25691, Path.of("../stubs/config.json"));
        // The player joins a server with a teammate 5 blocks away and an enemy 10 blocks away
        // along Z.
        play("me Alice 0.5 64 0.5 0 0", "join play.example.net", "player Bob 0.5 64 5.5", "player Eve 0.5 64 10.5");
    }

    /** Bob sends a message to the team. */
    static void bob(String json) {
        bobOut.println(json);
    }

    /** The next message of the type that Bob receives. */
    static JsonObject bobGets(String type) throws Exception {
        // Skips messages of other types. The 5000 ms read timeout turns a missing message into an
        // exception instead of a hang, and end of stream fails with AssertionError.
        for (String l; (l = bobIn.readLine()) != null; ) {
            JsonObject m = JsonParser.parseString(l).getAsJsonObject();
            if (m.get("type").getAsString().equals(type)) return m;
        }
        throw new AssertionError("no " + type);
    }

    static EnemyPing enemy(String name) {
        return EnemyPingTracker.getInstance().getActivePings().stream().filter(p -> p.name.equals(name)).findFirst().orElse(null);
    }

    @Test
    @Order(1)
    void linkWaitsFiveSecondsRetriesAndOpensASession() throws Exception {
        // With no server listening during these 110 ticks, the link stays down.
        play("ticks 110");
        assertFalse(link.isConnected());
        new TeamServer(25690);
        Socket bob = new Socket("localhost", 25690);
        bob.setSoTimeout(5000);
        bobIn = new BufferedReader(new InputStreamReader(bob.getInputStream(), StandardCharsets.UTF_8));
        bobOut = new PrintWriter(bob.getOutputStream(), true, StandardCharsets.UTF_8);
        // The teammate's hello lets the server open a session. The player's client reaches the
        // server later without the test calling connect, and the member list arrives with the
        // teammate first.
        bob("{\"type\":\"hello\",\"name\":\"Bob\",\"mode\":\"\"}");
        tickUntil(link::hasSession);
        assertEquals(List.of("Bob", "Alice"), link.getMembers().stream().map(m -> m.name).toList());
    }

    @Test
    @Order(2)
    void gPingsTheEnemyBehindATeammateAndAlertsTheTeam() throws Exception {
        List<String> shown = play("key 71 1");
        // The chat line ends with the colour code and name that the fetched document gives the
        // dimension.
        assertTrue(line(shown, "chat: ").contains("Eve§aTerra"), "the fetched document names the dimension");
        JsonObject alert = bobGets("ping_alert");
        assertEquals("Eve", alert.get("enemy").getAsString());
        // sendPingAlert sets no from field, so the server adds the sender's name before relaying.
        assertEquals("Alice", alert.get("from").getAsString());
        assertTrue(enemy("Eve").entityTracked);
    }

    @Test
    @Order(3)
    void eachPingedEnemyIsFollowedUntilItLeaves() throws Exception {
        // The first enemy moves to x 2.5. A second enemy appears, is pinged after 50 ticks, then
        // moves to z 22.5.
        play("player Eve 2.5 64 12.5", "player Max 0.5 64 20.5", "ticks 50", "key 71 1", "player Max 0.5 64 22.5", "ticks 12");
        Set<String> moved = new HashSet<>();
        while (moved.size() < 2) {
            JsonObject alert = bobGets("enemy_alert");
            // Positions arrive as block coordinates, so 2.5 becomes 2. The loop ends once both
            // enemies have reported their moves.
            if (alert.get("x").getAsInt() == 2 || alert.get("z").getAsInt() == 22) moved.add(alert.get("enemy").getAsString());
        }
        play("gone Eve", "ticks 1");
        // The enemy's departure sends a kill with its last z of 12 and a timestamp, and marks the
        // local ping dead.
        JsonObject kill = bobGets("enemy_kill");
        assertEquals(12, kill.get("z").getAsInt());
        assertTrue(kill.has("timestamp"));
        assertTrue(enemy("Eve").isDead());
    }

    @Test
    @Order(4)
    void teammatesEnemyPingsAppearMoveAndDie() throws Exception {
        bob("{\"type\":\"ping_alert\",\"enemy\":\"Zed\",\"x\":0,\"y\":64,\"z\":30}");
        tickUntil(() -> enemy("Zed") != null);
        // A ping that came from a teammate's message is not tied to an entity in this world.
        assertFalse(enemy("Zed").entityTracked);
        bob("{\"type\":\"enemy_alert\",\"enemy\":\"Zed\",\"x\":10,\"y\":64,\"z\":30}");
        // The enemy_alert only sets a target; renderX then moves toward x 10 as ticks call
        // interpolate.
        tickUntil(() -> enemy("Zed").renderX > 5);
        bob("{\"type\":\"enemy_kill\",\"enemy\":\"Zed\",\"x\":10,\"y\":64,\"z\":30}");
        tickUntil(() -> enemy("Zed").isDead());
    }

    @Test
    @Order(5)
    void vAnnouncesPositionAndHeldVAWaypoint() throws Exception {
        // Holding key 86 for 2 ticks announces the player: a sound plays, chat shows health 20 and
        // the dimension, a status goes to the team, and a local sighting is added.
        List<String> shown = play("key 86 2");
        assertNotNull(line(shown, "sound field_14622"));
        assertTrue(line(shown, "chat: ").contains("Alice 20§aTerra"));
        assertEquals(64, bobGets("player_status").get("y").getAsInt());
        assertEquals("Alice", MarkerStore.getInstance().getActiveSightings().get(0).name);

        // With a block in view at z 40, holding key 86 for 12 ticks marks that block. A cross is
        // drawn near the centre, and the status carries z 40 rather than the player's own
        // position.
        shown = play("block 0 65 40", "key 86 12 hud");
        assertNotNull(line(shown, "hud fill 230,"), "the waypoint cross near the centre");
        assertEquals(40, bobGets("player_status").get("z").getAsInt());
    }

    @Test
    @Order(6)
    void teammatesSightingIsDrawnWithHealthColour() throws Exception {
        // The server's from field names this sighting after the teammate, and hp 5 must come out
        // in the low-health colour.
        bob("{\"type\":\"player_status\",\"x\":0,\"y\":63,\"z\":20,\"planet\":\"\",\"hp\":5,\"dir\":\"\",\"location\":\"Ridge\"}");
        tickUntil(() -> MarkerStore.getInstance().getActiveSightings().stream().anyMatch(p -> p.name.equals("Bob")));
        List<String> shown = play("hud");
        assertTrue(line(shown, "hud text \"Bob\"").matches(".* at 2\\d\\d,1\\d\\d .*"), "near the centre");
        assertNotNull(line(shown, "hud texture skins:Bob"));
        // The line after the label ends with #ff followed by the colour in hex; for example,
        // 0xFF5555 gives #ffff5555.
        assertTrue(shown.get(shown.indexOf(line(shown, "hud text \"Bob\"")) + 1).endsWith("#ff" + Integer.toHexString(ConfigStore.getInstance().getColorHpLow())));
    }

    @Test
    @Order(7)
    void crossPlanetListenerPrintsEachPingAndStopsWhenSwitchedOff() throws Exception {
        // Waits for the auth link, which is up while receiveCrossPlanetPings is on.
        tickUntil(link::isAuthConnected);
        bob("{\"type\":\"ping_alert\",\"enemy\":\"Kai\",\"x\":0,\"y\":64,\"z\":30}");
        // A ping that arrives on the auth link plays a sound at volume 0.7.
        tickUntil(() -> line(class_310.shown, "sound field_14622 volume 0.7") != null);
        ConfigStore.getInstance().setReceiveCrossPlanetPings(false);
        // Turning the setting off ends the auth link.
        tickUntil(() -> !link.isAuthConnected());
    }

    @Test
    @Order(8)
    void mineCommandsListTheFetchedMines() throws Exception {
        List<String> shown = play("command   ");
        assertTrue(shown.contains("feedback: (white)   Crater MineTerra"));
        // Giving the command a name and two numbers is rejected with a command error about an
        // argument.
        assertTrue(line(play("command    Crater 1 2"), "command error").contains("Argument ''"));
    }

    @Test
    @Order(9)
    void leavingTheWorldClearsEnemyPings() throws Exception {
        play("gone Alice", "ticks 1");
        // When the player leaves, all enemy pings are cleared.
        assertTrue(EnemyPingTracker.getInstance().getActivePings().isEmpty());
    }
}
