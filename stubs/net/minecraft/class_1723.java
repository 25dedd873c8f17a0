// Stand-in for Minecraft's InventoryMenu / PlayerScreenHandler (intermediary class_1723).
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1657 owner;

    public class_1723(class_1657 owner) {
        this.owner = owner;
    }
}
