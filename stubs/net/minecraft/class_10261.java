// Stand-in for Minecraft's AbstractBoatModel (intermediary class_10261).
package net.minecraft;

public class class_10261 extends class_583<class_10004> {
    public class_630 field_54480;
    public class_630 field_54481;

    // The root must hold the children "left_paddle" and "right_paddle".
    public class_10261(class_630 root) {
        super(root);
        this.field_54480 = root.method_32086("left_paddle");
        this.field_54481 = root.method_32086("right_paddle");
    }

    @Override
    public void method_2819(class_10004 state) {
        super.method_2819(state);
        method_64516(state);
    }

    // setAngles for boats: the paddles rest at their baked pose (this state carries no paddle phase).
    public void method_64516(class_10004 state) {
        field_54480.method_41923();
        field_54481.method_41923();
    }
}
