// Stand-in for Minecraft's DeltaTracker / RenderTickCounter (intermediary class_9779).
package net.minecraft;

@FunctionalInterface
public interface class_9779 {
    // getTickDelta(ignoreFreeze): progress into the current tick, 0..1
    float method_60637(boolean ignoreFreeze);
}
