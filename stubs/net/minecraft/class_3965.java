// Stand-in for Minecraft's BlockHitResult: the block a ray hit, or a miss.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 block;

    /**
     * A miss holds no block here, while Minecraft's missed result still carries a position, side
     * and block position.
     */
    public class_3965(class_2338 block) {
        super(block == null ? class_240.field_1333 : class_240.field_1332);
        this.block = block;
    }

    public class_2338 method_17777() { return block; }
}
