// Stand-in for Minecraft's DataComponentType (intermediary class_9331).
package net.minecraft;

public class class_9331<T> {
    public class_2960 id;

    public class_9331(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
