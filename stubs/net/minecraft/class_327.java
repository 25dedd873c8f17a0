// Stand-in for Minecraft's TextRenderer / Font (intermediary class_327).
package net.minecraft;

public class class_327 {
    public class_327() {
    }
}
