// Stand-in for Minecraft's SimpleParticleType / DefaultParticleType (intermediary class_2400).
package net.minecraft;

// A particle type with no parameters is its own particle effect.
public class class_2400 extends class_2396<class_2400> implements class_2394 {
    public class_2400(String id) {
        super(id);
    }

    @Override
    public class_2400 method_10295() {
        return this;
    }
}
