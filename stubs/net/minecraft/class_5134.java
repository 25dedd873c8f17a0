// Stand-in for Minecraft's Attributes (intermediary class_5134).
package net.minecraft;

public class class_5134 {
    // ENTITY_INTERACTION_RANGE: a player's entity reach, 3.0 by default.
    public static class_6880<class_1320> field_47759 =
            class_6880.method_40223(new class_1320("attribute.name.entity_interaction_range", 3.0));
}
