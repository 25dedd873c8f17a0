// Stand-in for Minecraft's DataComponents (intermediary class_9334).
package net.minecraft;

public class class_9334 {
    // CONSUMABLE: present on items that are eaten or drunk (value: the consume time in ticks).
    public static class_9331<Integer> field_53964 = new class_9331<>(class_2960.method_60655("minecraft", "consumable"));
}
