/*
 * Draws HUD markers for the sightings that share the player's dimension, plus a cross for the
 * waypoint. renderPings reads live sightings from MarkerStore and builds one view-projection
 * matrix from camera yaw, pitch and the FOV option. It projects each block centre to pixels with
 * screenPosition, then lays out a skin head and two or three scaled text lines kept inside the
 * screen. Skins come from the tab list and are cached for one player name in static fields.
 * Fading, colours, sizes and off-screen behaviour follow ConfigStore values.
 */
package app.pings;

import com.aldelin.obf.StringDecoder;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_10799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_640;
import net.minecraft.class_8685;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders sighting pings (skin head, name, distance and health, optional location line)
 * and the waypoint marker.
 */
public class PingRenderer2 {

    private static final Logger LOGGER = LoggerFactory.getLogger(StringDecoder.d("", 78));
    private static final int ICON_SIZE = 24;
    private static final int ICON_GAP = 3;
    private static final int OFF_SCREEN_MARGIN = 20;
    /**
     * Fraction of the ping lifetime after which alpha ramps from 255 to 0 over the remaining 0.2
     * of the lifetime.
     */
    private static final float FADE_START = 0.8f;

    // Skin cache  
    private static class_2960 cachedSkin = null;
    /**
     * Single-entry cache: only the last resolved name is held, so a different name replaces it
     * after its lookup succeeds.
     */
    private static String cachedSkinName = null;

    public static void renderOverlay(class_332 context) {
        renderPings(context, 1.0f);
    }

    /**
     * tickDelta is not read; positions come straight from the camera and stored block positions.
     */
    public static void renderPings(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        // Nothing is drawn without a player and a world. It is also skipped while the options flag
        // field_1842 is set.
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (client.field_1690.field_1842) return;

        // Both the world key and each sighting's dimension go through normalizeDimension before a
        // case-insensitive compare; sightings with a null dimension are dropped.
        String currentDim = normalizeDimension(client.field_1687.method_27983().method_29177().toString());
        List<Ping> active = MarkerStore.getInstance().getActiveSightings().stream()
                .filter(s -> s.dimension != null && normalizeDimension(s.dimension).equalsIgnoreCase(currentDim))
                .collect(Collectors.toList());
        class_2338 waypoint = MarkerStore.getInstance().getWaypoint();
        // Returns before any camera or matrix work when there is nothing to draw.
        if (active.isEmpty() && waypoint == null) return;

        class_327 tr = client.field_1772;
        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();

        class_4184 camera = client.field_1773.method_19418();
        double camX = camera.method_71156().field_1352;
        double camY = camera.method_71156().field_1351;
        double camZ = camera.method_71156().field_1350;
        // Built once per frame and shared by the waypoint and every ping.
        Matrix4f viewProj = viewProjection(client, screenW, screenH);

        // Waypoint marker
        if (MarkerStore.getInstance().getWaypoint() != null) {
            // Drawn before the pings, so ping icons and text paint over the cross.
            renderWaypoint(context, client, viewProj, camX, camY, camZ, screenW, screenH, tr);
        }

        // HUD position
        for (Ping p : active) {
            float deltaX = (float) (p.pos.method_10263() + 0.5 - camX);
            float deltaY = (float) (p.pos.method_10264() + 0.5 - camY);
            float deltaZ = (float) (p.pos.method_10260() + 0.5 - camZ);

            // The third element is 1 when the point was behind the camera or had to be clamped to
            // the screen margin.
            int[] screenPos = screenPosition(viewProj, deltaX, deltaY, deltaZ, screenW, screenH);
            int x = screenPos[0], y = screenPos[1];
            boolean offScreen = screenPos[2] != 0;

            // Pings that are off screen are skipped entirely unless the config asks for
            // edge-pinned skins.
            if (offScreen && !ConfigStore.getInstance().isRenderOffscreenSkins()) continue;

            float ageFrac = p.getFadeProgress();
            int alpha = 255;
            if (ageFrac > FADE_START) {
                // For example, ageFrac 0.9 gives 255 × (1 − 0.1/0.2) = 127, and ageFrac 1.0 gives
                // 0; the max keeps older pings at 0.
                alpha = Math.max(0, (int) (255.0f * (1.0f - (ageFrac - FADE_START) / 0.2f)));
            }
            // Pings that have nearly faded are skipped rather than drawn almost invisibly.
            if (alpha <= 5) continue;

            // Horizontal distance only: deltaY is left out, so a ping straight above or below
            // reads as 0.
            double dist = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            // At 1000 or more the value is divided by 1000 before formatting with the second
            // pattern.
            String distText = dist < 1000
                    ? String.format(StringDecoder.d("", 75), dist)
                    : String.format(StringDecoder.d("", 89), dist / 1000);

            // HP
            ConfigStore cfg = ConfigStore.getInstance();
            int hpColor;
            // Health above 14 uses the full colour, above 7 up to 14 the half colour, and 7 or
            // less the low colour. The fade alpha goes into the top byte of each colour.
            if (p.health > 14.0f) hpColor = (alpha << 24) | cfg.getColorHpFull();
            else if (p.health > 7.0f) hpColor = (alpha << 24) | cfg.getColorHpHalf();
            else hpColor = (alpha << 24) | cfg.getColorHpLow();
            int nameColor = (alpha << 24) | cfg.getColorName();

            String line1 = p.name;
            String line2 = distText + "" + String.format(StringDecoder.d("", 36), p.health);

            // Size
            float textScale = ConfigStore.getInstance().getTextScale();
            // Worked sizes at textScale 1.0: iconPx 24, lineH 10, two lines give 10·2+1 = 21, so
            // contentH = max(24, 21) = 24; three lines give 30+2 = 32.
            int iconPx = Math.round(ICON_SIZE * textScale);
            // Only the first two lines are measured, so a longer location line can extend past
            // totalW.
            int textWidth = Math.round(Math.max(tr.method_1727(line1), tr.method_1727(line2)) * textScale);
            int lineH = Math.round(10 * textScale);
            int numLines = p.locationText != null ? 3 : 2;
            int contentH = Math.max(iconPx, numLines * lineH + Math.round((numLines - 1) * 1 * textScale));
            int totalW = iconPx + ICON_GAP + textWidth;

            // Centres the block on the projected point, then clamps it 2 px from the left and
            // right edges and 4 px from the top and bottom. When the block is wider than the
            // screen, the min goes negative and the max pins it at 2.
            int pingX = Math.max(2, Math.min(screenW - totalW - 2, x - totalW / 2));
            int pingY = Math.max(4, Math.min(screenH - contentH - 4, y - contentH / 2));

            int textX = pingX + iconPx + ICON_GAP;
            // The icon is centred vertically within contentH, which matters when three text lines
            // are taller than the icon.
            int iconY = pingY + (contentH - iconPx) / 2;

            // Skin icon
            class_2960 skin = resolveSkin(client, p.name);
            if (skin != null) {
                // Two 8×8 regions of the 64×64 skin texture are drawn on top of each other at
                // iconPx size: the face at 8,8 and the overlay layer at 40,8. These blits take no
                // alpha, so the head does not fade.
                context.method_25302(class_10799.field_56883, skin, pingX, iconY, 8f, 8f, iconPx, iconPx, 8, 8, 64, 64);
                context.method_25302(class_10799.field_56883, skin, pingX, iconY, 40f, 8f, iconPx, iconPx, 8, 8, 64, 64);
            } else {
                // Without a skin, a grey square carrying the fade alpha takes the icon's place.
                context.method_25294(pingX, iconY, pingX + iconPx, iconY + iconPx, (alpha << 24) | 0x888888);
            }

            // Name HUD
            int locY = pingY + lineH + Math.round(1 * textScale);

            // Each line is drawn at the origin of a translated, scaled matrix so that textScale
            // applies to the glyphs. locY places the second line one lineH plus a scaled 1 px gap
            // below the first. popMatrix restores the stack for the next draw.
            context.method_51448().pushMatrix();
            context.method_51448().translate(textX, pingY);
            context.method_51448().scale(textScale, textScale);
            context.method_27535(tr, class_2561.method_43470(line1), 0, 0, nameColor);
            context.method_51448().popMatrix();

            context.method_51448().pushMatrix();
            context.method_51448().translate(textX, locY);
            context.method_51448().scale(textScale, textScale);
            context.method_27535(tr, class_2561.method_43470(line2), 0, 0, hpColor);
            context.method_51448().popMatrix();

            // Location HUD output
            if (p.locationText != null) {
                // The third line uses the same lineH-plus-gap spacing below the second.
                int thirdY = locY + lineH + Math.round(1 * textScale);
                // A per-ping locationColor of 0 falls back to the configured location colour.
                int locationColor = (alpha << 24) | (p.locationColor != 0 ? p.locationColor : cfg.getColorLocation());
                context.method_51448().pushMatrix();
                context.method_51448().translate(textX, thirdY);
                context.method_51448().scale(textScale, textScale);
                context.method_27535(tr, class_2561.method_43470(p.locationText), 0, 0, locationColor);
                context.method_51448().popMatrix();
            }
        }
    }

    /** The camera's projection times its view, as the HUD draws. */
    static Matrix4f viewProjection(class_310 client, int screenW, int screenH) {
        // The projection is rebuilt from the FOV option with near 0.05 and far 1000. Callers use
        // only x, y and w of the product, so the far plane does not hide distant points.
        class_4184 camera = client.field_1773.method_19418();
        float yaw = (float) Math.toRadians(camera.method_19330());
        float pitch = (float) Math.toRadians(camera.method_19329());

        float fov = (float) Math.toRadians(client.field_1690.method_41808().method_41753());
        float aspect = (float) screenW / screenH;
        Matrix4f proj = new Matrix4f().perspective(fov, aspect, 0.05f, 1000.0f);
        // Rotates by pitch about X, then by yaw plus π about Y, turning camera-relative world
        // offsets into view space.
        Matrix4f view = new Matrix4f()
                .rotationX(pitch)
                .rotateY((float) Math.PI + yaw);
        return new Matrix4f(proj).mul(view);
    }

    /** Screen x and y of a point relative to the camera, kept to the edge; third value 1 when off screen. */
    static int[] screenPosition(Matrix4f viewProj, float deltaX, float deltaY, float deltaZ, int screenW, int screenH) {
        // The input is an offset from the camera, so no translation is needed in the matrix.
        Vector4f clip = new Vector4f(deltaX, deltaY, deltaZ, 1.0f);
        clip = viewProj.transform(clip);

        int x, y;
        boolean offScreen = false;

        // A w of zero or less means the point is behind the camera. y is then pinned to the top
        // margin and only a left, centre or right side is chosen.
        if (clip.w <= 0) {
            x = OFF_SCREEN_MARGIN;
            y = OFF_SCREEN_MARGIN;
            // With w < 0, ang = −x/w. For example, clip.x = 2 and w = −1 give ang 2, so x goes to
            // screenW − 20. At w = 0, ang is 0 and x goes to the centre.
            float ang = clip.w < 0 ? (-(clip.x / clip.w)) : 0;
            if (Math.abs(ang) < 0.3f) x = screenW / 2;
            else if (ang >= 0) x = screenW - OFF_SCREEN_MARGIN;
            else x = OFF_SCREEN_MARGIN;
            offScreen = true;
        } else {
            float ndcX = clip.x / clip.w;
            float ndcY = -(clip.y / clip.w);
            // Maps NDC −1..1 onto 0..screen size; y is negated above because screen y grows
            // downward. For example, ndcX 0.5 on an 800 px wide screen gives 600.
            x = Math.round((ndcX + 1) / 2 * screenW);
            y = Math.round((ndcY + 1) / 2 * screenH);
            // Keeps the point 20 px inside each edge; any clamping marks the ping as off screen.
            int cx = Math.max(OFF_SCREEN_MARGIN, Math.min(screenW - OFF_SCREEN_MARGIN, x));
            int cy = Math.max(OFF_SCREEN_MARGIN, Math.min(screenH - OFF_SCREEN_MARGIN, y));
            if (cx != x || cy != y) { offScreen = true; x = cx; y = cy; }
        }
        return new int[] {x, y, offScreen ? 1 : 0};
    }

    /**
     * Reads the waypoint from the store again and handles null itself, so it is safe to call
     * without the caller's check.
     */
    private static void renderWaypoint(class_332 context, class_310 client, Matrix4f viewProj,
                                        double camX, double camY, double camZ,
                                        int screenW, int screenH, class_327 tr) {
        class_2338 wp = MarkerStore.getInstance().getWaypoint();
        if (wp == null) return;

        double deltaX = wp.method_10263() + 0.5 - camX;
        double deltaY = wp.method_10264() + 0.5 - camY;
        double deltaZ = wp.method_10260() + 0.5 - camZ;

        Vector4f clip = new Vector4f((float) deltaX, (float) deltaY, (float) deltaZ, 1.0f);
        clip = viewProj.transform(clip);

        int x, y;
        if (clip.w > 0) {
            float ndcX = clip.x / clip.w;
            float ndcY = -(clip.y / clip.w);
            // Unlike pings, a waypoint that is outside the view or behind the camera is drawn at
            // the screen centre, not at an edge.
            if (ndcX < -1 || ndcX > 1 || ndcY < -1 || ndcY > 1) {
                // Off-screen -> draw at center
                x = screenW / 2;
                y = screenH / 2;
            } else {
                x = Math.round((ndcX + 1) / 2 * screenW);
                y = Math.round((ndcY + 1) / 2 * screenH);
            }
        } else {
            x = screenW / 2;
            y = screenH / 2;
        }

        int alpha = 220;
        int color = (alpha << 24) | 0x00CCFF;
        // At textScale 1.0 the cross arms are 20 px long and 4 px thick.
        int size = Math.round(20 * ConfigStore.getInstance().getTextScale());

        // Horizontal bar, then vertical bar, then a white 4×4 centre square drawn last so it sits
        // on top.
        context.method_25294(x - size / 2, y - 2, x + size / 2, y + 2, color);
        context.method_25294(x - 2, y - size / 2, x + 2, y + size / 2, color);
        context.method_25294(x - 2, y - 2, x + 2, y + 2, (alpha << 24) | 0xFFFFFF);

        String label = String.format(StringDecoder.d("", 6), wp.method_10263(), wp.method_10264(), wp.method_10260());
        int waypointLabelColor = (alpha << 24) | 0xFFFFFF;
        // The label is centred on the cross and placed 12 px above the top arm; its width is
        // measured unscaled.
        int labelX = x - tr.method_1727(label) / 2;
        context.method_27535(tr, class_2561.method_43470(label), labelX, y - size / 2 - 12, waypointLabelColor);
    }

    // Skin resolution
    private static class_2960 resolveSkin(class_310 client, String playerName) {
        // A hit needs both the same name and a non-null cached skin. Failed lookups are not
        // cached, so a miss rescans the tab list on every call.
        if (playerName.equals(cachedSkinName) && cachedSkin != null) return cachedSkin;

        // Wraps each successful result so that returning it also stores it in the cache.
        java.util.function.Function<class_2960, class_2960> cache = id -> {
            cachedSkin = id;
            cachedSkinName = playerName;
            return id;
        };

        // Look up the player in the tab list
        if (client.method_1562() != null) {
            for (class_640 entry : client.method_1562().method_2880()) {
                try {
                    // Tab entries are matched on exact, case-sensitive profile name; an exception
                    // here skips to the next entry through the outer catch.
                    if (!playerName.equals(entry.method_2966().name())) continue;

                    // Try SkinTextures record
                    try {
                        // The skin textures object is tried first; any exception falls through
                        // silently to the reflective lookup.
                        class_8685 sk = entry.method_52810();
                        if (sk != null) {
                            class_2960 id = findSkinIdentifier(sk);
                            if (id != null) return cache.apply(id);
                        }
                    } catch (Exception ignored) {}

                    // Fallback: look up the skin via reflection
                    try {
                        // Calls a public no-argument method on the entry. The result is used
                        // directly when it is an identifier and is otherwise searched with
                        // findSkinIdentifier.
                        java.lang.reflect.Method getSkinMethod = entry.getClass().getMethod(StringDecoder.d("", 90));
                        Object result = getSkinMethod.invoke(entry);
                        if (result instanceof class_2960) return cache.apply((class_2960) result);
                        if (result != null) {
                            class_2960 id = findSkinIdentifier(result);
                            if (id != null) return cache.apply(id);
                        }
                    } catch (Exception ignored) {}
                } catch (Exception ignored) {}
            }
        }

        // Reached when there is no network handler, no name match, or no identifier on the
        // matching entry.
        return null;
    }

    /** Find an Identifier inside an object via reflection. */
    private static class_2960 findSkinIdentifier(Object obj) {
        // The first identifier found wins: the object itself, then its declared fields, then its
        // zero-argument declared methods. Java does not fix the order of getDeclaredFields, so
        // with several identifier fields the pick is not guaranteed.
        if (obj instanceof class_2960) return (class_2960) obj;

        for (java.lang.reflect.Field f : obj.getClass().getDeclaredFields()) {
            try {
                f.setAccessible(true);
                Object val = f.get(obj);
                if (val instanceof class_2960) return (class_2960) val;
            } catch (Exception ignored) {}
        }

        for (java.lang.reflect.Method m : obj.getClass().getDeclaredMethods()) {
            try {
                // Only members declared on the object's own class are searched, and only methods
                // without parameters are invoked; any member that throws is skipped.
                if (m.getParameterCount() != 0) continue;
                m.setAccessible(true);
                Object maybe = m.invoke(obj);
                if (maybe instanceof class_2960) return (class_2960) maybe;
            } catch (Exception ignored) {}
        }

        return null;
    }

    /**
     * tickCounter is ignored; pings are drawn first and HudOverlay paints after them.
     */
    public static void renderHud(class_332 context, class_9779 tickCounter) {
        renderPings(context, 1.0f);
        HudOverlay.render(context, 1.0f);
    }

    /**
     * Checks run in order and the first match returns a fixed name. The first group tests a
     * pattern-stripped, lower-cased copy; the later group tests the raw string.
     */
    private static String normalizeDimension(String dim) {
        String path = dim.replaceAll(StringDecoder.d("", 106), "").toLowerCase();
        if (path.contains(StringDecoder.d("", 9))) return StringDecoder.d("", 75);
        if (path.contains(StringDecoder.d("", 58))) return StringDecoder.d("", 5);
        if (path.contains(StringDecoder.d("", 115))) return StringDecoder.d("", 77);
        if (path.contains(StringDecoder.d("", 23))) return StringDecoder.d("", 65);
        if (path.contains(StringDecoder.d("", 77))) return StringDecoder.d("", 5);
        if (path.contains(StringDecoder.d("", 34))) return StringDecoder.d("", 78);
        if (path.contains(StringDecoder.d("", 4))) return StringDecoder.d("", 111);
        if (path.contains(StringDecoder.d("", 78))) return StringDecoder.d("", 95);
        if (path.contains(StringDecoder.d("", 20))) return StringDecoder.d("", 102);
        if (path.contains(StringDecoder.d("", 4))) return StringDecoder.d("", 58);
        if (path.contains(StringDecoder.d("", 16))) return StringDecoder.d("", 48);
        if (path.contains(StringDecoder.d("", 83))) return StringDecoder.d("", 114);
        if (path.contains(StringDecoder.d("", 68))) return StringDecoder.d("", 40);
        if (path.contains(StringDecoder.d("", 10))) return StringDecoder.d("", 63);
        if (path.contains(StringDecoder.d("", 122))) return StringDecoder.d("", 21);
        if (path.contains(StringDecoder.d("", 6))) return StringDecoder.d("", 75);
        if (path.contains(StringDecoder.d("", 77))) return StringDecoder.d("", 82);
        if (dim.contains(StringDecoder.d("", 99))) return StringDecoder.d("", 3);
        if (dim.contains(StringDecoder.d("", 106))) return StringDecoder.d("", 48);
        if (dim.contains(StringDecoder.d("", 51))) return StringDecoder.d("", 72);
        if (dim.contains(StringDecoder.d("", 5))) return StringDecoder.d("", 68);
        if (dim.contains(StringDecoder.d("", 111))) return StringDecoder.d("", 36);
        if (dim.contains(StringDecoder.d("", 47))) return StringDecoder.d("", 127);
        if (dim.contains(StringDecoder.d("", 101))) return StringDecoder.d("", 38);
        if (dim.contains(StringDecoder.d("", 25))) return StringDecoder.d("", 105);
        // Drops everything up to the first ':'. When there is no colon, indexOf gives −1, so
        // substring(0) returns the whole string.
        if (dim.contains(StringDecoder.d("", 61))) return dim.substring(dim.indexOf(':') + 1);
        // Unmatched names come back unchanged, so they compare against each other as-is, ignoring
        // case.
        return dim;
    }
}
