// Stand-in for Minecraft's PoseStack / MatrixStack (intermediary class_4587), a real matrix stack on JOML.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    public Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        stack.getLast().field_20932.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        class_4665 entry = stack.getLast();
        entry.field_20932.scale(x, y, z);
        if (x == y && y == z) {
            // Uniform scale: only a negative factor changes the normals (a flip).
            if (x < 0.0F) {
                entry.field_20933.scale(-1.0F);
            }
            return;
        }
        float ix = 1.0F / x;
        float iy = 1.0F / y;
        float iz = 1.0F / z;
        float cbrt = (float) Math.cbrt(Math.abs(ix * iy * iz));
        entry.field_20933.scale(cbrt * ix, cbrt * iy, cbrt * iz);
    }

    public void method_22907(Quaternionf rotation) {
        class_4665 entry = stack.getLast();
        entry.field_20932.rotate(rotation);
        entry.field_20933.rotate(rotation);
    }

    public void method_34425(Matrix4f matrix) {
        class_4665 entry = stack.getLast();
        entry.field_20932.mul(matrix);
        // Normal matrix of the product: the inverse transpose of the upper 3x3.
        Matrix3f normal = new Matrix3f();
        matrix.normal(normal);
        entry.field_20933.mul(normal);
    }

    public void method_22903() {
        stack.addLast(stack.getLast().method_56822());
    }

    public void method_22909() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow: pop without a matching push");
        }
        stack.removeLast();
    }

    public class_4665 method_23760() {
        return stack.getLast();
    }

    // Host helper: how many entries are pushed (1 = balanced).
    public int depth() {
        return stack.size();
    }

    public static class class_4665 {
        public Matrix4f field_20932;
        public Matrix3f field_20933;

        public class_4665(Matrix4f position, Matrix3f normal) {
            this.field_20932 = position;
            this.field_20933 = normal;
        }

        public Matrix4f method_23761() {
            return field_20932;
        }

        public Matrix3f method_23762() {
            return field_20933;
        }

        public class_4665 method_56822() {
            return new class_4665(new Matrix4f(field_20932), new Matrix3f(field_20933));
        }
    }
}
