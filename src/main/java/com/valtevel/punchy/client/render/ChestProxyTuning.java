/*
 * Holds one mutable set of offset, rotation and scale values per Kind in a static EnumMap, filled
 * at class load. Callers read a Kind's live Profile with get, replace it with apply, and restore
 * the built-in values with reset. All three work on the one shared map.
 */
package com.valtevel.punchy.client.render;

import java.util.EnumMap;

public final class ChestProxyTuning {

    public enum Kind { BOAT, RAFT, MINECART }

    /** Parâmetros mutáveis pra cada tipo. */
    public static final class Profile {
        public float offX, offY, offZ;     // translação local
        public float rotX, rotY, rotZ;     // rotação local
        public float scale;                // escala uniforme

        public Profile(float offX, float offY, float offZ,
                       float rotX, float rotY, float rotZ,
                       float scale) {
            this.offX = offX; this.offY = offY; this.offZ = offZ;
            this.rotX = rotX; this.rotY = rotY; this.rotZ = rotZ;
            this.scale = scale;
        }
    }

    // Valores iniciais
    private static final EnumMap<Kind, Profile> PROFILES = new EnumMap<>(Kind.class);
    static {
        PROFILES.put(Kind.BOAT,    new Profile(0f,  0.12f, -0.08f,   0f, 0f, 0f, 0.75f));
        PROFILES.put(Kind.RAFT,    new Profile(0f,  0.12f, -0.08f,   0f, 0f, 0f, 0.75f));
        PROFILES.put(Kind.MINECART,new Profile(0f,  0.00f,  0.00f,   0f, 0f, 0f, 0.75f));
    }

    private ChestProxyTuning() {}

    /**
     * Returns the stored instance itself, so writing to its public fields changes what every later
     * get for that Kind sees. Each Kind always has an entry, because the static block fills all
     * three and neither apply nor reset ever stores null.
     */
    public static Profile get(Kind k) { return PROFILES.get(k); }

    /** Atualiza em runtime. */
    public static void apply(Kind k, Profile p) {
        if (k == null || p == null) return;
        // Stores p by reference, so later edits the caller makes to that object keep taking
        // effect.
        PROFILES.put(k, p);
    }

    /** Restaura um tipo aos defaults. */
    public static void reset(Kind k) {
        if (k == null) return;
        // Builds a fresh Profile instead of reusing one, so edits made to the old object through
        // get no longer reach the map; the values repeat those in the static block.
        Profile def = switch (k) {
            case BOAT    -> new Profile(0f,  0.12f, -0.08f,   0f, 0f, 0f, 0.75f);
            case RAFT    -> new Profile(0f,  0.12f, -0.08f,   0f, 0f, 0f, 0.75f);
            case MINECART-> new Profile(0f,  0.00f,  0.00f,   0f, 0f, 0f, 0.75f);
        };
        PROFILES.put(k, def);
    }

}
