// Stand-in for Minecraft's ServerPlayer / ServerPlayerEntity (intermediary class_3222).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public MinecraftServer server;
    public class_3244 field_13987; // networkHandler

    public class_3222(MinecraftServer server, class_3218 world, class_1661 sharedInventory) {
        super(world, sharedInventory);
        this.server = server;
        // The handler is made here; in the game it is attached when the player connects.
        this.field_13987 = new class_3244(server, this);
    }
}
