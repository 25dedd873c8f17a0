// Stand-in for Minecraft's ButtonBlock (intermediary class_2269).
package net.minecraft;

public class class_2269 extends class_2248 {
    public class_2269(float hardness, String toolKind) {
        super(hardness, toolKind);
    }
}
