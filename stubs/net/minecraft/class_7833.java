// Stand-in for Minecraft's com.mojang.math.Axis (intermediary class_7833).
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    class_7833 field_40714 = angle -> new Quaternionf().rotationX(angle);
    class_7833 field_40715 = angle -> new Quaternionf().rotationY(-angle);
    class_7833 field_40716 = angle -> new Quaternionf().rotationY(angle);
    class_7833 field_40718 = angle -> new Quaternionf().rotationZ(angle);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation(degrees * ((float) Math.PI / 180.0F));
    }
}
