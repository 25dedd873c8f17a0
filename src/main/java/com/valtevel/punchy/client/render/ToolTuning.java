/*
 * Keeps one live, mutable first-person transform for each ToolKind and hand, derived as that
 * hand's global profile plus a stored per-kind delta, and lets single items carry their own
 * absolute profiles. Editors change a live profile through apply, or mutate it and call
 * commitKind, which recomputes the delta against the current global. Changing a global through
 * applyGlobal or commitGlobal then re-derives every attached kind on that side. A detached kind
 * keeps its values while the global moves, until it is attached again. resolveProfile is the read
 * path: an item-specific profile wins, otherwise the kind's live profile is used. All state sits
 * in static fields and maps without locking.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.client.renderer.layer.VanillaFirstPersonItemLayer;
import com.valtevel.punchy.client.renderer.layer.VanillaFirstPersonItemLayer.ToolKind;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * First-person transform tuning per tool kind and hand, stored as deltas relative
 * to a global profile per hand, plus optional per-item profiles.
 */
public final class ToolTuning {

    private ToolTuning() {}

    /**
     * Mutable transform holding scale, offset, rotation in degrees and pivot. The cached radians
     * track rotX, rotY and rotZ only when recomputeRadians runs, so code that writes a rotation
     * field directly must call it before the profile is read.
     */
    public static final class Profile {
        public float scale;
        public float offX, offY, offZ;
        public float rotX, rotY, rotZ;
        // Item "anchor": reference point around which the item rotates and scales,
        // instead of the geometric center of the model.
        public float pivotX, pivotY, pivotZ;

        // precomputed radian values
        private float rotXRad, rotYRad, rotZRad;

        public Profile(float scale, float offX, float offY, float offZ,
                       float rotX, float rotY, float rotZ) {
            this(scale, offX, offY, offZ, rotX, rotY, rotZ, 0f, 0f, 0f);
        }

        public Profile(float scale, float offX, float offY, float offZ,
                       float rotX, float rotY, float rotZ,
                       float pivotX, float pivotY, float pivotZ) {
            this.scale = scale;
            this.offX = offX; this.offY = offY; this.offZ = offZ;
            this.rotX = rotX; this.rotY = rotY; this.rotZ = rotZ;
            this.pivotX = pivotX; this.pivotY = pivotY; this.pivotZ = pivotZ;
            // Fills the radian cache from the degree fields; for example, rotY 90 becomes about
            // 1.5708.
            recomputeRadians();
        }

        public void recomputeRadians() {
            rotXRad = (float) Math.toRadians(rotX);
            rotYRad = (float) Math.toRadians(rotY);
            rotZRad = (float) Math.toRadians(rotZ);
        }

        public float rotXRad() { return rotXRad; }
        public float rotYRad() { return rotYRad; }
        public float rotZRad() { return rotZRad; }

        /** Returns a mirrored copy (mirror across X, negates offX, pivotX and rotY/rotZ). */
        public Profile mirror() {
            // Only the fields that flip under an X mirror change sign: offX 0.2 and rotY 30 become
            // offX -0.2 and rotY -30, while scale, offY, offZ, rotX, pivotY and pivotZ carry over.
            // The result is a new instance with its own radians.
            return new Profile(scale, -offX, offY, offZ,
                    rotX, -rotY, -rotZ,
                    -pivotX, pivotY, pivotZ);
        }
    }

    /**
     * Read-only holder returned by snapshotSpecifics; either hand may be null when the entry had
     * no profile for it.
     */
    public static final class SpecificSnapshot {
        private final VanillaFirstPersonItemLayer.ToolKind kind;
        private final Profile right;
        private final Profile left;

        public SpecificSnapshot(VanillaFirstPersonItemLayer.ToolKind kind, Profile right, Profile left) {
            this.kind = kind;
            this.right = right;
            this.left = left;
        }

        public VanillaFirstPersonItemLayer.ToolKind kind() {
            return kind;
        }

        public Profile right() {
            return right;
        }

        public Profile left() {
            return left;
        }
    }

    /**
     * Field-wise difference from the global profile, scale included, so a global scale of 1 and a
     * kind scale of 1.2 give a delta of 0.2 that refreshKind adds back rather than multiplies.
     */
    private static final class TransformOverride {
        float scale;
        float offX, offY, offZ;
        float rotX, rotY, rotZ;
        float pivotX, pivotY, pivotZ;

        /**
         * Overwrites all ten fields; with this operand order, base plus the result equals target.
         */
        void set(Profile base, Profile target) {
            this.scale  = target.scale  - base.scale;
            this.offX   = target.offX   - base.offX;
            this.offY   = target.offY   - base.offY;
            this.offZ   = target.offZ   - base.offZ;
            this.rotX   = target.rotX   - base.rotX;
            this.rotY   = target.rotY   - base.rotY;
            this.rotZ   = target.rotZ   - base.rotZ;
            this.pivotX = target.pivotX - base.pivotX;
            this.pivotY = target.pivotY - base.pivotY;
            this.pivotZ = target.pivotZ - base.pivotZ;
        }
    }

    /**
     * Absolute per-item profiles, one optional per hand; unlike kind profiles, they are never
     * rebuilt from the global or from deltas.
     */
    private static final class SpecificEntry {
        ToolKind kind;
        Profile right;
        Profile left;

        SpecificEntry(ToolKind kind) {
            this.kind = kind;
        }

        Profile get(boolean leftHand) {
            Profile profile = leftHand ? left : right;
            // A missing hand is filled by mirroring the other hand and stored, so the mirror is
            // built once and later edits to the other hand no longer reach it. With both hands
            // null, null is returned.
            if (profile == null) {
                Profile opposite = leftHand ? right : left;
                if (opposite != null) {
                    profile = opposite.mirror();
                    set(leftHand, profile);
                }
            }
            return profile;
        }

        void set(boolean leftHand, Profile profile) {
            if (leftHand) {
                this.left = profile;
            } else {
                this.right = profile;
            }
        }
    }

    /**
     * Delta maps are keyed by kind, one map per hand. resetDefaults fills every kind with the
     * delta of its default profile.
     */
    private static final Map<ToolKind, TransformOverride> OVERRIDE_RIGHT = new EnumMap<>(ToolKind.class);
    private static final Map<ToolKind, TransformOverride> OVERRIDE_LEFT  = new EnumMap<>(ToolKind.class);
    /**
     * Keyed by the class_2960 that idFor returns. Entries come from applySpecific or, on demand,
     * from getSpecificProfile, and are emptied by resetDefaults and clearSpecifics.
     */
    private static final Map<class_2960, SpecificEntry> ITEM_SPECIFICS = new HashMap<>();
    /**
     * After resetAttachments every kind maps to true; isKindAttached also treats a missing key as
     * attached.
     */
    private static final EnumMap<ToolKind, Boolean> ATTACHED_RIGHT = new EnumMap<>(ToolKind.class);
    private static final EnumMap<ToolKind, Boolean> ATTACHED_LEFT = new EnumMap<>(ToolKind.class);

    /**
     * applyGlobal copies into these instances in place, so references obtained from getGlobal stay
     * current until resetDefaults replaces them.
     */
    private static Profile GLOBAL_RIGHT;
    private static Profile GLOBAL_LEFT;

    /**
     * get returns these per-kind instances live; refreshKind writes into them in place, and
     * resetDefaults swaps in new objects.
     */
    private static Profile AXE_R;
    private static Profile AXE_L;

    private static Profile PICKAXE_R;
    private static Profile PICKAXE_L;

    private static Profile HOE_R;
    private static Profile HOE_L;

    private static Profile SWORD_R;
    private static Profile SWORD_L;

    private static Profile SHOVEL_R;
    private static Profile SHOVEL_L;

    private static Profile SHIELD_R;
    private static Profile SHIELD_L;

    private static Profile BLOCK_R;
    private static Profile BLOCK_L;

    private static Profile FLOWER_PENDULUM_R;
    private static Profile FLOWER_PENDULUM_L;

    private static Profile BOW_R;
    private static Profile BOW_L;

    private static Profile ARROW_R;
    private static Profile ARROW_L;

    private static Profile CROSSBOW_R;
    private static Profile CROSSBOW_L;

    private static Profile SPYGLASS_R;
    private static Profile SPYGLASS_L;

    private static Profile FLINT_R;
    private static Profile FLINT_L;

    private static Profile FOOD_R;
    private static Profile FOOD_L;

    private static Profile SHUBBA_R;
    private static Profile SHUBBA_L;

    private static Profile MACE_R;
    private static Profile MACE_L;

    private static Profile TRIDENT_R;
    private static Profile TRIDENT_L;

    private static Profile TORCH_R;
    private static Profile TORCH_L;

    private static Profile LANTERN_R;
    private static Profile LANTERN_L;

    private static Profile REDSTONE_R;
    private static Profile REDSTONE_L;

    private static Profile CREATURE_BUCKET_R;
    private static Profile CREATURE_BUCKET_L;

    private static Profile MINECART_R;
    private static Profile MINECART_L;

    private static Profile BOAT_R;
    private static Profile BOAT_L;

    private static Profile BUTTON_PLATE_R;
    private static Profile BUTTON_PLATE_L;

    private static Profile TRAPDOOR_R;
    private static Profile TRAPDOOR_L;

    private static Profile CARPET_R;
    private static Profile CARPET_L;

    private static Profile BED_R;
    private static Profile BED_L;

    private static Profile INGREDIENT_R;
    private static Profile INGREDIENT_L;

    private static Profile FISHING_ROD_R;
    private static Profile FISHING_ROD_L;

    static {
        // Runs on class load so every profile field and map is filled before any getter is used.
        resetDefaults();
    }

    /**
     * Attachments are reset first so the final refreshAll rebuilds every kind instead of skipping
     * detached ones. The profiles must exist before deltas are taken from them.
     */
    public static void resetDefaults() {
        resetAttachments();
        GLOBAL_RIGHT = new Profile(1f, 0f, 0f, 0f, 0f, 0f, 0f);
        // Mirroring the identity profile only flips the sign of zeros, so both hands start at
        // scale 1 with zero offsets, rotations and pivots.
        GLOBAL_LEFT = GLOBAL_RIGHT.mirror();

        AXE_R = blankProfile();
        AXE_L = blankProfile();
        PICKAXE_R = blankProfile();
        PICKAXE_L = blankProfile();
        HOE_R = blankProfile();
        HOE_L = blankProfile();
        SWORD_R = blankProfile();
        SWORD_L = blankProfile();
        SHOVEL_R = blankProfile();
        SHOVEL_L = blankProfile();
        SHIELD_R = blankProfile();
        SHIELD_L = blankProfile();
        BLOCK_R = blankProfile();
        BLOCK_L = blankProfile();
        FLOWER_PENDULUM_R = blankProfile();
        FLOWER_PENDULUM_L = blankProfile();
        TORCH_R = blankProfile();
        TORCH_L = blankProfile();
        // With an identity global, the right lantern delta becomes offY -0.08 and pivotY -0.55;
        // the mirrored left profile keeps these Y values.
        LANTERN_R = new Profile(1f, 0f, -0.08f, 0f, 0f, 0f, 0f, 0f, -0.55f, 0f);
        LANTERN_L = LANTERN_R.mirror();
        REDSTONE_R = blankProfile();
        REDSTONE_L = blankProfile();
        CREATURE_BUCKET_R = blankProfile();
        CREATURE_BUCKET_L = blankProfile();
        MINECART_R = blankProfile();
        MINECART_L = blankProfile();
        BOAT_R = blankProfile();
        BOAT_L = blankProfile();
        BUTTON_PLATE_R = blankProfile();
        BUTTON_PLATE_L = blankProfile();
        TRAPDOOR_R = blankProfile();
        TRAPDOOR_L = blankProfile();
        CARPET_R = blankProfile();
        CARPET_L = blankProfile();
        BED_R = blankProfile();
        BED_L = blankProfile();
        INGREDIENT_R = blankProfile();
        INGREDIENT_L = blankProfile();
        BOW_R = blankProfile();
        BOW_L = blankProfile();
        ARROW_R = blankProfile();
        ARROW_L = blankProfile();
        CROSSBOW_R = blankProfile();
        CROSSBOW_L = blankProfile();
        SPYGLASS_R = blankProfile();
        SPYGLASS_L = blankProfile();
        FLINT_R = blankProfile();
        FLINT_L = blankProfile();
        FOOD_R = blankProfile();
        FOOD_L = blankProfile();
        SHUBBA_R = blankProfile();
        SHUBBA_L = blankProfile();
        MACE_R = blankProfile();
        MACE_L = blankProfile();
        TRIDENT_R = blankProfile();
        TRIDENT_L = blankProfile();
        FISHING_ROD_R = blankProfile();
        FISHING_ROD_L = blankProfile();

        // Deltas are derived from the profiles above, so refreshAll() rebuilds every attached
        // kind, the lantern included, as global plus its default delta.
        OVERRIDE_RIGHT.clear();
        OVERRIDE_LEFT.clear();
        // Each hand's delta is taken against that hand's own global, so the left lantern delta is
        // measured from GLOBAL_LEFT.
        for (ToolKind kind : ToolKind.values()) {
            TransformOverride right = new TransformOverride();
            right.set(GLOBAL_RIGHT, get(kind, false));
            OVERRIDE_RIGHT.put(kind, right);
            TransformOverride left = new TransformOverride();
            left.set(GLOBAL_LEFT, get(kind, true));
            OVERRIDE_LEFT.put(kind, left);
        }
        ITEM_SPECIFICS.clear();
        refreshAll();
    }

    /**
     * Only flips flags, without touching profiles or deltas; the live profiles return to global
     * plus delta only after refreshAll or markKindAttached.
     */
    public static void resetAttachments() {
        for (ToolKind kind : ToolKind.values()) {
            ATTACHED_RIGHT.put(kind, true);
            ATTACHED_LEFT.put(kind, true);
        }
    }

    private static void setAttachmentState(ToolKind kind, boolean left, boolean attached) {
        // A null kind is ignored, matching isKindAttached, which reports null as attached.
        if (kind == null) {
            return;
        }
        EnumMap<ToolKind, Boolean> map = left ? ATTACHED_LEFT : ATTACHED_RIGHT;
        map.put(kind, attached);
    }

    public static boolean isKindAttached(ToolKind kind, boolean left) {
        if (kind == null) return true;
        return (left ? ATTACHED_LEFT : ATTACHED_RIGHT).getOrDefault(kind, true);
    }

    /**
     * The kind keeps its current values, and refreshKind skips it on later global changes until it
     * is reattached.
     */
    public static void markKindDetached(ToolKind kind, boolean left) {
        setAttachmentState(kind, left, false);
    }

    public static void markKindAttached(ToolKind kind, boolean left) {
        setAttachmentState(kind, left, true);
        // Rebuilds at once from the current global plus the stored delta, so values set while
        // detached without a commitKind are replaced; committed values survive as the delta.
        refreshKind(kind, left);
    }

    private static Profile blankProfile() {
        return new Profile(1f, 0f, 0f, 0f, 0f, 0f, 0f);
    }


    /**
     * Returns the live right-hand profile for the given kind. Callers that need
     * a per-hand value should use the two-arg overload.
     */
    public static Profile get(ToolKind kind) {
        return get(kind, false);
    }

    /**
     * Returns the live instance, not a copy. Writes to an attached kind take effect at once but
     * are overwritten by the next refresh unless commitKind stores them. A null kind makes the
     * switch throw NullPointerException.
     */
    public static Profile get(ToolKind kind, boolean left) {
        return switch (kind) {
            case AXE            -> left ? AXE_L            : AXE_R;
            case PICKAXE        -> left ? PICKAXE_L        : PICKAXE_R;
            case HOE            -> left ? HOE_L            : HOE_R;
            case SWORD          -> left ? SWORD_L          : SWORD_R;
            case SHOVEL         -> left ? SHOVEL_L         : SHOVEL_R;
            case SHIELD         -> left ? SHIELD_L         : SHIELD_R;
            case BLOCK          -> left ? BLOCK_L          : BLOCK_R;
            case FLOWER_PENDULUM -> left ? FLOWER_PENDULUM_L : FLOWER_PENDULUM_R;
            case CREATURE_BUCKET -> left ? CREATURE_BUCKET_L : CREATURE_BUCKET_R;
            case MINECART       -> left ? MINECART_L       : MINECART_R;
            case BOAT           -> left ? BOAT_L           : BOAT_R;
            case BUTTON_PLATE   -> left ? BUTTON_PLATE_L   : BUTTON_PLATE_R;
            case TRAPDOOR       -> left ? TRAPDOOR_L       : TRAPDOOR_R;
            case CARPET         -> left ? CARPET_L         : CARPET_R;
            case BED            -> left ? BED_L            : BED_R;
            case TORCH          -> left ? TORCH_L          : TORCH_R;
            case LANTERN        -> left ? LANTERN_L        : LANTERN_R;
            case REDSTONE       -> left ? REDSTONE_L       : REDSTONE_R;
            case INGREDIENT     -> left ? INGREDIENT_L     : INGREDIENT_R;
            case BOW            -> left ? BOW_L            : BOW_R;
            case ARROW          -> left ? ARROW_L          : ARROW_R;
            case CROSSBOW       -> left ? CROSSBOW_L       : CROSSBOW_R;
            case SPYGLASS       -> left ? SPYGLASS_L       : SPYGLASS_R;
            case FLINT          -> left ? FLINT_L          : FLINT_R;
            case FOOD           -> left ? FOOD_L           : FOOD_R;
            case SHUBBA_DUCK    -> left ? SHUBBA_L         : SHUBBA_R;
            case MACE           -> left ? MACE_L           : MACE_R;
            case TRIDENT        -> left ? TRIDENT_L        : TRIDENT_R;
            case FISHING_ROD    -> left ? FISHING_ROD_L    : FISHING_ROD_R;
        };
    }

    public static Profile getGlobal(boolean left) {
        return left ? GLOBAL_LEFT : GLOBAL_RIGHT;
    }

    /**
     * Copies values rather than the reference, and every attached kind on that side then follows.
     * For example, setting the right global offY to 0.1 makes the right lantern offY 0.02 (0.1 +
     * -0.08).
     */
    public static void applyGlobal(boolean left, Profile p) {
        if (p == null) return;
        Profile dst = getGlobal(left);
        copyAll(p, dst);
        dst.recomputeRadians();
        refresh(left);
    }

    /**
     * Independent copy; changing it has no effect until it is passed to applyGlobal.
     */
    public static Profile snapshotGlobal(boolean left) {
        Profile base = getGlobal(left);
        return new Profile(base.scale, base.offX, base.offY, base.offZ,
            base.rotX, base.rotY, base.rotZ,
            base.pivotX, base.pivotY, base.pivotZ);
    }

    /**
     * For callers that mutated the object from getGlobal in place: refreshes its radians, then
     * propagates it to every attached kind on that side.
     */
    public static void commitGlobal(boolean left) {
        getGlobal(left).recomputeRadians();
        refresh(left);
    }


    /**
     * Applies a full profile (anchor and rotation) to the (kind, side) slot
     * and rebuilds the derived effective profile. The absolute values replace
     * whatever was there before.
     */
    public static void apply(ToolKind kind, boolean left, Profile p) {
        if (p == null) return;
        Profile dst = get(kind, left);
        copyAll(p, dst);
        dst.recomputeRadians();
        // The delta is recorded against the current global, so p's absolute values survive the
        // refresh that follows, and a later global change shifts them by the same amount.
        commitKind(kind, left);
    }

    /**
     * After modifying the live slot, persists delta relative to GLOBAL and
     * rebuilds the effective profile.
     */
    public static void commitKind(ToolKind kind, boolean left) {
        Profile base = getGlobal(left);
        Profile dst = get(kind, left);
        TransformOverride override = getOverride(kind, left);
        // The delta is the live slot minus the global. For an attached kind, refreshKind adds it
        // back, so the slot keeps its values. For a detached kind, it is stored for use once the
        // kind is reattached.
        override.set(base, dst);
        refreshKind(kind, left);
    }

    /**
     * New instance with its own radians, independent of the live slot.
     */
    public static Profile snapshot(ToolKind kind, boolean left) {
        Profile src = get(kind, left);
        return new Profile(src.scale, src.offX, src.offY, src.offZ, src.rotX, src.rotY, src.rotZ,
            src.pivotX, src.pivotY, src.pivotZ);
    }

    /**
     * Rebuilds the effective profile for the given side: effective = global + delta.
     * Useful after modifying GLOBAL directly.
     */
    private static void refresh(boolean left) {
        for (ToolKind kind : ToolKind.values()) {
            refreshKind(kind, left);
        }
    }

    public static void refreshAll() {
        refresh(false);
        refresh(true);
    }

    private static void refreshKind(ToolKind kind, boolean left) {
        Profile dst = get(kind, left);
        if (dst == null) {
            return;
        }
        // A detached kind keeps its absolute values and only has its radian cache refreshed.
        if (!isKindAttached(kind, left)) {
            dst.recomputeRadians();
            return;
        }
        Profile base = getGlobal(left);
        TransformOverride ovr = getOverride(kind, left);
        if (base == null || ovr == null) return;

        // copyAnchor first overwrites scale, offsets and pivot with the global, so the additions
        // below build global plus delta rather than adding to the old values.
        copyAnchor(base, dst);
        dst.scale += ovr.scale;
        dst.offX += ovr.offX; dst.offY += ovr.offY; dst.offZ += ovr.offZ;
        dst.pivotX += ovr.pivotX; dst.pivotY += ovr.pivotY; dst.pivotZ += ovr.pivotZ;
        dst.rotX = base.rotX + ovr.rotX;
        dst.rotY = base.rotY + ovr.rotY;
        dst.rotZ = base.rotZ + ovr.rotZ;
        dst.recomputeRadians();
    }

    private static TransformOverride getOverride(ToolKind kind, boolean left) {
        Map<ToolKind, TransformOverride> map = left ? OVERRIDE_LEFT : OVERRIDE_RIGHT;
        TransformOverride ovr = map.get(kind);
        // A missing delta is created as zero and stored, so later commits update the same object.
        if (ovr == null) {
            ovr = new TransformOverride();
            map.put(kind, ovr);
        }
        return ovr;
    }

    /**
     * Leaves rotations alone; refreshKind sets them separately.
     */
    private static void copyAnchor(Profile src, Profile dst) {
        dst.scale = src.scale;
        dst.offX = src.offX; dst.offY = src.offY; dst.offZ = src.offZ;
        dst.pivotX = src.pivotX; dst.pivotY = src.pivotY; dst.pivotZ = src.pivotZ;
    }

    /**
     * Neither copy helper touches the radian cache, so callers recompute radians afterwards.
     */
    private static void copyAll(Profile src, Profile dst) {
        copyAnchor(src, dst);
        dst.rotX = src.rotX; dst.rotY = src.rotY; dst.rotZ = src.rotZ;
    }

    private static Profile copyProfile(Profile src) {
        // The constructor computes radians, so the copy needs no recomputeRadians call.
        return new Profile(src.scale, src.offX, src.offY, src.offZ,
                src.rotX, src.rotY, src.rotZ,
                src.pivotX, src.pivotY, src.pivotZ);
    }

    private static class_2960 idFor(class_1799 stack) {
        // Returns null when stack is null or stack.method_7960() is true; otherwise, the key that
        // class_7923.field_41178.method_10221 gives for the stack's item.
        if (stack == null || stack.method_7960()) {
            return null;
        }
        return class_7923.field_41178.method_10221(stack.method_7909());
    }

    public static Profile resolveProfile(class_1799 stack, ToolKind kind, boolean left) {
        class_2960 id = idFor(stack);
        // An item-specific profile for this hand, mirrored from the other hand on first use if
        // needed, takes priority. With no entry, or neither hand set, the kind's live profile is
        // returned.
        if (id != null) {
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

    public static boolean hasSpecificProfile(class_1799 stack) {
        class_2960 id = idFor(stack);
        // True whenever an entry exists, even one applySpecific created with both hands null.
        return id != null && ITEM_SPECIFICS.containsKey(id);
    }

    public static Profile getSpecificProfile(class_2960 id, ToolKind kind, boolean left) {
        if (id == null) return null;
        // Creates the entry on demand, so a call alone makes hasSpecificProfile true for this id.
        // An existing entry keeps its kind; the argument only fills a null kind.
        SpecificEntry entry = ITEM_SPECIFICS.computeIfAbsent(id, key -> new SpecificEntry(kind));
        if (entry.kind == null) {
            entry.kind = kind;
        }
        Profile profile = entry.get(left);
        // With neither hand to mirror, the hand is seeded from a copy of the kind's current live
        // profile; from then on the item no longer follows global or delta changes.
        if (profile == null) {
            profile = copyProfile(snapshot(kind, left));
            entry.set(left, profile);
        }
        return profile;
    }

    public static Map<class_2960, SpecificSnapshot> snapshotSpecifics() {
        Map<class_2960, SpecificSnapshot> copy = new HashMap<>();
        // Profiles are copied, so the snapshot stays fixed while entries are edited. A hand filled
        // by mirroring appears only if that mirror was already built.
        ITEM_SPECIFICS.forEach((id, entry) -> copy.put(id, new SpecificSnapshot(
            entry.kind,
            entry.right != null ? copyProfile(entry.right) : null,
            entry.left != null ? copyProfile(entry.left) : null
        )));
        return copy;
    }

    public static void applySpecific(class_2960 id, ToolKind kind, Profile right, Profile left) {
        // A null id or kind leaves everything unchanged. Otherwise, any entry for id is replaced
        // whole, with copies so the caller's objects are not shared. A null hand is later mirrored
        // from the other hand or falls back to the kind.
        if (id == null || kind == null) return;
        SpecificEntry entry = new SpecificEntry(kind);
        entry.right = right != null ? copyProfile(right) : null;
        entry.left = left != null ? copyProfile(left) : null;
        ITEM_SPECIFICS.put(id, entry);
    }

    public static void clearSpecifics() {
        // Kind profiles, globals and deltas stay as they are.
        ITEM_SPECIFICS.clear();
    }
}
