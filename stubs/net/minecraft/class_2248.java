// Stand-in for Minecraft's Block (intermediary class_2248).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2248 extends class_4970 {
    // Mining data: hardness (-1 = unbreakable), the tool kind that mines it fast
    // ("pickaxe", "axe", "shovel", "hoe" or null) and whether drops need that tool.
    public float hardness;
    /**
     * Minecraft blocks hold no tool kind; fast-mining tools come from block tags.
     */
    public String toolKind;
    public boolean requiresTool;
    public boolean air;
    // Whether a click with the hand opens or toggles it (chests, buttons, levers, ...).
    public boolean usable;
    public class_3610 fluidState = class_3610.EMPTY;
    public class_2680 defaultState;

    public class_2248(float hardness, String toolKind, class_2769<?>... properties) {
        this.hardness = hardness;
        this.toolKind = toolKind;
        Map<class_2769<?>, Comparable<?>> defaults = new LinkedHashMap<>();
        for (class_2769<?> property : properties) {
            defaults.put(property, property.defaultValue);
        }
        this.defaultState = new class_2680(this, defaults, new ConcurrentHashMap<>());
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        boolean registered = id != null && class_7923.field_41175.method_63535(id) == this;
        return "Block{" + (registered ? id : getClass().getSimpleName()) + "}";
    }
}
