// Stand-in for Minecraft's MaceItem (intermediary class_9362).
package net.minecraft;

public class class_9362 extends class_1792 {
    public class_9362(class_1792.class_1793 settings) {
        super(settings);
    }
}
