/*
 * Getter and setter for an int light value on a render state.
 */
package com.valtevel.punchy.client.render;

public interface MinecartLightState {
    void punchy$setLight(int light);
    int punchy$getLight();
}
