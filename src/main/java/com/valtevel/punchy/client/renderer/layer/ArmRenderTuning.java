/*
 * Exposes one arm transform (scale, offsets, rotations) as public mutable static fields seeded
 * from the matching DEFAULT_ constants. Any code can adjust them at runtime, and resetDefaults
 * puts all seven back.
 */
package com.valtevel.punchy.client.renderer.layer;

public final class ArmRenderTuning {
    private ArmRenderTuning() {}

    public static final float DEFAULT_ARM_SCALE = 1.15f;

    public static final float DEFAULT_OFF_X = -0.72f;
    public static final float DEFAULT_OFF_Y = 0.60f;
    public static final float DEFAULT_OFF_Z = 0.06f;

    public static final float DEFAULT_ROT_X = 1.5f;
    public static final float DEFAULT_ROT_Y = 181f;
    public static final float DEFAULT_ROT_Z = 84f;

    /**
     * These are plain mutable statics: a write is seen by the next reader with no validation or
     * change notification.
     */
    public static float ARM_SCALE = DEFAULT_ARM_SCALE;

    public static float OFF_X     = DEFAULT_OFF_X;
    public static float OFF_Y     = DEFAULT_OFF_Y;
    public static float OFF_Z     = DEFAULT_OFF_Z;

    public static float ROT_X = DEFAULT_ROT_X;
    public static float ROT_Y = DEFAULT_ROT_Y;
    public static float ROT_Z = DEFAULT_ROT_Z;

    // ===== Runtime Mutação =====
    public static void resetDefaults() {
        // Each field gets the constant with the same suffix; for example OFF_X returns to -0.72.
        ARM_SCALE     = DEFAULT_ARM_SCALE;
        OFF_X         = DEFAULT_OFF_X;
        OFF_Y         = DEFAULT_OFF_Y;
        OFF_Z         = DEFAULT_OFF_Z;
        ROT_X         = DEFAULT_ROT_X;
        ROT_Y         = DEFAULT_ROT_Y;
        ROT_Z         = DEFAULT_ROT_Z;
    }
}
