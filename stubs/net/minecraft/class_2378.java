// Stand-in for Minecraft's Registry (intermediary class_2378).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// A registry keyed by identifier, insertion-ordered both ways (id -> value, value -> id).
public class class_2378<T> {
    public class_5321<? extends class_2378<T>> key;
    protected final Map<class_2960, T> byId = new LinkedHashMap<>();
    protected final Map<T, class_2960> byValue = new IdentityHashMap<>();
    // Run before each lookup: loads the holder classes whose static entries fill this registry
    // (class initialisation happens once, so later calls cost nothing).
    public Runnable bootstrap;

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    // register: re-registering an id replaces the old entry (a test JVM may boot the mod twice).
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        synchronized (registry) {
            // Minecraft's registry throws on a duplicate id and, once frozen, on any new entry.
            V old = registry.byId.put(id, entry);
            if (old != null && old != entry) {
                registry.byValue.remove(old);
            }
            registry.byValue.put(entry, id);
        }
        return entry;
    }

    // getId: null when the value is not registered.
    public class_2960 method_10221(T value) {
        runBootstrap();
        return lookupId(value);
    }

    protected synchronized class_2960 lookupId(T value) {
        return value == null ? null : byValue.get(value);
    }

    // get: null when the id is not registered.
    public T method_63535(class_2960 id) {
        runBootstrap();
        return lookup(id);
    }

    protected synchronized T lookup(class_2960 id) {
        return id == null ? null : byId.get(id);
    }

    public boolean method_10250(class_2960 id) {
        runBootstrap();
        return containsId(id);
    }

    private synchronized boolean containsId(class_2960 id) {
        return byId.containsKey(id);
    }

    protected void runBootstrap() {
        Runnable hook = bootstrap;
        if (hook != null) {
            hook.run();
        }
    }

    @Override
    public String toString() {
        return "Registry[" + (key == null ? "?" : key.value) + "]";
    }
}
