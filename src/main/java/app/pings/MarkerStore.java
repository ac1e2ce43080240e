/*
 * Holds one shared list of sighting pings and a single waypoint block position. addSighting evicts
 * older sightings before appending, and getActiveSightings prunes expired entries and returns a
 * copy. The list is not synchronized.
 */
package app.pings;

import java.util.Comparator;
import java.util.stream.Collectors;

import net.minecraft.class_2338;

/** Stores sighting pings (max 1 per player) and a coordinate waypoint. */
public class MarkerStore {
    private static final MarkerStore INSTANCE = new MarkerStore();

    public static MarkerStore getInstance() { return INSTANCE; }

    private final java.util.List<Ping> sightings = new java.util.ArrayList<>();
    private class_2338 waypoint = null;

    private static final int PER_PLAYER_LIMIT = 1;

    /**
     * Runs in two passes: first the oldest same-name sighting goes, chosen by ascending timestamp,
     * once the cap of one is reached; then any entry with the new ping's uniqueId goes, so a
     * re-sent ping replaces itself.
     */
    public void addSighting(Ping sighting) {
        // Cap per player
        java.util.List<Ping> sameName = sightings.stream()
            .filter(s -> s.name.equals(sighting.name))
            .sorted(Comparator.comparingLong(s -> s.timestamp))
            .collect(Collectors.toList());

        if (sameName.size() >= PER_PLAYER_LIMIT) {
            sightings.remove(sameName.get(0));
        }

        // Remove same-uniqueId first
        sightings.removeIf(s -> s.uniqueId.equals(sighting.uniqueId));
        sightings.add(sighting);
    }

    public java.util.List<Ping> getActiveSightings() {
        // Expired sightings are pruned only here, when a reader asks for them.
        sightings.removeIf(p -> !p.isWithinLifetime());
        return new java.util.ArrayList<>(sightings);
    }

    public void setWaypoint(class_2338 pos) { this.waypoint = pos; }

    public class_2338 getWaypoint() { return waypoint; }

    public void clearWaypoint() { this.waypoint = null; }

    public void clearAll() {
        sightings.clear();
        waypoint = null;
    }
}
