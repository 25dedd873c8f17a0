// Stand-in for Minecraft's ItemStackParticleEffect / ItemParticleOption (intermediary class_2392).
package net.minecraft;

public class class_2392 implements class_2394 {
    public final class_2396<class_2392> type;
    public final class_1799 stack;

    public class_2392(class_2396<class_2392> type, class_1799 stack) {
        this.type = type;
        // An empty stack is accepted here, while Minecraft throws for an empty stack.
        this.stack = stack;
    }

    @Override
    public class_2396<class_2392> method_10295() {
        return type;
    }

    @Override
    public String toString() {
        return type + " " + stack;
    }
}
