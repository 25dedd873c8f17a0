// Stand-in for Minecraft's FluidState (intermediary class_3610).
package net.minecraft;

public class class_3610 {
    public static final class_3610 EMPTY = new class_3610(class_3612.field_15906, 0.0F);

    public class_3611 fluid;
    public float height;

    public class_3610(class_3611 fluid, float height) {
        this.fluid = fluid;
        this.height = height;
    }

    // getHeight: the surface height inside the block (a source block is 8/9 full).
    public float method_15763(class_1937 world, class_2338 pos) {
        // Ignores world and pos; Minecraft gives full height under matching fluid.
        return height;
    }

    public boolean method_15767(class_6862<class_3611> tag) {
        return tag != null && tag.contains(fluid);
    }

    @Override
    public String toString() {
        return "FluidState{" + fluid + ", " + height + "}";
    }
}
