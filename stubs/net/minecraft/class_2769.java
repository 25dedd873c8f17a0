// Stand-in for Minecraft's Property (intermediary class_2769).
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    public String name;
    public Class<T> type;
    public List<T> values;
    public T defaultValue;

    protected class_2769(String name, Class<T> type, List<T> values, T defaultValue) {
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        // Vanilla adds class and values.
        return name;
    }
}
