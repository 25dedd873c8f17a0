// Stand-in for Minecraft's ServerGamePacketListenerImpl / ServerPlayNetworkHandler (intermediary class_3244).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    public MinecraftServer server;
    public class_3222 field_14140; // player

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
    }

    // onPlayerAction ("handlePlayerAction" in the refmap): the swap key exchanges the hands' stacks.
    public void method_12066(class_2846 packet) {
        if (packet.method_12363() == class_2846.class_2847.field_12969) {
            if (!field_14140.method_7325()) {
                field_14140.method_30127();
            }
        }
    }
}
