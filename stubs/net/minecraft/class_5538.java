// Stand-in for Minecraft's SpyglassItem (intermediary class_5538).
package net.minecraft;

public class class_5538 extends class_1792 {
    public class_5538(class_1792.class_1793 settings) {
        super(settings);
    }
}
