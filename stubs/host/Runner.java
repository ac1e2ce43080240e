// The host runner, a stand-in for Minecraft with Fabric Loader: it loads fabric.mod.json, initialises
// the client entrypoint, then plays a script of player input (a file, or standard input), a line each,
// ticking every 50 ms. What a player would see or hear is printed by the Minecraft stand-ins.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_9779;

public class Runner {
    public static final class_310 client = class_310.method_1551();
    public static final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private static final FabricClientCommandSource source = new FabricClientCommandSource();
    private static boolean started;

    public static void main(String[] args) throws Exception {
        start();
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) play(line);
        }
        System.exit(0);
    }

    /** Creates and initialises the client entrypoints named in fabric.mod.json, then registers their commands. */
    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        JsonObject mod;
        try (Reader in = new InputStreamReader(Runner.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
        }
        // Only plain class names are read, while Fabric Loader also accepts method references and
        // adapter objects as entrypoints.
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        // Fired once here with no registry access, whereas Fabric fires it each time the server's
        // command tree arrives, with a real registry access.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
    }

    /** Plays one line of a script. */
    public static void play(String line) throws InterruptedException {
        if (line.isBlank() || line.startsWith("#")) return;
        System.out.println("> " + line);
        String[] w = line.trim().split("\\s+");
        String rest = line.substring(line.indexOf(' ') + 1);
        switch (w[0]) {
            case "me" -> {
                class_1657 me = player(w[1], w);
                me.yaw = Float.parseFloat(w[5]);
                me.pitch = Float.parseFloat(w[6]);
                client.field_1724 = me;
            }
            case "player" -> player(w[1], w);
            case "gone" -> {
                if (client.field_1724 != null && client.field_1724.name.equals(w[1])) {
                    client.field_1724 = null;
                    client.field_1687 = null;
                    client.server = null;
                } else if (client.field_1687 != null) {
                    client.field_1687.players.removeIf(p -> p.name.equals(w[1]));
                }
            }
            case "block" -> client.field_1687.blocks.add(new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
            case "join" -> client.server = new class_642(w[1]);
            case "key" -> {
                class_304 key = KeyBindingHelper.registered.stream().filter(k -> k.code == Integer.parseInt(w[1])).findFirst().orElseThrow();
                key.set(true);
                ticks(Integer.parseInt(w[2]));
                if (w.length > 3 && w[3].equals("hud")) play("hud");
                key.set(false);
                ticks(1);
            }
            case "ticks" -> ticks(Integer.parseInt(w[1]));
            case "chat" -> ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470(rest), false);
            case "command" -> {
                try {
                    dispatcher.execute(rest, source);
                } catch (Exception e) {
                    source.sendError(class_2561.method_43470(String.valueOf(e.getMessage())));
                }
            }
            // HUD handlers run only when a script line asks; the game renders the HUD every frame.
            case "hud" -> HudRenderCallback.EVENT.invoker().onHudRender(new class_332(), new class_9779());
            case "click" -> {
                if (client.field_1755 == null) { System.out.println("no screen is open"); return; }
                class_4185 control = client.field_1755.controls.get(Integer.parseInt(w[1]));
                control.method_25306();
                class_310.show("control " + w[1] + " [" + control.method_25369().getString() + "]");
            }
            default -> System.out.println("unknown line: " + line);
        }
    }

    /** Advances the game by n ticks of 50 ms: queued work runs, then the end-of-tick handlers. */
    public static void ticks(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(50);
            client.runTasks();
            // Only end-of-tick handlers run here; Fabric also fires START_CLIENT_TICK each tick.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    /** The named player of the world (made with the world when there is none), moved to w[2..4]. */
    private static class_1657 player(String name, String[] w) {
        if (client.field_1687 == null) client.field_1687 = new class_638();
        class_1657 p = client.field_1687.players.stream().filter(q -> q.name.equals(name)).findFirst().orElse(null);
        if (p == null) client.field_1687.players.add(p = new class_1657(name, 0, 0, 0));
        p.x = Double.parseDouble(w[2]);
        p.y = Double.parseDouble(w[3]);
        p.z = Double.parseDouble(w[4]);
        return p;
    }
}
