package app.pings;

import net.minecraft.class_2338;

/**
 * An enemy ping with a smoothed render position and a limited lifetime.
 */
public class EnemyPing {
    public final String uniqueId;
    public final String name;
    public final java.util.UUID entityId;
    public final boolean entityTracked;

    // Interpolation
    public volatile double renderX, renderY, renderZ;
    private volatile double targetX, targetY, targetZ;
    private volatile long lastUpdateTime = 0;

    public volatile boolean alive;
    public volatile long deathTime;
    public final long spawnTime;
    /** When the last move update of this ping was sent to the team. */
    public long lastMoveUpdate = 0;

    /** Full constructor for a tracked (entity in world) ping. */
    public EnemyPing(java.util.UUID entityId, String enemyName, class_2338 initialPos) {
        this.uniqueId = java.util.UUID.randomUUID().toString();
        this.entityId = entityId;
        this.name = enemyName;
        this.entityTracked = true;
        this.alive = true;
        this.deathTime = 0;
        this.spawnTime = System.currentTimeMillis();
        snapTo(initialPos.method_10263() + 0.5, initialPos.method_10264(), initialPos.method_10260() + 0.5);
    }

    /** Constructor for an untracked (no entity) ping. */
    public EnemyPing(String enemyName, class_2338 initialPos) {
        this.uniqueId = java.util.UUID.randomUUID().toString();
        this.entityId = null;
        this.name = enemyName;
        this.entityTracked = false;
        this.alive = false;
        this.deathTime = 0;
        this.spawnTime = System.currentTimeMillis();
        snapTo(initialPos.method_10263() + 0.5, initialPos.method_10264(), initialPos.method_10260() + 0.5);
    }

    private void snapTo(double x, double y, double z) {
        this.targetX = x; this.targetY = y; this.targetZ = z;
        this.renderX = x; this.renderY = y; this.renderZ = z;
    }

    /** Sets the interpolation target. */
    public void setTargetPosition(double x, double y, double z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
    }

    /** Update target for out-of-sight (fixed-position) ping. */
    public void moveTo(double x, double y, double z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
    }

    /** Exponential interpolation toward target position. */
    public void interpolate() {
        long now = System.currentTimeMillis();
        if (lastUpdateTime == 0) {
            lastUpdateTime = now;
            return;
        }
        double dt = Math.min(now - lastUpdateTime, 200);
        lastUpdateTime = now;
        double lerp = 1.0 - Math.pow(0.01, dt / 300.0);
        renderX += (targetX - renderX) * lerp;
        renderY += (targetY - renderY) * lerp;
        renderZ += (targetZ - renderZ) * lerp;
    }

    /** Mark the ping as dead (start out-of-sight countdown). */
    public void markDead() {
        this.alive = false;
        this.deathTime = System.currentTimeMillis();
    }

    /** Mark the ping as dead from server authoritative data. */
    public void markDeadFromServer(long serverTimestamp, class_2338 lastPos) {
        this.alive = false;
        this.deathTime = serverTimestamp;
        // Update position to where they actually died according to the server
        moveTo(lastPos.method_10263() + 0.5, lastPos.method_10264(), lastPos.method_10260() + 0.5);
    }

    /** Check if the ping is still active (alive and entity in world). */
    public boolean isActive() {
        return entityTracked && alive;
    }

    /** Check if the ping is in the dead/out-of-sight state. */
    public boolean isDead() {
        return deathTime > 0;
    }

    /** Elapsed time since death as text, or null when not dead. */
    public String getDeathTimeText() {
        if (deathTime == 0) return null;
        long secs = (System.currentTimeMillis() - deathTime) / 1000;
        if (secs < 60) return secs + "";
        long mins = secs / 60;
        long rem = secs % 60;
        return mins + "" + rem + "";
    }

    /**
     * True while the ping is within its lifetime: dead pings use the out-of-sight timer,
     * others the ping lifetime.
     */
    public boolean isWithinLifetime() {
        if (deathTime > 0) {
            return System.currentTimeMillis() - deathTime < ConfigStore.getInstance().getOutOfSightLifetimeMillis();
        }
        return System.currentTimeMillis() - spawnTime < ConfigStore.getInstance().getEnemyPingLifetimeMillis();
    }

    public float getFadeProgress() {
        long age = System.currentTimeMillis() - spawnTime;
        return (float) age / ConfigStore.getInstance().getEnemyPingLifetimeMillis();
    }
}
