// Stand-in for Minecraft's ChestBlock (intermediary class_2281).
package net.minecraft;

public class class_2281 extends class_4739 {
    public class_2281(float hardness, String toolKind) {
        super(hardness, toolKind);
    }
}
