// Stand-in for Minecraft's DrawContext: each draw is shown, text at its transformed position.
package net.minecraft;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Renders nothing: each draw only records a line through show(), unlike Minecraft's DrawContext.
 */
public class class_332 {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(8);

    public Matrix3x2fStack method_51448() { return matrices; }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        class_310.show(String.format("hud fill %d,%d to %d,%d #%08x", x1, y1, x2, y2, argb));
    }

    public void method_25302(String pipeline, class_2960 texture, int x, int y, float u, float v, int w, int h,
                             int regionW, int regionH, int textureW, int textureH) {
        class_310.show(String.format("hud texture %s u %.0f v %.0f at %d,%d size %d", texture, u, v, x, y, w));
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int argb) {
        Vector2f at = matrices.transformPosition(x, y, new Vector2f());
        class_310.show(String.format("hud text \"%s\" at %d,%d #%08x", text.getString(), Math.round(at.x), Math.round(at.y), argb));
    }
}
