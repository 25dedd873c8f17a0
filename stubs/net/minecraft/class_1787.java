// Stand-in for Minecraft's FishingRodItem (intermediary class_1787).
package net.minecraft;

public class class_1787 extends class_1792 {
    public class_1787(class_1792.class_1793 settings) {
        super(settings);
    }
}
