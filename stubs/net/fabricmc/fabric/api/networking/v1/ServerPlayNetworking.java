// Stand-in for Fabric API's ServerPlayNetworking.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Server receivers of client payloads, by payload id. The client side
 * (ClientPlayNetworking.send) looks them up and calls them.
 */
public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ServerPlayNetworking() {
    }

    // The payload type must already be in PayloadTypeRegistry.playC2S(); false if a receiver exists for it.
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (type == null || handler == null) {
            throw new NullPointerException("payload type and handler");
        }
        if (PayloadTypeRegistry.playC2S().get(type) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \""
                + type + "\" for play C2S");
        }
        synchronized (RECEIVERS) {
            if (RECEIVERS.containsKey(type)) {
                return false;
            }
            RECEIVERS.put(type, handler);
            return true;
        }
    }

    // The receiver registered for this id, or null.
    public static PlayPayloadHandler<?> getReceiver(class_8710.class_9154<?> type) {
        synchronized (RECEIVERS) {
            return RECEIVERS.get(type);
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
