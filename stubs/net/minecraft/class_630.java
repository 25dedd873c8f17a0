// Stand-in for Minecraft's ModelPart (intermediary class_630): pose fields, cuboids and named children; nothing is drawn.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public float field_37938 = 1.0F;
    public float field_37939 = 1.0F;
    public float field_37940 = 1.0F;
    /**
     * The game's part also has a hidden flag that skips its own cuboids but still renders its
     * children; this stub has only this visibility flag.
     */
    public boolean field_3665 = true;
    public List<class_628> field_3663;
    public Map<String, class_630> field_3661;
    public class_5603 field_37937 = class_5603.field_27701;

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.field_3663 = cuboids;
        this.field_3661 = children;
    }

    public class_630 method_32086(String name) {
        class_630 child = field_3661.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void method_33425(class_5603 pose) {
        field_3657 = pose.x();
        field_3656 = pose.y();
        field_3655 = pose.z();
        field_3654 = pose.pitch();
        field_3675 = pose.yaw();
        field_3674 = pose.roll();
        field_37938 = pose.xScale();
        field_37939 = pose.yScale();
        field_37940 = pose.zScale();
    }

    // resetTransform: back to the pose the part was baked with.
    public void method_41923() {
        method_33425(field_37937);
    }

    // rotate: applies this part's pivot (in 1/16 block units), rotation and scale to the stack.
    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3654 != 0.0F || field_3675 != 0.0F || field_3674 != 0.0F) {
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
        if (field_37938 != 1.0F || field_37939 != 1.0F || field_37940 != 1.0F) {
            matrices.method_22905(field_37938, field_37939, field_37940);
        }
    }

    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        method_22699(matrices, vertices, light, overlay, -1);
    }

    // render: walks the visible tree with each part's transform applied; cuboids have no vertices to emit.
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        if (!field_3665) {
            return;
        }
        if (field_3663.isEmpty() && field_3661.isEmpty()) {
            return;
        }
        matrices.method_22903();
        method_22703(matrices);
        for (class_630 child : field_3661.values()) {
            child.method_22699(matrices, vertices, light, overlay, color);
        }
        matrices.method_22909();
    }

    // Stand-in for ModelPart.Cuboid (class_628): a box in part space with its texture offset.
    public static class class_628 {
        public int u;
        public int v;
        public float minX;
        public float minY;
        public float minZ;
        public float maxX;
        public float maxY;
        public float maxZ;

        /**
         * Unlike the game's cuboid, no faces, dilation or mirroring are built; only the texture
         * offset and the box bounds (corner plus size) are kept.
         */
        public class_628(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
            this.u = u;
            this.v = v;
            this.minX = x;
            this.minY = y;
            this.minZ = z;
            this.maxX = x + sizeX;
            this.maxY = y + sizeY;
            this.maxZ = z + sizeZ;
        }

        public class_628 copy() {
            return new class_628(u, v, minX, minY, minZ, maxX - minX, maxY - minY, maxZ - minZ);
        }
    }
}
