// Stand-in for Minecraft's BlockAndTintGetter / BlockRenderView (intermediary class_1920).
package net.minecraft;

public interface class_1920 extends class_1922 {
    // getLightLevel(type, pos)
    int method_8314(class_1944 type, class_2338 pos);
}
