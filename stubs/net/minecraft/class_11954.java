// Stand-in for Minecraft's BlockEntityRenderState (intermediary class_11954).
package net.minecraft;

public class class_11954 {
    public Class<?> blockEntityClass;
    public int field_62676 = class_765.field_32767;
}
