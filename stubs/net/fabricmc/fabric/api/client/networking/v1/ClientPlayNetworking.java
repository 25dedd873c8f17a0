// Stand-in for Fabric API's ClientPlayNetworking (client-to-server payloads only).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

/**
 * The "connection" is the integrated server and the server-side player the host names with
 * setConnection. send() encodes the payload with its registered codec into a buffer, decodes it
 * again as the server would, and calls the server receiver registered for its id right away.
 */
public final class ClientPlayNetworking {
    private static volatile MinecraftServer server;
    private static volatile class_3222 player;

    private ClientPlayNetworking() {
    }

    public static void setConnection(MinecraftServer connectedServer, class_3222 serverPlayer) {
        server = connectedServer;
        player = serverPlayer;
    }

    public static boolean isConnected() {
        return server != null && player != null;
    }

    // True when connected and the server has a receiver for this payload id.
    public static boolean canSend(class_8710.class_9154<?> type) {
        return isConnected() && ServerPlayNetworking.getReceiver(type) != null;
    }

    public static void send(class_8710 payload) {
        if (payload == null) {
            throw new NullPointerException("Payload cannot be null");
        }
        class_8710.class_9154<?> id = payload.method_56479();
        if (id == null) {
            throw new NullPointerException("CustomPayload#getId() cannot return null for payload class: " + payload.getClass());
        }
        MinecraftServer connectedServer = server;
        class_3222 connectedPlayer = player;
        if (connectedServer == null || connectedPlayer == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        class_9139<? super class_2540, ? extends class_8710> codec = PayloadTypeRegistry.playC2S().get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered for play C2S");
        }
        host.game.Events.emit("payload sent " + payload);
        class_8710 decoded = roundTrip(codec, payload);
        ServerPlayNetworking.PlayPayloadHandler<?> handler = ServerPlayNetworking.getReceiver(id);
        if (handler == null) {
            // A server without a receiver for the channel ignores the payload.
            return;
        }
        // Unlike Fabric, which sends the payload over the connection and runs the receiver later
        // on the server thread, this stub runs the server receiver at once on the calling thread.
        deliver(handler, decoded, new ConnectionContext(connectedServer, connectedPlayer));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_8710 roundTrip(class_9139 codec, class_8710 payload) {
        class_2540 buffer = new class_2540();
        codec.encode(buffer, payload);
        class_8710 decoded = (class_8710) codec.decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.method_56479() + " was larger than expected: "
                + buffer.readableBytes() + " bytes extra after decoding");
        }
        return decoded;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(ServerPlayNetworking.PlayPayloadHandler handler, class_8710 payload, ServerPlayNetworking.Context context) {
        host.game.Events.emit("payload received by the server " + payload);
        handler.receive(payload, context);
    }

    private record ConnectionContext(MinecraftServer server, class_3222 player) implements ServerPlayNetworking.Context {
    }
}
