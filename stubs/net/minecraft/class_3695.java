// Stand-in for Minecraft's Profiler / ProfilerFiller (intermediary class_3695).
package net.minecraft;

// Only passed along (GeckoLib's cache reload takes two); nothing is measured.
public interface class_3695 {
}
