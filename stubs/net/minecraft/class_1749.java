// Stand-in for Minecraft's BoatItem (intermediary class_1749).
package net.minecraft;

public class class_1749 extends class_1792 {
    // The boat entity type this item places (read by BoatItemAccessor).
    public class_1299<?> field_54469;

    public class_1749(class_1299<?> entityType, class_1792.class_1793 settings) {
        super(settings);
        this.field_54469 = entityType;
    }
}
