// Stand-in for Minecraft's CrossbowItem (intermediary class_1764).
package net.minecraft;

public class class_1764 extends class_1792 {
    public class_1764(class_1792.class_1793 settings) {
        super(settings);
    }

    // getPullTime: ticks to load (1.25 s).
    public static int method_7775(class_1799 stack, class_1309 user) {
        // Quick Charge is ignored here.
        return 25;
    }

    // A load lasts the pull time plus 3 ticks.
    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return method_7775(stack, user) + 3;
    }
}
