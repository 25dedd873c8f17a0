// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922).
package net.minecraft;

// A registry that answers unknown ids with its default entry and unknown values with the default id.
public class class_7922<T> extends class_2378<T> {
    public class_2960 defaultId;

    public class_7922(class_2960 defaultId, class_5321<? extends class_2378<T>> key) {
        super(key);
        this.defaultId = defaultId;
    }

    @Override
    protected synchronized class_2960 lookupId(T value) {
        class_2960 id = super.lookupId(value);
        return id != null ? id : defaultId;
    }

    @Override
    protected synchronized T lookup(class_2960 id) {
        T value = super.lookup(id);
        return value != null ? value : byId.get(defaultId);
    }
}
