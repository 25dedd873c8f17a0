// Stand-in for Minecraft's Stitcher / TextureStitcher (intermediary class_1055); only its Entry interface is used.
package net.minecraft;

public class class_1055 {
    // Stand-in for Stitcher.Entry / Stitchable (class_7769).
    public interface class_7769 {
        class_2960 method_45816();
    }
}
