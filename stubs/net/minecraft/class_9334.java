// Stand-in for Minecraft's DataComponents (intermediary class_9334).
package net.minecraft;

public class class_9334 {
    // FOOD: present on edible items (value: nutrition as an Integer).
    public static class_9331<Integer> field_53964 = new class_9331<>(class_2960.method_60655("minecraft", "food"));
}
