// Stand-in for Minecraft's StateHolder (intermediary class_2688).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// An owner plus property values. States of one owner share a cache, so each combination of values
// is one instance and states compare by identity as in the game.
public abstract class class_2688<O, S> {
    public O owner;
    public Map<class_2769<?>, Comparable<?>> properties;
    protected Map<Map<class_2769<?>, Comparable<?>>, S> siblings;

    @SuppressWarnings("unchecked")
    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> properties, Map<Map<class_2769<?>, Comparable<?>>, S> siblings) {
        this.owner = owner;
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
        this.siblings = siblings != null ? siblings : new ConcurrentHashMap<>();
        this.siblings.putIfAbsent(this.properties, (S) this);
    }

    protected abstract S createSibling(Map<class_2769<?>, Comparable<?>> properties);

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = properties.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.type.cast(value);
    }

    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        if (!properties.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.values.contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(properties);
        changed.put(property, value);
        Map<class_2769<?>, Comparable<?>> key = Collections.unmodifiableMap(changed);
        S existing = siblings.get(key);
        // States are built lazily here, the first time a combination is requested. Minecraft
        // builds every combination when the block's state definition is created.
        return existing != null ? existing : createSibling(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        if (!properties.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<class_2769<?>, Comparable<?>> e : properties.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                Comparable<?> v = e.getValue();
                // Enum values print by their Java constant name here, while Minecraft prints each
                // value's serialized name.
                sb.append(e.getKey().name).append('=').append(v instanceof Enum<?> en ? en.name() : v);
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
