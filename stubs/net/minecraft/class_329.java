// Stand-in for Minecraft's InGameHud / Gui (intermediary class_329).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// Keeps what the player would read: the overlay line above the hotbar and the chat, oldest first.
public class class_329 {
    public class_310 client;
    public class_2561 overlayMessage;
    public boolean overlayTinted;
    public final List<String> overlayLog = new ArrayList<>();
    public final List<String> chatLog = new ArrayList<>();

    public class_329(class_310 client) {
        this.client = client;
    }

    // setOverlayMessage(message, tinted)
    public void method_1758(class_2561 message, boolean tinted) {
        // Never expires here; vanilla shows the overlay for 60 ticks.
        this.overlayMessage = message;
        this.overlayTinted = tinted;
        this.overlayLog.add(message == null ? "" : message.getString());
        host.game.Events.emit("overlay: " + (message == null ? "" : message.getString()));
    }

    // Host/client side: a chat line (what ChatHud.addMessage shows).
    public void addChatMessage(class_2561 message) {
        this.chatLog.add(message == null ? "" : message.getString());
        host.game.Events.emit("chat: " + (message == null ? "" : message.getString()));
    }
}
