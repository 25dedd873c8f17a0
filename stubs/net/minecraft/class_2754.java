// Stand-in for Minecraft's EnumProperty (intermediary class_2754).
package net.minecraft;

import java.util.Arrays;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    public class_2754(String name, Class<T> type, T defaultValue) {
        super(name, type, Arrays.asList(type.getEnumConstants()), defaultValue);
    }
}
