// Stand-in for Minecraft's EmptyMapItem (intermediary class_1773).
package net.minecraft;

public class class_1773 extends class_1792 {
    public class_1773(class_1792.class_1793 settings) {
        super(settings);
    }
}
