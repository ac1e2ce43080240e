/*
 * tick advances each active enemy ping with interpolate. render projects each ping from world
 * space to screen coordinates through PingRenderer2, then draws a marker and a name-and-distance
 * label. Both walk the same list from EnemyPingTracker, so positions change once per tick and
 * render only reads them.
 */
package app.pings;

import org.joml.Matrix4f;

import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Moves and draws the enemy pings of EnemyPingTracker. */
public class HudOverlay {
    private static final int ENEMY_COLOR = 0xFF5555;
    private static final int DEAD_COLOR = 0xAAAAAA;

    /** Moves each enemy ping toward its target; expired ones drop out. */
    public static void tick() {
        for (EnemyPing p : EnemyPingTracker.getInstance().getActivePings()) p.interpolate();
    }

    /** Draws each enemy ping at its screen position with its name and distance, and once dead its timer. */
    public static void render(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;
        // Nothing is drawn unless both client fields are set and field_1690.field_1842 is false.
        if (client.field_1690.field_1842) return;

        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();
        class_243 cam = client.field_1773.method_19418().method_71156();
        Matrix4f viewProj = PingRenderer2.viewProjection(client, screenW, screenH);
        class_327 tr = client.field_1772;

        for (EnemyPing p : EnemyPingTracker.getInstance().getActivePings()) {
            float deltaX = (float) (p.renderX - cam.field_1352);
            // Offsets are measured from the camera, and the extra 1.0 places the marker one block
            // above the ping's position.
            float deltaY = (float) (p.renderY + 1.0 - cam.field_1351);
            float deltaZ = (float) (p.renderZ - cam.field_1350);
            int[] screenPos = PingRenderer2.screenPosition(viewProj, deltaX, deltaY, deltaZ, screenW, screenH);
            // A nonzero third element skips the ping while isRenderOffscreenSkins is off.
            if (screenPos[2] != 0 && !ConfigStore.getInstance().isRenderOffscreenSkins()) continue;

            // Opacity falls from 255 as the ping fades but never drops below 64. For example,
            // progress 0.5 gives round(127.5) = 128, and any progress of 0.75 or more gives 64.
            int alpha = Math.max(64, Math.round(255 * (1 - Math.min(1f, p.getFadeProgress()))));
            int color = (alpha << 24) | (p.isDead() ? DEAD_COLOR : ENEMY_COLOR);
            // The distance is horizontal only: offsets of 6 on X and 8 on Z show as 10, whatever
            // the height difference.
            String label = p.name + " " + Math.round(Math.sqrt(deltaX * deltaX + deltaZ * deltaZ));
            if (p.isDead()) label += " " + p.getDeathTimeText();

            int x = screenPos[0], y = screenPos[1];
            context.method_25294(x - 2, y - 2, x + 2, y + 2, color);
            context.method_27535(tr, class_2561.method_43470(label), x - tr.method_1727(label) / 2, y + 4, color);
        }
    }
}
