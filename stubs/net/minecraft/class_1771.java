// Stand-in for Minecraft's EggItem (intermediary class_1771).
package net.minecraft;

public class class_1771 extends class_1792 {
    public class_1771(class_1792.class_1793 settings) {
        super(settings);
    }
}
