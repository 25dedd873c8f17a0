// Stand-in for Minecraft's ItemOwner (intermediary class_11566).
package net.minecraft;

public interface class_11566 {
    // level()
    class_1937 method_73183();

    // position()
    class_243 method_73189();

    // getVisualRotationYInDegrees()
    float method_73188();

    // asLivingEntity()
    default class_1309 method_72393() {
        return null;
    }
}
