// Stand-in for Minecraft's Attribute (intermediary class_1320).
package net.minecraft;

public class class_1320 {
    public String translationKey;
    public double defaultValue;

    public class_1320(String translationKey, double defaultValue) {
        this.translationKey = translationKey;
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return translationKey;
    }
}
