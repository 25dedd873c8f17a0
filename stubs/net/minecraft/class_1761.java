// Stand-in for Minecraft's CreativeModeTab (intermediary class_1761).
package net.minecraft;

public class class_1761 {

    // CreativeModeTab.Output: what a tab-entries event hands to its listeners.
    @FunctionalInterface
    public interface class_7704 {
        void method_45421(class_1792 item);
    }
}
