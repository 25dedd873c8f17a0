// Stand-in for Minecraft's PartPose / ModelTransform (intermediary class_5603): a part's pivot, rotation and scale.
package net.minecraft;

public record class_5603(float x, float y, float z, float pitch, float yaw, float roll, float xScale, float yScale, float zScale) {
    public static final class_5603 field_27701 = new class_5603(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);

    public static class_5603 method_32090(float x, float y, float z) {
        return new class_5603(x, y, z, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
    }
}
