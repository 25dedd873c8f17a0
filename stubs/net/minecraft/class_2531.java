// Stand-in for Minecraft's TrappedChestBlock (intermediary class_2531).
package net.minecraft;

public class class_2531 extends class_2281 {
    public class_2531(float hardness, String toolKind) {
        super(hardness, toolKind);
    }
}
