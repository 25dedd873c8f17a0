// Stand-in for Fabric API's PayloadTypeRegistry.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Codecs of custom payload types by id, per direction. Fabric's playC2S() is typed over
 * RegistryByteBuf (class_9129); here the plain class_2540 buffer is the only buffer, which still
 * accepts the mod's class_9139<class_2540, T> codecs.
 */
public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_2540> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");

    public final String side;
    public final Map<class_8710.class_9154<?>, class_9139<? super B, ? extends class_8710>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String side) {
        this.side = side;
    }

    public static PayloadTypeRegistry<class_2540> playC2S() {
        return PLAY_C2S;
    }

    public synchronized <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (id == null || codec == null) {
            throw new NullPointerException("payload id and codec");
        }
        if (codecs.containsKey(id)) {
            throw new IllegalArgumentException("Packet type " + id + " is already registered!");
        }
        codecs.put(id, codec);
        return id;
    }

    // The codec registered for this id, or null.
    public synchronized class_9139<? super B, ? extends class_8710> get(class_8710.class_9154<?> id) {
        return codecs.get(id);
    }
}
