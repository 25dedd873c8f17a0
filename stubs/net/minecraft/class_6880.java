// Stand-in for Minecraft's Holder / RegistryEntry (intermediary class_6880).
package net.minecraft;

@FunctionalInterface
public interface class_6880<T> {
    // value()
    T comp_349();

    // of(value): a direct holder.
    static <T> class_6880<T> method_40223(T value) {
        return () -> value;
    }
}
