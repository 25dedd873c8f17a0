// Stand-in for Minecraft's CrossbowPull item-model numeric property (intermediary class_10477).
package net.minecraft;

public class class_10477 {
    // Pull progress of the stack being used: ticks in use over the crossbow's pull time.
    public float method_65644(class_1799 stack, class_638 world, class_11566 owner, int seed) {
        class_1309 entity = owner == null ? null : owner.method_72393();
        if (!(entity instanceof class_1657 player) || entity.method_6030() != stack) {
            return 0.0F;
        }
        int pullTime = class_1764.method_7775(stack, player);
        if (pullTime <= 0) {
            return 0.0F;
        }
        float used = stack.method_7935(player) - entity.method_6014();
        return Math.min(1.0F, used / pullTime);
    }
}
