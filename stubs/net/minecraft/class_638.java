// Stand-in for Minecraft's ClientLevel / ClientWorld (intermediary class_638).
package net.minecraft;

public class class_638 extends class_1937 {
    // A client world; with shareWith, a view on that world's blocks, entities and time.
    public class_638(class_1937 shareWith) {
        super(true, shareWith);
    }

    // addBlockBreakParticles (mixin target)
    @Override
    public void method_31595(class_2338 pos, class_2680 state) {
        super.method_31595(pos, state);
    }

    // addBlockBreakingParticles(pos, side): the small bits that fly while a block is being mined (mixin target)
    public void method_74254(class_2338 pos, class_2350 direction) {
        event("mining particles at " + pos + " side " + direction);
    }
}
