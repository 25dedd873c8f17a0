// Stand-in for Minecraft's OptionInstance / SimpleOption (intermediary class_7172).
package net.minecraft;

public class class_7172<T> {
    public T field_37868;

    public class_7172(T value) {
        this.field_37868 = value;
    }

    // getValue
    public T method_41753() {
        return field_37868;
    }
}
