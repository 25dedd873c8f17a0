// Stand-in for Minecraft's InputConstants / InputUtil (intermediary class_3675).
package net.minecraft;

public class class_3675 {
    private class_3675() {
    }

    // InputUtil.Type
    public enum class_307 {
        field_1668, // KEYSYM
        field_1672  // MOUSE
    }
}
