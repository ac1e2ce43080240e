// Stand-in for the team server (a game's server, not rebuilt): all connected players form one team.
// It answers a hello with the session and the member list, relays each message to the other members
// with the sender's name, stamps kills with its own time, and sends ping alerts to the auth listeners.
// It also serves the config document (the config source) over HTTP.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TeamServer {
    private record Peer(String name, boolean auth, PrintWriter out) {}

    private final List<Peer> peers = new CopyOnWriteArrayList<>();

    public TeamServer(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    /** The config source: serves the document at every path. */
    public static void serveConfig(int httpPort, Path document) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", ex -> {
            byte[] body = Files.readAllBytes(document);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 25590;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 25591;
        new TeamServer(port);
        serveConfig(httpPort, Path.of(args.length > 2 ? args[2] : "stubs/config.json"));
        System.out.println("team server on port " + port + ", config document on http port " + httpPort);
    }

    private void serve(Socket s) {
        Peer me = null;
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                String type = m.get("type").getAsString();
                if (type.equals("hello") || type.equals("auth")) {
                    me = new Peer(m.get("name").getAsString(), type.equals("auth"), out);
                    peers.add(me);
                    System.out.println("team server: " + me.name + (me.auth ? " listens for cross-planet pings" : " joined"));
                    if (!me.auth) members(me);
                } else if (me != null) {
                    m.addProperty("from", me.name);
                    if (type.equals("enemy_kill")) m.addProperty("timestamp", System.currentTimeMillis());
                    for (Peer p : peers) {
                        if (!p.name.equals(me.name) && (!p.auth || type.equals("ping_alert"))) p.out.println(m);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("team server: " + e);
        } finally {
            if (me != null && peers.remove(me) && !me.auth) members(null);
        }
    }

    /** Sends the member list: to the one who joined as its session, to the others as an update. */
    private void members(Peer joined) {
        JsonArray names = new JsonArray();
        peers.stream().filter(p -> !p.auth).forEach(p -> names.add(p.name));
        for (Peer p : peers) {
            if (p.auth) continue;
            JsonObject m = new JsonObject();
            m.addProperty("type", p == joined ? "session" : "members");
            m.add("members", names);
            p.out.println(m);
        }
    }
}
