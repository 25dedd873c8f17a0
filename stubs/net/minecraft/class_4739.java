// Stand-in for Minecraft's AbstractChestBlock (intermediary class_4739).
package net.minecraft;

public abstract class class_4739 extends class_2248 {
    protected class_4739(float hardness, String toolKind) {
        super(hardness, toolKind);
    }
}
