// Stand-in for Minecraft's TorchBlock (intermediary class_2527).
package net.minecraft;

public class class_2527 extends class_2248 {
    public class_2527(float hardness, String toolKind) {
        super(hardness, toolKind);
    }
}
