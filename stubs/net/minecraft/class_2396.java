// Stand-in for Minecraft's ParticleType (intermediary class_2396).
package net.minecraft;

public class class_2396<T extends class_2394> {
    // Stand-in only: the registry id, kept on the type so particles can be printed.
    public final String id;

    public class_2396(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
