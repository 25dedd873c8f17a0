// Stand-in for Minecraft's ChestRenderState (intermediary class_11959).
package net.minecraft;

public class class_11959 extends class_11954 {
    public float field_62694;
    public float field_62695;
}
