// Stand-in for Minecraft's LevelReader / WorldView (intermediary class_4538).
package net.minecraft;

public interface class_4538 extends class_1920 {
    // getAmbientDarkness
    int method_8594();

    // isClient
    boolean method_8608();
}
