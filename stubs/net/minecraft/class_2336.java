// Stand-in for Minecraft's EnderChestBlock (intermediary class_2336).
package net.minecraft;

public class class_2336 extends class_4739 {
    public class_2336(float hardness, String toolKind) {
        super(hardness, toolKind);
    }
}
