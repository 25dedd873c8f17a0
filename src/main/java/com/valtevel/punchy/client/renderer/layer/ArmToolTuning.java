/*
 * Keeps arm transform profiles per side at three levels: a global profile, one profile per
 * ToolKind, and optional per-item profiles keyed by class_2960 id. An attached ToolKind mirrors
 * the global exactly. A detached kind stores its offset from the global as a TransformOverride
 * delta, so when the global changes through applyGlobal or commitGlobal, its profile is rebuilt as
 * global plus delta. For a stack, resolveProfile picks the item-specific profile for that side if
 * one exists, otherwise the kind profile.
 */
package com.valtevel.punchy.client.renderer.layer;

import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

public final class ArmToolTuning {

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

        public Profile mirror() {
            return new Profile(scale, -offX, offY, offZ, rotX, -rotY, -rotZ);
        }

        public void copyFrom(Profile other) {
            this.scale = other.scale;
            this.offX = other.offX; this.offY = other.offY; this.offZ = other.offZ;
            this.rotX = other.rotX; this.rotY = other.rotY; this.rotZ = other.rotZ;
        }
    }

    /**
     * Per-item record in which either side may be null, making resolveProfile fall back to the
     * kind profile for that side; kind is stored but never used in lookups.
     */
    public static final class SpecificEntry {
        PlayerArmModelLayer.ToolKind kind;
        Profile right;
        Profile left;
        SpecificEntry(PlayerArmModelLayer.ToolKind kind) { this.kind = kind; }
        Profile get(boolean leftHand) { return leftHand ? left : right; }
        void set(boolean leftHand, Profile profile) {
            if (leftHand) {
                left = profile;
            } else {
                right = profile;
            }
        }
        public PlayerArmModelLayer.ToolKind kind() { return kind; }
        public Profile right() { return right; }
        public Profile left()  { return left; }
    }

    /**
     * Read-only holder produced by snapshotSpecifics; its fields are final, but the Profile copies
     * inside remain mutable.
     */
    public static final class SpecificSnapshot {
        private final PlayerArmModelLayer.ToolKind kind;
        private final Profile right;
        private final Profile left;

        public SpecificSnapshot(PlayerArmModelLayer.ToolKind kind, Profile right, Profile left) {
            this.kind = kind;
            this.right = right;
            this.left = left;
        }

        public PlayerArmModelLayer.ToolKind kind() { return kind; }
        public Profile right() { return right; }
        public Profile left() { return left; }
    }

    private ArmToolTuning() {}

    private static Profile RIGHT_GLOBAL;
    private static Profile LEFT_GLOBAL;

    /**
     * Stores target minus base for each field. For example, base offX 0.1 and kind offX 0.3 record
     * 0.2, which refreshKind later adds back onto the global.
     */
    private static final class TransformOverride {
        float scale, offX, offY, offZ, rotX, rotY, rotZ;

        void set(Profile base, Profile target) {
            scale = target.scale - base.scale;
            offX  = target.offX  - base.offX;
            offY  = target.offY  - base.offY;
            offZ  = target.offZ  - base.offZ;
            rotX  = target.rotX  - base.rotX;
            rotY  = target.rotY  - base.rotY;
            rotZ  = target.rotZ  - base.rotZ;
        }
    }

    private static final java.util.EnumMap<PlayerArmModelLayer.ToolKind, Profile> PROFILES_RIGHT = new java.util.EnumMap<>(PlayerArmModelLayer.ToolKind.class);
    private static final java.util.EnumMap<PlayerArmModelLayer.ToolKind, Profile> PROFILES_LEFT  = new java.util.EnumMap<>(PlayerArmModelLayer.ToolKind.class);

    private static final java.util.EnumMap<PlayerArmModelLayer.ToolKind, TransformOverride> OVERRIDES_RIGHT = new java.util.EnumMap<>(PlayerArmModelLayer.ToolKind.class);
    private static final java.util.EnumMap<PlayerArmModelLayer.ToolKind, TransformOverride> OVERRIDES_LEFT  = new java.util.EnumMap<>(PlayerArmModelLayer.ToolKind.class);

    private static final java.util.Map<class_2960, SpecificEntry> ITEM_SPECIFICS = new java.util.HashMap<>();

    private static final java.util.EnumMap<PlayerArmModelLayer.ToolKind, Boolean> ATTACHED_RIGHT = new java.util.EnumMap<>(PlayerArmModelLayer.ToolKind.class);
    private static final java.util.EnumMap<PlayerArmModelLayer.ToolKind, Boolean> ATTACHED_LEFT  = new java.util.EnumMap<>(PlayerArmModelLayer.ToolKind.class);

    static {
        // Static initializers run in text order, so the maps above already exist here; moving this
        // block above them would call resetDefaults on null maps.
        resetDefaults();
    }
    public static void resetDefaults() {
        // New global objects are created here, so references obtained earlier from getGlobal or
        // get stop being the live ones after a reset.
        RIGHT_GLOBAL = new Profile(1f, 0f,0f,0f, 0f,0f,0f);
        LEFT_GLOBAL = RIGHT_GLOBAL.mirror();

        PROFILES_RIGHT.clear();
        PROFILES_LEFT.clear();
        OVERRIDES_RIGHT.clear();
        OVERRIDES_LEFT.clear();
        ATTACHED_RIGHT.clear();
        ATTACHED_LEFT.clear();
        // Every ToolKind gets its own copy of the global, a zero delta and attached TRUE, so a
        // lookup by a non-null kind finds an entry after a reset.
        for (PlayerArmModelLayer.ToolKind kind : PlayerArmModelLayer.ToolKind.values()) {
            PROFILES_RIGHT.put(kind, copyProfile(RIGHT_GLOBAL));
            PROFILES_LEFT.put(kind, copyProfile(LEFT_GLOBAL));
            OVERRIDES_RIGHT.put(kind, new TransformOverride());
            OVERRIDES_LEFT.put(kind, new TransformOverride());
            ATTACHED_RIGHT.put(kind, Boolean.TRUE);
            ATTACHED_LEFT.put(kind, Boolean.TRUE);
        }
        ITEM_SPECIFICS.clear();
    }

    public static boolean isKindAttached(PlayerArmModelLayer.ToolKind kind, boolean left) {
        // A null kind, or one absent from the map, counts as attached.
        if (kind == null) return true;
        return (left ? ATTACHED_LEFT : ATTACHED_RIGHT).getOrDefault(kind, Boolean.TRUE);
    }

    public static void markKindDetached(PlayerArmModelLayer.ToolKind kind, boolean left) {
        // Only flips the flag: the kind keeps its current values, and its delta stays whatever the
        // last commitKind recorded (zero after a reset), which the next global refresh adds on.
        if (kind == null) return;
        (left ? ATTACHED_LEFT : ATTACHED_RIGHT).put(kind, Boolean.FALSE);
    }

    public static void markKindAttached(PlayerArmModelLayer.ToolKind kind, boolean left) {
        if (kind == null) return;
        (left ? ATTACHED_LEFT : ATTACHED_RIGHT).put(kind, Boolean.TRUE);
        // Re-attaching immediately overwrites the kind profile with a copy of the global; the
        // stored delta is left in place.
        refreshKind(kind, left);
    }

    public static Profile get(PlayerArmModelLayer.ToolKind kind, boolean left) {
        if (kind == null) return getGlobal(left);
        return left ? PROFILES_LEFT.get(kind) : PROFILES_RIGHT.get(kind);
    }

    public static Profile getGlobal(boolean left) {
        return left ? LEFT_GLOBAL : RIGHT_GLOBAL;
    }

    public static void apply(PlayerArmModelLayer.ToolKind kind, boolean left, Profile p) {
        if (p == null) return;
        if (kind == null) {
            applyGlobal(left, p);
            return;
        }
        // Copies into the kind profile and records its difference from the global, even while the
        // kind is attached; in that case the next refresh replaces it with the global again.
        Profile dst = get(kind, left);
        if (dst != null) {
            dst.copyFrom(p);
            commitKind(kind, left);
        }
    }

    public static void applyGlobal(boolean left, Profile p) {
        if (p == null) return;
        getGlobal(left).copyFrom(p);
        // Pushes the new global to every kind on this side: attached kinds become copies of it,
        // and detached kinds become global plus their delta.
        refresh(left);
    }

    public static void commitGlobal(boolean left) {
        // Only reruns the refresh, for callers that edited the object from getGlobal in place.
        refresh(left);
    }

    public static Profile snapshot(PlayerArmModelLayer.ToolKind kind, boolean left) {
        Profile s = get(kind, left);
        return copyProfile(s);
    }

    public static Profile snapshotGlobal(boolean left) {
        return snapshot(null, left);
    }

    private static Profile copyProfile(Profile src) {
        return new Profile(src.scale, src.offX, src.offY, src.offZ, src.rotX, src.rotY, src.rotZ);
    }

    public static void commitKind(PlayerArmModelLayer.ToolKind kind, boolean left) {
        Profile base = getGlobal(left);
        Profile dst = get(kind, left);
        TransformOverride override = getOverride(kind, left);
        // Edits made in place to the kind profile need this call; otherwise the next refresh of a
        // detached kind rebuilds it from the old delta and discards them.
        override.set(base, dst);
    }

    private static TransformOverride getOverride(PlayerArmModelLayer.ToolKind kind, boolean left) {
        return left ? OVERRIDES_LEFT.get(kind) : OVERRIDES_RIGHT.get(kind);
    }

    private static void refresh(boolean left) {
        for (PlayerArmModelLayer.ToolKind kind : PlayerArmModelLayer.ToolKind.values()) {
            refreshKind(kind, left);
        }
    }

    private static void refreshKind(PlayerArmModelLayer.ToolKind kind, boolean left) {
        Profile dst = get(kind, left);
        Profile base = getGlobal(left);
        if (dst == null || base == null) return;
        // Attached kinds track the global exactly; detached kinds get global plus delta, so global
        // rotY 10 with delta -4 gives 6.
        if (isKindAttached(kind, left)) {
            dst.copyFrom(base);
            return;
        }
        TransformOverride override = getOverride(kind, left);
        if (override == null) return;
        dst.scale = base.scale + override.scale;
        dst.offX  = base.offX  + override.offX;
        dst.offY  = base.offY  + override.offY;
        dst.offZ  = base.offZ  + override.offZ;
        dst.rotX  = base.rotX  + override.rotX;
        dst.rotY  = base.rotY  + override.rotY;
        dst.rotZ  = base.rotZ  + override.rotZ;
    }

    private static class_2960 idFor(class_1799 stack) {
        // Null or empty (method_7960) stacks yield no id, so resolveProfile goes straight to the
        // kind profile.
        if (stack == null || stack.method_7960()) return null;
        return net.minecraft.class_7923.field_41178.method_10221(stack.method_7909());
    }

    public static Profile resolveProfile(class_1799 stack, PlayerArmModelLayer.ToolKind kind, boolean left) {
        class_2960 id = idFor(stack);
        if (id != null) {
            // A side left null in the entry falls through to the kind profile below, which for a
            // null kind is the global.
            SpecificEntry entry = ITEM_SPECIFICS.get(id);
            if (entry != null) {
                Profile profile = entry.get(left);
                if (profile != null) {
                    return profile;
                }
            }
        }
        return get(kind, left);
    }

    public static void applySpecific(class_2960 id, PlayerArmModelLayer.ToolKind kind, Profile right, Profile left) {
        if (id == null || kind == null) return;
        // Replaces any existing entry whole, so passing null for a side drops an earlier profile
        // for that side; profiles are stored as copies of the arguments.
        SpecificEntry entry = new SpecificEntry(kind);
        entry.right = right != null ? copyProfile(right) : null;
        entry.left = left != null ? copyProfile(left) : null;
        ITEM_SPECIFICS.put(id, entry);
    }

    public static Profile getSpecificProfile(class_2960 id, PlayerArmModelLayer.ToolKind kind, boolean left) {
        if (id == null) return null;
        // Even a lookup creates the entry, and the first access for a side seeds it with a copy of
        // the kind's current profile. From then on, resolveProfile returns this stored object for
        // the item, and it no longer follows later kind or global changes.
        SpecificEntry entry = ITEM_SPECIFICS.computeIfAbsent(id, key -> new SpecificEntry(kind));
        if (entry.kind == null) {
            entry.kind = kind;
        }
        Profile profile = entry.get(left);
        if (profile == null) {
            profile = copyProfile(snapshot(kind, left));
            entry.set(left, profile);
        }
        return profile;
    }

    public static Map<class_2960, SpecificSnapshot> snapshotSpecifics() {
        Map<class_2960, SpecificSnapshot> copy = new java.util.HashMap<>();
        // Copies every profile so the returned map can be kept or edited without touching the live
        // entries.
        ITEM_SPECIFICS.forEach((id, entry) -> copy.put(id,
            new SpecificSnapshot(
                entry.kind,
                entry.right != null ? copyProfile(entry.right) : null,
                entry.left != null ? copyProfile(entry.left) : null
            )));
        return copy;
    }

    public static void clearSpecifics() {
        ITEM_SPECIFICS.clear();
    }
}
