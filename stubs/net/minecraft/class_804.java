// Stand-in for Minecraft's ItemTransform / Transformation (intermediary class_804): a display rotation (degrees), translation and scale.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Unlike the game's transform, which compares by its three vectors, this stub does not override
 * equals, so two transforms with equal vectors still differ.
 */
public class class_804 {
    public static class_804 field_4284 = new class_804(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));

    public Vector3f field_4287;
    public Vector3f field_4286;
    public Vector3f field_4285;

    public class_804(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.field_4287 = rotation;
        this.field_4286 = translation;
        this.field_4285 = scale;
    }

    // apply: left-handed contexts mirror the transform across X.
    public void method_3500(boolean leftHanded, class_4587 matrices) {
        if (this == field_4284) {
            return;
        }
        float side = leftHanded ? -1.0F : 1.0F;
        matrices.method_46416(side * field_4286.x, field_4286.y, field_4286.z);
        matrices.method_22907(new Quaternionf().rotationXYZ(
                (float) Math.toRadians(field_4287.x),
                (float) Math.toRadians(side * field_4287.y),
                (float) Math.toRadians(side * field_4287.z)));
        matrices.method_22905(field_4285.x, field_4285.y, field_4285.z);
    }

    @Override
    public String toString() {
        return this == field_4284 ? "identity" : "rot" + field_4287 + " pos" + field_4286 + " scale" + field_4285;
    }
}
