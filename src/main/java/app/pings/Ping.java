/*
 * A sighting is immutable and stamped with the wall-clock time at which it was built. Its age, set
 * against the configured ping lifetime, decides both whether it is still live and how far it has
 * faded.
 */
package app.pings;

import net.minecraft.class_2338;

/** A sighting: a player's announced position, with health, facing and location. */
public class Ping {
    public enum Kind { DEFAULT }

    public final java.util.UUID uniqueId;
    public final String name;
    public final class_2338 pos;
    public final float health;
    public final String direction;
    public final String dimension;
    public final Kind kind;
    public final String locationText;
    public final int locationColor;
    public final long timestamp;

    public Ping(java.util.UUID uniqueId, String name, class_2338 pos, float health, String direction,
                String planet, Kind kind, String locationText, int locationColor) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.pos = pos;
        this.health = health;
        this.direction = direction;
        // The planet argument is stored as dimension.
        this.dimension = planet;
        this.kind = kind;
        this.locationText = locationText;
        this.locationColor = locationColor;
        this.timestamp = System.currentTimeMillis();
    }

    public boolean isWithinLifetime() {
        // The lifetime is read on every call, so a changed setting also applies to sightings that
        // already exist.
        return System.currentTimeMillis() - timestamp < ConfigStore.getInstance().getPingLifetimeMillis();
    }

    public float getFadeProgress() {
        // The value rises past 1 once the sighting has expired. For example, a sighting 15 000 ms
        // old with a 60 000 ms lifetime gives 0.25.
        return (float) (System.currentTimeMillis() - timestamp) / ConfigStore.getInstance().getPingLifetimeMillis();
    }
}
