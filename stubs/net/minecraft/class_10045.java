// Stand-in for Minecraft's MinecartRenderState (intermediary class_10045).
package net.minecraft;

public class class_10045 extends class_10017 {
}
