// Stand-in for Minecraft's RenderTypes (intermediary class_12249): static render type factories.
package net.minecraft;

public final class class_12249 {
    private class_12249() {
    }

    // Entity layer drawn with the given texture (used for the player arm skin).
    public static class_1921 method_75994(class_2960 texture) {
        return new class_1921("entity_translucent", texture);
    }
}
