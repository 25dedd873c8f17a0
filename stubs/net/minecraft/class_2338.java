// Stand-in for Minecraft's BlockPos (intermediary class_2338).
package net.minecraft;

public class class_2338 extends class_2382 {
    public static class_2338 field_10980 = new class_2338(0, 0, 0);

    // Sent as one long: 26 bits x, 26 bits z, 12 bits y.
    public static class_9139<class_2540, class_2338> field_48404 =
            class_9139.method_56434(class_9135.field_54505, class_2338::method_10063, class_2338::method_10092);

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_2338 method_10084() {
        return new class_2338(field_11175, field_11174 + 1, field_11173);
    }

    public long method_10063() {
        return ((long) field_11175 & 0x3FFFFFFL) << 38 | ((long) field_11173 & 0x3FFFFFFL) << 12 | ((long) field_11174 & 0xFFFL);
    }

    public static class_2338 method_10092(long packed) {
        int x = (int) (packed << 0 >> 38);
        int z = (int) (packed << 26 >> 38);
        int y = (int) (packed << 52 >> 52);
        return new class_2338(x, y, z);
    }

    @Override
    public String toString() {
        // Prints "x y z" with spaces here, while Minecraft prints labelled fields such as
        // "BlockPos{x=1, y=2, z=3}".
        return field_11175 + " " + field_11174 + " " + field_11173;
    }
}
