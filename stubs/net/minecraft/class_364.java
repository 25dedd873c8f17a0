// Stand-in for Minecraft's Element / GuiEventListener (intermediary class_364).
package net.minecraft;

public interface class_364 {
}
