// Stand-in for Minecraft's CommandSourceStack / ServerCommandSource (intermediary class_2168).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    public MinecraftServer server;
    public class_1297 entity;
    public int permissionLevel;
    // Feedback and errors sent to this source, oldest first (also copied to the server log).
    public final List<String> feedback = new ArrayList<>();

    public class_2168(MinecraftServer server, class_1297 entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    // sendFeedback(text supplier, broadcastToOps): the player reads it in chat
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        // broadcastToOps is ignored here; Minecraft also relays the text to online operators.
        deliver(feedbackSupplier.get(), "");
    }

    // sendError
    public void method_9213(class_2561 message) {
        deliver(message, "[error] ");
    }

    private void deliver(class_2561 text, String prefix) {
        String line = prefix + (text == null ? "" : text.getString());
        feedback.add(line);
        if (server != null) server.log.add(line);
        if (entity instanceof class_1657 player) player.method_7353(text, false);
    }
}
