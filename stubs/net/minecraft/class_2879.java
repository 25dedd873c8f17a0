// Stand-in for Minecraft's ServerboundSwingPacket / HandSwingC2SPacket (intermediary class_2879).
package net.minecraft;

public class class_2879 {
    public class_1268 hand;

    public class_2879(class_1268 hand) {
        this.hand = hand;
    }

    @Override
    public String toString() {
        return "HandSwingC2SPacket[" + hand + "]";
    }
}
