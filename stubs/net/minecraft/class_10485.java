// Stand-in for Minecraft's UseDuration item-model numeric property (intermediary class_10485).
package net.minecraft;

public class class_10485 {
    // true: ticks left of the use; false: ticks the stack has been in use.
    public boolean remaining;

    public class_10485(boolean remaining) {
        this.remaining = remaining;
    }

    public float method_65644(class_1799 stack, class_638 world, class_11566 owner, int seed) {
        class_1309 entity = owner == null ? null : owner.method_72393();
        if (entity == null || entity.method_6030() != stack) {
            return 0.0F;
        }
        if (remaining) {
            return entity.method_6014();
        }
        if (!(entity instanceof class_1657 player)) {
            return 0.0F;
        }
        return stack.method_7935(player) - entity.method_6014();
    }
}
