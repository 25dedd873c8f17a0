// Stand-in for Minecraft's LightLayer / LightType (intermediary class_1944).
package net.minecraft;

public enum class_1944 {
    field_9284, // SKY
    field_9282  // BLOCK
}
