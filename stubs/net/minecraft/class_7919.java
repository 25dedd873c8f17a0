// Stand-in for Minecraft's Tooltip (intermediary class_7919).
package net.minecraft;

public class class_7919 {
    public class_2561 message;

    public class_7919(class_2561 message) {
        this.message = message;
    }

    // of(Text)
    public static class_7919 method_47407(class_2561 message) {
        // The game also uses the message as narration; here only the message is kept.
        return new class_7919(message);
    }

    @Override
    public String toString() {
        return message == null ? "" : message.getString();
    }
}
