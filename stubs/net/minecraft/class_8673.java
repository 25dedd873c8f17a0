// Stand-in for Minecraft's ClientCommonPacketListenerImpl / ClientCommonNetworkHandler (intermediary class_8673).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_8673 {
    public class_310 client;
    // Packets sent to the server, oldest first; the host may also forward each one through packetSink.
    public final List<Object> sentPackets = new ArrayList<>();
    public Consumer<Object> packetSink;

    public class_8673(class_310 client) {
        this.client = client;
    }

    // sendPacket
    public void method_52787(Object packet) {
        // The packet is only recorded here, whereas the game writes it to the connection.
        sentPackets.add(packet);
        if (packetSink != null) {
            packetSink.accept(packet);
        }
    }
}
