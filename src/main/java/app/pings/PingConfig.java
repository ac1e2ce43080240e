/*
 * Downloads one JSON document from the configured URL and keeps three parts of it: a map of
 * dimension ids to names, a map of location names to colour codes, and a mine list that goes to
 * MineRegistry. fetchAsync does the network work on a fresh thread and hands the results to the
 * client thread, which swaps the maps whole. The two lookups then read those maps from any thread.
 */
package app.pings;

import com.aldelin.AldeLin;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;

/** Dimension names, location colour codes and mines, fetched from the config URL in the settings. */
public class PingConfig {
    private static final Gson GSON = new Gson();
    /**
     * Both maps use this string-to-string type.
     */
    private static final Type NAMES = new TypeToken<Map<String, String>>() {}.getType();
    private static final Type MINES = new TypeToken<List<ColorRule>>() {}.getType();

    private static volatile Map<String, String> dimensionNames = Map.of();
    private static volatile Map<String, String> locationColors = Map.of();

    /** Fetches the document in a thread and applies it on the client thread; a failed fetch keeps what was there. */
    public static void fetchAsync(class_310 client) {
        new Thread(() -> {
            try {
                // Both the connection and the whole request are limited to 5 seconds.
                HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
                HttpResponse<String> resp = http.send(
                        HttpRequest.newBuilder(URI.create(ConfigStore.getInstance().getConfigUrl())).timeout(Duration.ofSeconds(5)).GET().build(),
                        HttpResponse.BodyHandlers.ofString());
                // A non-200 answer ends the thread and leaves the previous data in place.
                if (resp.statusCode() != 200) return;
                JsonObject doc = GSON.fromJson(resp.body(), JsonObject.class);
                // A key missing from the document gives null here, and that part keeps its old
                // value when the results are applied.
                Map<String, String> names = GSON.fromJson(doc.get("dimensions"), NAMES);
                Map<String, String> colors = GSON.fromJson(doc.get("colors"), NAMES);
                List<ColorRule> mines = GSON.fromJson(doc.get("mines"), MINES);
                // Only the client thread replaces the data, so two fetches apply in the order
                // their results are posted.
                client.execute(() -> {
                    if (names != null) dimensionNames = names;
                    if (colors != null) locationColors = colors;
                    if (mines != null) MineRegistry.getInstance().setMines(mines);
                });
            } catch (Exception e) {
                AldeLin.LOGGER.debug("", e);
            }
        }).start();
    }

    /** The name of a dimension id, or null when the document has none. */
    public static String findNameForDimension(String dim) {
        // Gives null for an unknown id, and also before any fetch has applied, since both maps
        // start empty.
        return dimensionNames.get(dim);
    }

    /** The colour code (a section sign and a code character) of a location name, or null. */
    public static String findColorForName(String name) {
        return locationColors.get(name);
    }
}
