// Stand-in for Minecraft's DataComponentHolder (intermediary class_9322).
package net.minecraft;

public interface class_9322 {
    boolean method_57826(class_9331<?> type);
}
