// Stand-in for Minecraft's Registries keys (intermediary class_7924).
package net.minecraft;

public final class class_7924 {
    public static class_5321<class_2378<class_1792>> field_41197 =
            class_5321.method_29180(class_2960.method_60655("minecraft", "item"));

    private class_7924() {
    }
}
