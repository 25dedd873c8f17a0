// Stand-in for Minecraft's ResourceKey (intermediary class_5321).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_5321<T> {
    private static final Map<String, class_5321<?>> INTERNED = new ConcurrentHashMap<>();

    // The registry this key belongs to ("minecraft:root" for registry keys) and the entry's id.
    public class_2960 registry;
    public class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private static <T> class_5321<T> intern(class_2960 registry, class_2960 value) {
        return (class_5321<T>) INTERNED.computeIfAbsent(registry + "/" + value, k -> new class_5321<>(registry, value));
    }

    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registryKey, class_2960 id) {
        return intern(registryKey.value, id);
    }

    // ofRegistry: the key naming a registry itself.
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 registryId) {
        return intern(class_2960.method_60655("minecraft", "root"), registryId);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
