// Stand-in for Minecraft's ThrowablePotionItem (intermediary class_4537).
package net.minecraft;

public class class_4537 extends class_1792 {
    public class_4537(class_1792.class_1793 settings) {
        super(settings);
    }

    // use: throws the potion (no entity is spawned here).
    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5812;
    }
}
