/*
 * Holds one mutable transform profile (scale, offset, rotation) for each side, and restoring
 * defaults keeps the left side as a mirror of the right. getGlobal hands out the live profile, so
 * edits through it or through applyGlobal change what every later reader sees, while
 * snapshotGlobal returns a detached copy. The sides are updated independently: applyGlobal on one
 * side does not re-mirror the other.
 */
package com.valtevel.punchy.client.renderer.layer;

public final class ArmMeshTuning {

    public static final class Profile {
        public float scale;
        public float offX, offY, offZ;
        public float rotX, rotY, rotZ;

        public Profile(float scale, float offX, float offY, float offZ,
                       float rotX, float rotY, float rotZ) {
            this.scale = scale;
            this.offX = offX; this.offY = offY; this.offZ = offZ;
            this.rotX = rotX; this.rotY = rotY; this.rotZ = rotZ;
        }

        public Profile copy() {
            return new Profile(scale, offX, offY, offZ, rotX, rotY, rotZ);
        }

        /**
         * Mirroring negates offX, rotY and rotZ and keeps the rest; for example offX 0.2 and rotY
         * 30 become -0.2 and -30.
         */
        public Profile mirror() {
            return new Profile(scale, -offX, offY, offZ, rotX, -rotY, -rotZ);
        }
    }

    private ArmMeshTuning() {}

    private static final Profile DEFAULT = new Profile(1f, 0f,0f,0f, 0f,0f,0f);

    private static final Profile RIGHT_PROFILE = DEFAULT.copy();

    private static final Profile LEFT_PROFILE  = RIGHT_PROFILE.mirror();

    public static void resetDefaults() {
        RIGHT_PROFILE.scale = DEFAULT.scale;
        RIGHT_PROFILE.offX = DEFAULT.offX;
        RIGHT_PROFILE.offY = DEFAULT.offY;
        RIGHT_PROFILE.offZ = DEFAULT.offZ;
        RIGHT_PROFILE.rotX = DEFAULT.rotX;
        RIGHT_PROFILE.rotY = DEFAULT.rotY;
        RIGHT_PROFILE.rotZ = DEFAULT.rotZ;
        // The left side is rebuilt from the freshly reset right side rather than from DEFAULT, so
        // it stays the mirror of whatever right now holds.
        LEFT_PROFILE.scale = RIGHT_PROFILE.scale;
        LEFT_PROFILE.offX  = -RIGHT_PROFILE.offX;
        LEFT_PROFILE.offY  = RIGHT_PROFILE.offY;
        LEFT_PROFILE.offZ  = RIGHT_PROFILE.offZ;
        LEFT_PROFILE.rotX  = RIGHT_PROFILE.rotX;
        LEFT_PROFILE.rotY  = -RIGHT_PROFILE.rotY;
        LEFT_PROFILE.rotZ  = -RIGHT_PROFILE.rotZ;
    }

    public static Profile getGlobal(boolean left) {
        return left ? LEFT_PROFILE : RIGHT_PROFILE;
    }

    public static void applyGlobal(boolean left, Profile profile) {
        if (profile == null) return;
        Profile target = getGlobal(left);
        target.scale = profile.scale;
        target.offX = profile.offX;
        target.offY = profile.offY;
        target.offZ = profile.offZ;
        target.rotX = profile.rotX;
        target.rotY = profile.rotY;
        target.rotZ = profile.rotZ;
    }

    public static Profile snapshotGlobal(boolean left) {
        Profile src = getGlobal(left);
        return new Profile(src.scale, src.offX, src.offY, src.offZ, src.rotX, src.rotY, src.rotZ);
    }

    public static void resetGlobal(boolean left) {

        // Copies DEFAULT unmirrored for either side; since DEFAULT's offsets and rotations are
        // zero, this matches its mirror.
        applyGlobal(left, DEFAULT);
    }
}
