// Stand-in for Minecraft's WalkAnimationState / LimbAnimator (intermediary class_8080).
package net.minecraft;

public class class_8080 {
    public float speed;

    // getSpeed
    public float method_48566() {
        return speed;
    }
}
