package com.valtevel.punchy.animation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Represents a single keyframe with time and bone transform data
 */
public class KeyframeData {
    public final float time;
    public final Vector3f position;
    public final Quaternionf rotation;
    public final Vector3f scale;
    
    /**
     * Stores the given vector and quaternion references as passed; mutating them afterwards
     * changes this keyframe.
     */
    public KeyframeData(float time, Vector3f pos, Quaternionf rot, Vector3f scale) {
        this.time = time;
        this.position = pos;
        this.rotation = rot;
        this.scale = scale;
    }
}
