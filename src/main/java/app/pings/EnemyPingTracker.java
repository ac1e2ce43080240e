package app.pings;

import net.minecraft.class_2338;

/** Tracks all enemy pings (alive and out-of-sight) for rendering and cleanup. */
public class EnemyPingTracker {
    private static final EnemyPingTracker INSTANCE = new EnemyPingTracker();

    public static EnemyPingTracker getInstance() {
        return INSTANCE;
    }

    private final java.util.List<EnemyPing> pings = new java.util.ArrayList<>();

    private EnemyPingTracker() {}

    public void addPing(EnemyPing ping) {
        // Check for duplicates by name (prevent duplicate tracking)
        pings.removeIf(p -> p.name.equalsIgnoreCase(ping.name));
        pings.add(ping);
    }

    /** Return active pings (removing expired entries as a side-effect). */
    public java.util.List<EnemyPing> getActivePings() {
        pings.removeIf(p -> !p.isWithinLifetime());
        return new java.util.ArrayList<>(pings);
    }

    /** Update the target position of an untracked ping. */
    public void updatePosition(String enemyName, int x, int y, int z) {
        for (EnemyPing p : pings) {
            if (!p.entityTracked && p.name.equalsIgnoreCase(enemyName)) {
                p.moveTo(x + 0.5, y, z + 0.5);
                return;
            }
        }
    }

    /**
     * Update an untracked ping from server data.
     * @param enemyName name of the enemy
     * @param lastPos last known position from server
     * @param serverTimestamp timestamp from the server (millis)
     */
    public void updateFromServer(String enemyName, class_2338 lastPos, long serverTimestamp) {
        for (EnemyPing p : pings) {
            if (!p.entityTracked && p.name.equalsIgnoreCase(enemyName)) {
                p.markDeadFromServer(serverTimestamp, lastPos);
                return;
            }
        }
    }

    public void clear() {
        pings.clear();
    }
}
