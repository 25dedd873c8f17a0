// Stand-in for Minecraft's HumanoidRenderState / BipedEntityRenderState (intermediary class_10034).
package net.minecraft;

public class class_10034 extends class_10017 {
    // Arm swing angle (radians) the humanoid model poses its arms with.
    public float armSwing;
}
