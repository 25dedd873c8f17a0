// Stand-in for Minecraft's HumanoidModel / BipedEntityModel (intermediary class_572).
package net.minecraft;

public class class_572<T extends class_10034> extends class_583<T> {
    public class_630 field_3391;
    public class_630 field_3401;
    public class_630 field_27433;

    // The root must hold the children "body", "right_arm" and "left_arm".
    public class_572(class_630 root) {
        super(root);
        this.field_3391 = root.method_32086("body");
        this.field_3401 = root.method_32086("right_arm");
        this.field_27433 = root.method_32086("left_arm");
    }

    @Override
    public void method_2819(T state) {
        super.method_2819(state);
        method_17087(state);
    }

    // setAngles for humanoids: the body faces forward and the arms hang at the sides, swung by the
    // state's arm swing amount.
    public void method_17087(class_10034 state) {
        field_3391.field_3675 = 0.0F;
        // Unlike the game, arm pitch is the raw swing, not a walk-cycle cosine.
        float swing = state.armSwing;
        field_3401.field_3654 = -swing;
        field_27433.field_3654 = swing;
        field_3401.field_3674 = 0.0F;
        field_27433.field_3674 = 0.0F;
    }
}
