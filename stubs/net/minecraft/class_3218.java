// Stand-in for Minecraft's ServerLevel / ServerWorld (intermediary class_3218).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    public MinecraftServer server;

    // A server world; with shareWith, a view on that world's blocks, entities and time.
    public class_3218(MinecraftServer server, class_1937 shareWith) {
        super(false, shareWith);
        this.server = server;
    }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : data.entities) {
            if (e instanceof class_3222 p && e.world == this) players.add(p);
        }
        return players;
    }

    // Server-side entity tick: every entity of this view that is not a player (the client ticks its own player).
    public void tickEntities() {
        for (class_1297 e : new ArrayList<>(data.entities)) {
            if (e.world == this && !(e instanceof class_1657) && !e.method_31481()) e.method_5773();
        }
        data.entities.removeIf(class_1297::method_31481);
    }
}
