// Stand-in for Minecraft's PressurePlateBlock (intermediary class_2440).
package net.minecraft;

public class class_2440 extends class_2248 {
    public class_2440(float hardness, String toolKind) {
        super(hardness, toolKind);
    }
}
