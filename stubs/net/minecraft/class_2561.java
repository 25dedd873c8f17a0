// Stand-in for Minecraft's Text / Component (intermediary class_2561).
package net.minecraft;

public interface class_2561 {
    // Literal text.
    static class_5250 method_43470(String text) {
        return class_5250.literal(text);
    }

    // Translatable text.
    static class_5250 method_43471(String key) {
        return class_5250.translatable(key, new Object[0]);
    }

    // Translatable text with arguments (%s / %1$s placeholders).
    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args);
    }

    // Kept unobfuscated in Minecraft (it comes from Brigadier's Message); resolves translation keys.
    String getString();
}
