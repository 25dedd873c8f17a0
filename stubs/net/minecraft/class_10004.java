// Stand-in for Minecraft's BoatRenderState (intermediary class_10004).
package net.minecraft;

public class class_10004 extends class_10017 {
    public float field_53274;
}
