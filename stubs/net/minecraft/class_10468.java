// Stand-in for Minecraft's IsUsingItem item-model condition (intermediary class_10468).
package net.minecraft;

public class class_10468 {
    // test: the entity is using an item and that item is this very stack.
    public boolean method_65638(class_1799 stack, class_638 world, class_1309 entity, int seed, class_811 displayContext) {
        if (entity == null) {
            return false;
        }
        return entity.method_6115() && entity.method_6030() == stack;
    }
}
