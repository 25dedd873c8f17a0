// Stand-in for Minecraft's TagKey (intermediary class_6862).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

// A tag key that also carries its members (the stand-in has no data packs); the host may add members.
public class class_6862<T> {
    public class_5321<? extends class_2378<T>> registry;
    public class_2960 id;
    public final Set<T> members = Collections.synchronizedSet(new LinkedHashSet<>());

    public class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        this.registry = registry;
        this.id = id;
    }

    public boolean contains(T value) {
        return value != null && members.contains(value);
    }

    @Override
    public String toString() {
        return "TagKey[" + (registry == null ? "?" : registry.value) + " / " + id + "]";
    }
}
