// Stand-in for Minecraft's RaycastContext: the segment a block raycast follows.
package net.minecraft;

public class class_3959 {
    public enum class_3960 { field_17558, field_17559 }
    public enum class_242 { field_1348 }

    final class_243 start, end;

    /**
     * The shape, fluid and entity arguments are ignored here; Minecraft's raycast uses them to
     * choose which block shapes count.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1657 entity) {
        this.start = start;
        this.end = end;
    }
}
