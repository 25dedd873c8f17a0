// Stand-in for Minecraft's CommandBuildContext / CommandRegistryAccess (intermediary class_7157).
package net.minecraft;

public interface class_7157 {
}
