// Stand-in for Minecraft's MinecartItem (intermediary class_1808).
package net.minecraft;

public class class_1808 extends class_1792 {
    public class_1808(class_1792.class_1793 settings) {
        super(settings);
    }
}
