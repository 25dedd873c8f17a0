// Stand-in for Minecraft's ItemRenderer (intermediary class_918): only the glint buffer helper the mod calls.
package net.minecraft;

public class class_918 {
    public static final class_1921 GLINT = new class_1921("glint", null);
    public static final class_1921 GLINT_TRANSLUCENT = new class_1921("glint_translucent", null);

    // Returns the buffer for the layer; with glint, the glint layer's buffer is opened as well.
    public static class_4588 method_23181(class_4597.class_4598 provider, class_1921 layer, boolean solid, boolean glint) {
        if (glint) {
            provider.getBuffer(solid ? GLINT : GLINT_TRANSLUCENT);
        }
        // This stub returns only the layer's buffer, while the game returns one that writes to the
        // glint buffer too.
        return provider.getBuffer(layer);
    }
}
