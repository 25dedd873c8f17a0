// Stand-in for Minecraft's BlockEntity (intermediary class_2586).
package net.minecraft;

public abstract class class_2586 {
    public class_1937 field_11863;
    public class_2338 field_11867;
    public class_2680 field_11866;

    protected class_2586(class_2338 pos, class_2680 state) {
        this.field_11867 = pos;
        this.field_11866 = state;
    }

    // setWorld
    public void method_31662(class_1937 world) {
        this.field_11863 = world;
    }
}
