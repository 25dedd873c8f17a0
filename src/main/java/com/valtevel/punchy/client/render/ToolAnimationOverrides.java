package com.valtevel.punchy.client.render;

import net.minecraft.class_1268;

/**
 * Per-hand render rotation offsets.
 *
 * <p>I store <b>rotation only</b>, in <b>radians</b> (converted once at write time).
 */
public final class ToolAnimationOverrides {

    /**
     * A stored rotation-offset slot (rotation only). Values are stored in <b>radians</b>; the write
     * side converts once via {@link #setDegrees} / {@link #addDegrees}. The read side is
     * {@link #rotXRad}/{@link #rotYRad}/{@link #rotZRad}; the reset side is {@link #isZero} /
     * {@link #clear}.
     */
    public static final class RotationOffset {
        private float rotXRad;
        private float rotYRad;
        private float rotZRad;

        private RotationOffset() {
        }

        private void setDegrees(float rotXDeg, float rotYDeg, float rotZDeg) {
            // Converting once on write lets readers use radians with no conversion each frame.
            this.rotXRad = (float) Math.toRadians(rotXDeg);
            this.rotYRad = (float) Math.toRadians(rotYDeg);
            this.rotZRad = (float) Math.toRadians(rotZDeg);
        }

        private void addDegrees(float rotXDeg, float rotYDeg, float rotZDeg) {
            // Adds in radians, so the total is the sum of all degree inputs since the last set or
            // clear.
            this.rotXRad += (float) Math.toRadians(rotXDeg);
            this.rotYRad += (float) Math.toRadians(rotYDeg);
            this.rotZRad += (float) Math.toRadians(rotZDeg);
        }

        /** X component in radians. */
        public float rotXRad() {
            return rotXRad;
        }

        /** Y component in radians. */
        public float rotYRad() {
            return rotYRad;
        }

        /** Z component in radians. */
        public float rotZRad() {
            return rotZRad;
        }

        private boolean isZero() {
            // Exact float compare: an offset that sums back close to zero but not exactly still
            // counts as an override.
            return rotXRad == 0.0f && rotYRad == 0.0f && rotZRad == 0.0f;
        }

        private void clear() {
            rotXRad = 0.0f;
            rotYRad = 0.0f;
            rotZRad = 0.0f;
        }
    }

    private static final RotationOffset MAIN = new RotationOffset();
    private static final RotationOffset OFF = new RotationOffset();

    private ToolAnimationOverrides() {
    }

    /**
     * Resolve the {@link RotationOffset} slot for the given hand; anything other than the
     * off-hand maps to the main-hand slot.
     */
    public static RotationOffset rotationOffset(class_1268 hand) {
        // Null and the main hand both resolve to the MAIN slot.
        return hand == class_1268.field_5810 ? OFF : MAIN;
    }

    /** Replace the offset. {@code hand == null} targets the main-hand slot. */
    public static void setRotationOffset(class_1268 hand,
            float rotXDeg, float rotYDeg, float rotZDeg) {
        rotationOffset(hand).setDegrees(rotXDeg, rotYDeg, rotZDeg);
    }

    /** Accumulate into the offset (additive). {@code hand == null} targets main-hand. */
    public static void addRotationOffset(class_1268 hand,
            float rotXDeg, float rotYDeg, float rotZDeg) {
        rotationOffset(hand).addDegrees(rotXDeg, rotYDeg, rotZDeg);
    }

    /** Clear the rotation-offset slot for a hand. {@code hand == null} clears main-hand. */
    public static void clear(class_1268 hand) {
        rotationOffset(hand).clear();
    }

    /** Drops every stored slot. */
    public static void clearAll() {
        // Both slots are shared statics, so this clears offsets for every caller.
        MAIN.clear();
        OFF.clear();
    }

    /**
     * {@code true} when the hand's slot holds a non-zero offset.
     */
    public static boolean hasOverride(class_1268 hand) {
        return !rotationOffset(hand).isZero();
    }
}
