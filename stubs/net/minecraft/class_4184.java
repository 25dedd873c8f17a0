// Stand-in for Minecraft's Camera (intermediary class_4184): position and orientation of the view.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    public class_243 field_18712 = class_243.field_1353;
    public float field_18718;
    public float field_18717;
    public Quaternionf field_21518 = new Quaternionf();
    public class_1297 field_18711;

    // Host helper: first-person camera at the entity's eyes, looking along its yaw and pitch.
    public void update(class_1297 focused, float tickDelta) {
        field_18711 = focused;
        field_18712 = new class_243(focused.method_23317(), focused.method_23320(), focused.method_23321());
        field_18718 = focused.method_36454();
        field_18717 = focused.method_36455();
        field_21518 = new Quaternionf().rotationYXZ((float) Math.toRadians(-field_18718),
                (float) Math.toRadians(field_18717), 0.0F);
    }
}
