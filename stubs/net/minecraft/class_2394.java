// Stand-in for Minecraft's ParticleEffect / ParticleOptions (intermediary class_2394).
package net.minecraft;

public interface class_2394 {
    // getType
    class_2396<?> method_10295();
}
