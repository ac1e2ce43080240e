/*
 * Keeps two TCP links to the team server named in ConfigStore, each carrying one UTF-8 JSON object
 * per line. connect opens the team link, sends hello, and then holds its caller's thread reading
 * until the link closes. Session and members replies update the member list at once; every other
 * message is posted to the client thread for EnemyPingTracker and MarkerStore. startAuth likewise
 * holds its thread while a second link passes each message to the handler that setMessageHandler
 * last set. The send methods write through the team link and are silently dropped while it is
 * down.
 */
package app.pings;

import com.aldelin.AldeLin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_2338;
import net.minecraft.class_310;

/**
 * The team link: JSON lines over TCP to the team server in the settings. A second, auth connection
 * listens for pings from other planets.
 */
public class PingClient {
    private static final PingClient INSTANCE = new PingClient();

    public static PingClient getInstance() { return INSTANCE; }

    public static class Member {
        public final String name;

        public Member(String name) { this.name = name; }
    }

    /**
     * socket and out are set one after the other once a connection succeeds, and cleared together
     * when it ends. isConnected tests socket alone.
     */
    private volatile Socket socket;
    private volatile PrintWriter out;
    /**
     * Becomes true on the server's session message and false when the link ends.
     */
    private volatile boolean session;
    /**
     * The list is replaced whole and never edited, so a reader holding it sees one consistent
     * snapshot.
     */
    private volatile List<Member> members = List.of();
    private volatile Socket authSocket;
    /**
     * True from the start of startAuth until its finally block, so it covers the connect, the auth
     * message and the read loop.
     */
    private volatile boolean authBusy;
    /**
     * Starts as a no-op, so messages that arrive before setMessageHandler is called are dropped
     * rather than failing.
     */
    private volatile Consumer<JsonObject> messageHandler = msg -> {};

    /** Opens the link and says hello; reads what the server sends until the link closes. */
    public void connect(String name, String mode) {
        // Closes any earlier link first. That link's reader then ends, and its finally block
        // leaves the new fields alone because socket no longer equals its own socket.
        disconnect();
        Socket s = new Socket();
        try {
            // Gives up after 3000 ms, and the IOException is logged only at debug level.
            s.connect(new InetSocketAddress(ConfigStore.getInstance().getServerHost(), ConfigStore.getInstance().getServerPort()), 3000);
            socket = s;
            out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            send(msg("hello", "name", name, "mode", mode));
            // Returns only when the server closes the stream, disconnect closes the socket, or
            // reading fails.
            read(s, this::receive);
        } catch (IOException e) {
            AldeLin.LOGGER.debug("", e);
        } finally {
            // Only the connection that still owns the fields clears them, so an old connection
            // that ends late cannot wipe out a newer one.
            if (socket == s) {
                socket = null;
                out = null;
                session = false;
            }
            close(s);
        }
    }

    public boolean isConnected() { return socket != null; }

    public boolean hasSession() { return session; }

    public void disconnect() {
        close(socket);
    }

    public List<Member> getMembers() { return members; }

    /**
     * hp goes out as a JSON number and the other fields as strings, followed by x, y and z.
     */
    public void sendPingAlert(String name, float hp, String hpLabel, String enemy, String dim, String coords, int x, int y, int z) {
        JsonObject m = msg("ping_alert", "name", name, "hpLabel", hpLabel, "enemy", enemy, "dim", dim, "coords", coords);
        m.addProperty("hp", hp);
        send(at(m, x, y, z));
    }

    public void sendEnemyAlert(String enemy, int x, int y, int z) {
        send(at(msg("enemy_alert", "enemy", enemy), x, y, z));
    }

    public void sendEnemyKill(String enemy, int x, int y, int z) {
        send(at(msg("enemy_kill", "enemy", enemy), x, y, z));
    }

    public void sendPlayerStatus(int x, int y, int z, String planet, float hp, String dir, String location) {
        JsonObject m = msg("player_status", "planet", planet, "dir", dir, "location", location);
        m.addProperty("hp", hp);
        send(at(m, x, y, z));
    }

    /** Opens the auth connection and hands each message it delivers to the message handler until it closes. */
    public void startAuth(String name, String dim) {
        // Set before connecting, so isAuthBusy already reports true during the connect, which can
        // take up to 3000 ms.
        authBusy = true;
        Socket s = new Socket();
        try {
            // Stored before connect so that stopAuth can close the socket even while it is still
            // connecting.
            authSocket = s;
            s.connect(new InetSocketAddress(ConfigStore.getInstance().getServerHost(), ConfigStore.getInstance().getServerPort()), 3000);
            // The writer is not kept: after the auth message, this link only receives.
            new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8).println(msg("auth", "name", name, "dim", dim));
            // The lambda reads messageHandler afresh for each message, so a handler set later
            // applies to the rest of the stream. A method reference would bind the handler only
            // once.
            read(s, m -> messageHandler.accept(m));
        } catch (IOException e) {
            AldeLin.LOGGER.debug("", e);
        } finally {
            close(s);
            authBusy = false;
        }
    }

    public boolean isAuthBusy() { return authBusy; }

    /**
     * Copies authSocket once so that all the checks see the same socket. The result is true only
     * while startAuth is running and its socket is open.
     */
    public boolean isAuthConnected() {
        Socket s = authSocket;
        return authBusy && s != null && s.isConnected() && !s.isClosed();
    }

    public void stopAuth() {
        close(authSocket);
    }

    public void setMessageHandler(Consumer<JsonObject> handler) { messageHandler = handler; }

    /** What teammates send, handed on on the client thread. */
    private void receive(JsonObject m) {
        String type = m.get("type").getAsString();
        // session and members both carry the full member list, in server order; for example
        // ["B","A"] becomes two Members, B first. Only session also marks the session as open.
        if (type.equals("session") || type.equals("members")) {
            members = m.getAsJsonArray("members").asList().stream().map(e -> new Member(e.getAsString())).toList();
            if (type.equals("session")) session = true;
            return;
        }
        class_310 client = class_310.method_1551();
        // Every other type touches the trackers or the marker store, so it runs on the client
        // thread through execute.
        client.execute(() -> {
            // pos is null when the message has no x, and y and z are then not read.
            class_2338 pos = m.has("x") ? new class_2338(m.get("x").getAsInt(), m.get("y").getAsInt(), m.get("z").getAsInt()) : null;
            switch (type) {
                case "ping_alert" -> EnemyPingTracker.getInstance().addPing(new EnemyPing(m.get("enemy").getAsString(), pos));
                case "enemy_alert" -> EnemyPingTracker.getInstance().updatePosition(m.get("enemy").getAsString(), pos.method_10263(), pos.method_10264(), pos.method_10260());
                case "enemy_kill" -> EnemyPingTracker.getInstance().updateFromServer(m.get("enemy").getAsString(), pos, m.get("timestamp").getAsLong());
                // from names the sender. The status's hp, dir, planet and location become a new
                // sighting with a fresh random id and location colour 0.
                case "player_status" -> MarkerStore.getInstance().addSighting(new Ping(UUID.randomUUID(), m.get("from").getAsString(), pos,
                        m.get("hp").getAsFloat(), text(m, "dir"), text(m, "planet"), Ping.Kind.DEFAULT, text(m, "location"), 0));
                // Unknown types are ignored.
                default -> { }
            }
        });
    }

    private static String text(JsonObject m, String key) {
        // Absent keys and JSON nulls both give null, so optional fields need no separate checks.
        return m.has(key) && !m.get(key).isJsonNull() ? m.get(key).getAsString() : null;
    }

    private static void read(Socket s, Consumer<JsonObject> handler) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        // Each line must hold one JSON object. The loop stops at end of stream, and a malformed
        // line throws out of it.
        for (String line; (line = in.readLine()) != null; ) handler.accept(JsonParser.parseString(line).getAsJsonObject());
    }

    /**
     * keyValues alternate key and value, so their count must be even. For example,
     * msg("hello","name","n","mode","m") gives {"type":"hello","name":"n","mode":"m"}.
     */
    private static JsonObject msg(String type, String... keyValues) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        for (int i = 0; i < keyValues.length; i += 2) m.addProperty(keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static JsonObject at(JsonObject m, int x, int y, int z) {
        m.addProperty("x", x);
        m.addProperty("y", y);
        m.addProperty("z", z);
        return m;
    }

    private void send(JsonObject m) {
        // Reads out once, so a link ending concurrently cannot null it between the check and the
        // write. println on the auto-flushing writer sends the compact JSON as a single line.
        PrintWriter o = out;
        if (o != null) o.println(m);
    }

    /**
     * Closing a socket also makes a readLine blocked on it fail, which ends connect or startAuth.
     */
    private static void close(Socket s) {
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
    }
}
