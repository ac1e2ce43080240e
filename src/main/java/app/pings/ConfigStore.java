/*
 * Holds every setting as a field with its default and serves one shared instance, loaded lazily
 * from config/pings.json on the first getInstance call. Gson fills the fields by name, so a file
 * that sets only some keys keeps the defaults of the rest, and save writes the whole object back
 * pretty-printed. Callers read the getters on each use, so a change made through a setter shows at
 * once everywhere. It reaches the file only when save runs.
 */
package app.pings;

import com.aldelin.AldeLin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

/** The mod's settings, read from the game's config folder and written back when the screen saves. */
public class ConfigStore {
    /**
     * A relative path, so it resolves against the process's working directory. The tests write
     * this same path before the first load.
     */
    private static final Path FILE = Path.of("config", "pings.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first getInstance call. Because it is static, Gson neither reads nor writes
     * it.
     */
    private static ConfigStore instance;

    private String serverHost = "localhost";
    private int serverPort = 25590;
    private String configUrl = "http://localhost:25591/config.json";
    private long pingLifetimeMillis = 60_000;
    private long enemyPingLifetimeMillis = 60_000;
    private long outOfSightLifetimeMillis = 30_000;
    private boolean renderOffscreenSkins = true;
    private boolean receiveCrossPlanetPings = true;
    private float pingSoundVolume = 1.0f;
    private float textScale = 1.0f;
    private long holdTimeMs = 400;
    private boolean chatCoordBold = false;
    /**
     * Colours are 0xRRGGBB with no alpha byte, so a caller that needs opacity adds it in the top
     * byte itself.
     */
    private int chatCoordColor = 0xFFFF55;
    private int colorHpFull = 0x55FF55;
    private int colorHpHalf = 0xFFFF55;
    private int colorHpLow = 0xFF5555;
    private int colorName = 0xFFFFFF;
    private int colorLocation = 0xAAAAAA;

    /**
     * Synchronized so that two threads making the first call cannot both load and end up holding
     * different instances.
     */
    public static synchronized ConfigStore getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    /** The settings in the file, or the defaults when there is none. */
    static ConfigStore load() {
        // A missing or unreadable file, or malformed JSON, falls back to the defaults. An empty
        // file makes fromJson return null, which also gives defaults. Gson builds the object
        // through the implicit no-argument constructor, so the field initialisers supply the value
        // of each absent key. This method does not replace instance, which lets SettingsTest read
        // back what save wrote.
        try (Reader in = Files.newBufferedReader(FILE)) {
            ConfigStore read = GSON.fromJson(in, ConfigStore.class);
            return read != null ? read : new ConfigStore();
        } catch (IOException | JsonParseException e) {
            return new ConfigStore();
        }
    }

    public void save() {
        try {
            // Creates the config folder on the first save. A failed write is only logged, and the
            // in-memory settings stay as they are.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(this));
        } catch (IOException e) {
            AldeLin.LOGGER.warn("", e);
        }
    }

    public String getServerHost() { return serverHost; }
    public int getServerPort() { return serverPort; }
    public String getConfigUrl() { return configUrl; }
    public long getPingLifetimeMillis() { return pingLifetimeMillis; }
    public long getEnemyPingLifetimeMillis() { return enemyPingLifetimeMillis; }
    public long getOutOfSightLifetimeMillis() { return outOfSightLifetimeMillis; }
    public boolean isRenderOffscreenSkins() { return renderOffscreenSkins; }
    public boolean isReceiveCrossPlanetPings() { return receiveCrossPlanetPings; }
    public float getPingSoundVolume() { return pingSoundVolume; }
    public float getTextScale() { return textScale; }
    public long getHoldTimeMs() { return holdTimeMs; }
    public boolean isChatCoordBold() { return chatCoordBold; }
    public int getChatCoordColor() { return chatCoordColor; }
    public int getColorHpFull() { return colorHpFull; }
    public int getColorHpHalf() { return colorHpHalf; }
    public int getColorHpLow() { return colorHpLow; }
    public int getColorName() { return colorName; }
    public int getColorLocation() { return colorLocation; }

    /**
     * Only these six settings have setters. The rest come from the file or keep their defaults.
     */
    public void setRenderOffscreenSkins(boolean v) { renderOffscreenSkins = v; }
    public void setReceiveCrossPlanetPings(boolean v) { receiveCrossPlanetPings = v; }
    public void setPingSoundVolume(float v) { pingSoundVolume = v; }
    public void setTextScale(float v) { textScale = v; }
    public void setHoldTimeMs(long v) { holdTimeMs = v; }
    public void setChatCoordBold(boolean v) { chatCoordBold = v; }
}
