// Stand-in for Minecraft's ClientPacketListener / ClientPlayNetworkHandler (intermediary class_634).
package net.minecraft;

public class class_634 extends class_8673 {
    public class_634(class_310 client) {
        super(client);
    }
}
