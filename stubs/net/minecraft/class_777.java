// Stand-in for Minecraft's BakedQuad (intermediary class_777): packed vertex data and the sprite it samples.
package net.minecraft;

public record class_777(int[] comp_3723, class_1058 comp_3724) {
    @Override
    public String toString() {
        return "quad[" + (comp_3724 == null ? "?" : comp_3724.method_45851().method_45816()) + "]";
    }
}
