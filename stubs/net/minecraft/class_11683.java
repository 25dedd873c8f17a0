// Stand-in for Minecraft's ModelFeatureRenderer (intermediary class_11683); only its CrumblingOverlay type is used.
package net.minecraft;

public class class_11683 {
    // Stand-in for ModelFeatureRenderer.CrumblingOverlay (class_11792): block-breaking progress drawn over a model.
    public static class class_11792 {
    }
}
