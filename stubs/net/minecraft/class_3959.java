// Stand-in for Minecraft's ClipContext / RaycastContext (intermediary class_3959).
package net.minecraft;

public class class_3959 {
    public class_243 field_17553;
    public class_243 field_17554;
    public class_3960 field_17555;
    public class_242 field_17556;
    public class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.field_17553 = start;
        this.field_17554 = end;
        this.field_17555 = shapeType;
        this.field_17556 = fluidHandling;
        this.entity = entity;
    }

    // RaycastContext.FluidHandling
    public enum class_242 {
        field_1348, // NONE: fluid blocks are passed through
        field_1347  // ANY: fluid blocks are hit
    }

    // RaycastContext.ShapeType: every non-air block is a full cube here
    public enum class_3960 {
        field_17559 // OUTLINE
    }
}
