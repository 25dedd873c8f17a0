// Stand-in for Minecraft's EntityModel (intermediary class_583): a model posed from an entity render state.
package net.minecraft;

public class class_583<S extends class_10017> extends class_3879<S> {
    public class_583(class_630 root) {
        super(root);
    }
}
