/*
 * Plays a looping rowing animation on the client player's hands while the player rides a boat,
 * driven by tick() once per game tick. Each tick it samples movement input, preferring reflection
 * on the player's input object and falling back to key bindings, then turns it into a row mode and
 * a set of hands. It starts, restarts or stops one looping clip per hand through
 * BoneAnimationController. Per-hand tick schedules restart each clip when it ends and hold back a
 * newly added hand until the next loop boundary of the hands already rowing. While rowing, both
 * arms are forced visible and held items hidden; the previous override values are saved first and
 * put back on teardown.
 */
package com.valtevel.punchy.client.logic.rowing;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.valtevel.punchy.item.AnimatedTool;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.class_10255;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Manages animation states for rowing in boats.
 */
public class RowingStateMachine {

    /**
     * Single shared instance returned by get(); all rowing state lives in its instance fields.
     */
    private static final RowingStateMachine INSTANCE = new RowingStateMachine();

    private static final String ROWING_CONTROLLER = "Rowing";

    private static final String ROWING_CLIP = "rowing";

    /**
     * Reflection caches shared by every call. A null entry means the field was not found yet, so
     * the lookup runs again on the next call.
     */
    private static Field playerInputField;
    private static Field inputForwardField;
    private static Field inputBackwardField;
    private static Field inputLeftField;
    private static Field inputRightField;
    private static Field inputForwardImpulseField;
    private static Field inputLeftImpulseField;

    /**
     * Set on every tick in which the player's vehicle is a boat; currentBoat holds that vehicle.
     */
    private boolean isRowing;
    private class_10255 currentBoat;

    private RowMode rowMode = RowMode.NONE;
    /**
     * Hands whose clip is currently looping. updateRowingAnimations compares this set with the
     * wanted hands to choose between starting, continuing and changing hands.
     */
    private final EnumSet<class_1268> rowingHands = EnumSet.noneOf(class_1268.class);
    /**
     * Game tick at which each hand's clip is due to be triggered again, written by
     * scheduleNextRowLoop.
     */
    private final EnumMap<class_1268, Long> nextRowLoopAtTick = new EnumMap<>(class_1268.class);
    /**
     * Hands waiting to start at a synchronised tick. While a hand is listed here, the loop check
     * does not restart it.
     */
    private final EnumMap<class_1268, Long> pendingRowStartAtTick = new EnumMap<>(class_1268.class);
    /**
     * True only while the mode is BOTH_REVERSE. Forward and reverse trigger the same clip, so this
     * flag, read through isReverseActive, is what tells them apart.
     */
    private boolean reverseActive = false;
    /**
     * These guards make the snapshot-and-force step run once per activation, so the saved values
     * are never overwritten with this class's own forced values.
     */
    private boolean visibilityApplied = false;
    private boolean itemHiddenApplied = false;

    /**
     * Override values saved just before rowing forces its own, restored when rowing stops.
     */
    private float prevForceMain = 0.0F;
    private float prevForceOff = 0.0F;
    private boolean prevHideMainArm = false;
    private boolean prevHideOffArm = false;
    private boolean prevHideMainItem = false;
    private boolean prevHideOffItem = false;

    public static RowingStateMachine get() {
        return INSTANCE;
    }

    public static boolean isReverseActive() {
        return Punchy.ROWING_FEATURE_ENABLED && INSTANCE != null && INSTANCE.reverseActive;
    }

    /**
     * Keeps isRowing in step with the player's vehicle and, while rowing, updates the animations.
     * Any path that leaves rowing runs the full teardown once.
     */
    public void tick() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (!Punchy.ROWING_FEATURE_ENABLED) {
            if (this.isRowing) {
                this.isRowing = false;
                this.currentBoat = null;
                stopRowingAnimations(client != null ? client.field_1724 : null);
            }
            return;
        }
        if (client.field_1724 == null) {
            if (this.isRowing) {
                this.isRowing = false;
                this.currentBoat = null;
                stopRowingAnimations(null);
            }
            return;
        }
        // The vehicle is checked again on every tick, so moving to another boat only replaces
        // currentBoat without a teardown.
        boolean inBoat = client.field_1724.method_5854() instanceof class_10255;
        if (inBoat) {
            this.isRowing = true;
            this.currentBoat = (class_10255) client.field_1724.method_5854();
        } else if (this.isRowing) {
            this.isRowing = false;
            this.currentBoat = null;
            stopRowingAnimations(client.field_1724);
        }
        if (this.isRowing) {
            updateRowingAnimations(client);
        }
    }

    public boolean isRowing() {
        return Punchy.ROWING_FEATURE_ENABLED && this.isRowing && this.currentBoat != null;
    }

    private void updateRowingAnimations(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopRowingAnimations(null);
            return;
        }
        if (!isRowing()) {
            stopRowingAnimations(player);
            return;
        }
        InputSnapshot input = sampleInput(player, client);
        // A dead zone of 0.01 keeps tiny analog values from starting a stroke. The side value is
        // positive for right.
        boolean forward = input.forward > 0.01F;
        boolean backward = input.forward < -0.01F;
        boolean strafeRight = input.side > 0.01F;
        boolean strafeLeft = input.side < -0.01F;
        // Priority is forward, then backward, then right, then left. Forward 1 with side -1 gives
        // BOTH_FORWARD, and the strafe is ignored.
        RowMode desired = RowMode.NONE;
        if (forward) {
            desired = RowMode.BOTH_FORWARD;
        } else if (backward) {
            desired = RowMode.BOTH_REVERSE;
        } else if (strafeRight) {
            // Turning right rows with the left hand only, and turning left rows with the right
            // hand only.
            desired = RowMode.LEFT_ONLY;
        } else if (strafeLeft) {
            desired = RowMode.RIGHT_ONLY;
        }
        this.reverseActive = (desired == RowMode.BOTH_REVERSE);
        // When idle in the boat, the clips stop and all schedules are cleared, but the arms stay
        // forced visible and the held items are restored.
        if (desired == RowMode.NONE) {
            stopRowingClips(player);
            applyRowingArmVisibility(player, true);
            applyRowingItemVisibility(player, false);
            return;
        }
        class_1268 leftHand = resolveLeftHand(player);
        class_1268 rightHand = resolveRightHand(player);
        EnumSet<class_1268> desiredHands = EnumSet.noneOf(class_1268.class);
        if (desired == RowMode.BOTH_FORWARD || desired == RowMode.BOTH_REVERSE || desired == RowMode.LEFT_ONLY) {
            desiredHands.add(leftHand);
        }
        if (desired == RowMode.BOTH_FORWARD || desired == RowMode.BOTH_REVERSE || desired == RowMode.RIGHT_ONLY) {
            desiredHands.add(rightHand);
        }
        // Current game tick, used for all schedule comparisons; it reads as 0 when there is no
        // source for it.
        long now = (player.method_73183() != null) ? player.method_73183().method_75260() : 0L;
        // Nothing was rowing, so every wanted hand starts at once and all of them begin in phase.
        if (this.rowingHands.isEmpty()) {
            for (class_1268 hand : desiredHands) {
                startRowLoop(player, hand);
            }
            this.rowingHands.clear();
            this.rowingHands.addAll(desiredHands);
        } else if (desiredHands.equals(this.rowingHands)) {
            resumePendingRowStarts(player, now);
            for (class_1268 hand : desiredHands) {
                long nextTick = this.nextRowLoopAtTick.getOrDefault(hand, 0L).longValue();
                if (nextTick <= now && !this.pendingRowStartAtTick.containsKey(hand)) {
                    startRowLoop(player, hand);
                }
            }
        } else {
            // The set of hands changed. Hands that are leaving are stopped first, which also
            // removes their schedules, so they cannot act as a sync target for the hands that are
            // joining.
            EnumSet<class_1268> previous = EnumSet.copyOf(this.rowingHands);
            for (class_1268 hand : previous) {
                if (!desiredHands.contains(hand)) {
                    stopRowHand(player, hand);
                }
            }
            for (class_1268 hand : desiredHands) {
                if (!previous.contains(hand)) {
                    // Example: the right hand loops at tick 130 and it is now tick 117. A left
                    // hand added now waits until tick 130, when it starts together with the right
                    // hand's restart.
                    queueRowStartSync(hand, now);
                }
            }
            // Called here so that a hand queued for the current tick, when no future loop exists,
            // starts on this same tick.
            resumePendingRowStarts(player, now);
            this.rowingHands.clear();
            this.rowingHands.addAll(desiredHands);
        }
        this.rowMode = desired;
        applyRowingArmVisibility(player, true);
        applyRowingItemVisibility(player, true);
    }

    /**
     * Full teardown: stops every hand's clip, restores arm and item overrides, and clears all
     * schedules. With no player the clips cannot be stopped, so only the overrides are restored
     * and the schedules cleared.
     */
    private void stopRowingAnimations(class_746 player) {
        this.reverseActive = false;
        this.rowMode = RowMode.NONE;
        if (player != null) {
            for (class_1268 hand : class_1268.values()) {
                stopRowHand(player, hand);
            }
            applyRowingArmVisibility(player, false);
            applyRowingItemVisibility(player, false);
        } else {
            applyRowingArmVisibility(null, false);
            applyRowingItemVisibility(null, false);
        }
        this.rowingHands.clear();
        this.nextRowLoopAtTick.clear();
        this.pendingRowStartAtTick.clear();
    }

    /**
     * Stops clips and clears schedules like the full teardown, but leaves the arm and item
     * overrides as they are.
     */
    private void stopRowingClips(class_746 player) {
        this.reverseActive = false;
        this.rowMode = RowMode.NONE;
        if (player != null) {
            for (class_1268 hand : class_1268.values()) {
                stopRowHand(player, hand);
            }
        }
        this.rowingHands.clear();
        this.nextRowLoopAtTick.clear();
        this.pendingRowStartAtTick.clear();
    }

    /**
     * Plays the clip and books the next trigger one clip length later, so held input replays the
     * clip back to back.
     */
    private void startRowLoop(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        AnimatedTool.markNextActionHand(hand);
        BoneAnimationController.trigger(player, hand, ROWING_CONTROLLER, ROWING_CLIP);
        scheduleNextRowLoop(player, hand);
    }

    /**
     * Dropping both schedule entries means the hand is neither restarted nor used as a sync
     * target.
     */
    private void stopRowHand(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        BoneAnimationController.stop(player, hand, ROWING_CONTROLLER, ROWING_CLIP);
        this.nextRowLoopAtTick.remove(hand);
        this.pendingRowStartAtTick.remove(hand);
    }

    /**
     * resolveLeftHand and resolveRightHand test the same value and return opposite hands, so the
     * two results are always different.
     */
    private class_1268 resolveLeftHand(class_746 player) {
        return (player.method_6068() == class_1306.field_6183) ? class_1268.field_5810 : class_1268.field_5808;
    }

    private class_1268 resolveRightHand(class_746 player) {
        return (player.method_6068() == class_1306.field_6183) ? class_1268.field_5808 : class_1268.field_5810;
    }

    private void applyRowingArmVisibility(class_746 player, boolean active) {
        // A null player blocks only activation; restoring still goes ahead, because the override
        // stores do not take a player.
        if (player == null && active) {
            return;
        }
        if (active && !this.visibilityApplied) {
            this.prevForceMain = ArmAnimationOverrides.forceStrength(class_1268.field_5808);
            this.prevForceOff = ArmAnimationOverrides.forceStrength(class_1268.field_5810);
            this.prevHideMainArm = ArmAnimationOverrides.isHidden(class_1268.field_5808);
            this.prevHideOffArm = ArmAnimationOverrides.isHidden(class_1268.field_5810);
            ArmAnimationOverrides.setForceRender(class_1268.field_5808, 1.0F);
            ArmAnimationOverrides.setForceRender(class_1268.field_5810, 1.0F);
            ArmAnimationOverrides.setHidden(class_1268.field_5808, false);
            ArmAnimationOverrides.setHidden(class_1268.field_5810, false);
            this.visibilityApplied = true;
        } else if (!active && this.visibilityApplied) {
            ArmAnimationOverrides.setForceRender(class_1268.field_5808, this.prevForceMain);
            ArmAnimationOverrides.setForceRender(class_1268.field_5810, this.prevForceOff);
            ArmAnimationOverrides.setHidden(class_1268.field_5808, this.prevHideMainArm);
            ArmAnimationOverrides.setHidden(class_1268.field_5810, this.prevHideOffArm);
            this.visibilityApplied = false;
        }
    }

    private void applyRowingItemVisibility(class_746 player, boolean active) {
        if (player == null && active) {
            return;
        }
        // Items are hidden only while rowing clips are active. The previous hidden flags are saved
        // once and put back when item visibility is released.
        if (active && !this.itemHiddenApplied) {
            this.prevHideMainItem = HandItemOverrides.isHidden(class_1268.field_5808);
            this.prevHideOffItem = HandItemOverrides.isHidden(class_1268.field_5810);
            HandItemOverrides.setHiddenForced(class_1268.field_5808, true);
            HandItemOverrides.setHiddenForced(class_1268.field_5810, true);
            this.itemHiddenApplied = true;
        } else if (!active && this.itemHiddenApplied) {
            HandItemOverrides.setHiddenForced(class_1268.field_5808, this.prevHideMainItem);
            HandItemOverrides.setHiddenForced(class_1268.field_5810, this.prevHideOffItem);
            this.itemHiddenApplied = false;
        }
    }

    private void scheduleNextRowLoop(class_746 player, class_1268 hand) {
        // The default is 20 ticks, which is one second. With a clip duration from the proxy it
        // becomes round(seconds × 20) with a minimum of 1, so 1.3 s gives 26 ticks and 0.02 s
        // gives 1 tick.
        long delayTicks = 20L;
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        if (proxy != null) {
            double seconds = proxy.getAnimationDurationSeconds(ROWING_CLIP);
            if (seconds > 0.0D) {
                delayTicks = Math.max(1L, Math.round(seconds * 20.0D));
            }
        }
        this.nextRowLoopAtTick.put(hand, Long.valueOf(player.method_73183().method_75260() + delayTicks));
    }

    /**
     * The start tick is the earliest loop tick still in the future among the scheduled hands, or
     * now if there is none. A hand that is already queued keeps its first sync tick.
     */
    private void queueRowStartSync(class_1268 hand, long now) {
        if (this.pendingRowStartAtTick.containsKey(hand)) {
            return;
        }
        long syncTick = Long.MAX_VALUE;
        for (Long tick : this.nextRowLoopAtTick.values()) {
            if (tick != null && tick.longValue() > now) {
                syncTick = Math.min(syncTick, tick.longValue());
            }
        }
        if (syncTick == Long.MAX_VALUE) {
            syncTick = now;
        }
        this.pendingRowStartAtTick.put(hand, Long.valueOf(syncTick));
    }

    private void resumePendingRowStarts(class_746 player, long now) {
        if (this.pendingRowStartAtTick.isEmpty()) {
            return;
        }
        // The loop walks the enum values rather than the map, so removing entries inside the loop
        // is allowed. Each entry is removed before its start so that the hand re-enters normal
        // looping.
        for (class_1268 hand : class_1268.values()) {
            Long tick = this.pendingRowStartAtTick.get(hand);
            if (tick != null && tick.longValue() <= now) {
                this.pendingRowStartAtTick.remove(hand);
                startRowLoop(player, hand);
            }
        }
    }

    /**
     * Only the mode's use as the selector for desired hands and reverseActive is visible here.
     */
    private enum RowMode {
        NONE, LEFT_ONLY, RIGHT_ONLY, BOTH_FORWARD, BOTH_REVERSE
    }

    /**
     * Forward is positive ahead and side is positive right, each roughly in the range -1 to 1.
     */
    private static final class InputSnapshot {
        private final float forward;
        private final float side;

        private InputSnapshot(float forward, float side) {
            this.forward = forward;
            this.side = side;
        }
    }

    /**
     * Prefers the live input object read by reflection: impulse floats first, then direction
     * booleans. Only if neither could be read does it fall back to the key bindings. Side is
     * positive for right on every path; the float path negates the left impulse value.
     */
    private InputSnapshot sampleInput(class_746 player, class_310 client) {
        float forward = 0.0F;
        float side = 0.0F;
        boolean usedReflection = false;
        Object input = resolvePlayerInput(player);
        if (input != null) {
            InputFields fields = resolveInputFields(input.getClass());
            Float forwardImpulse = readFloatField(input, fields.forwardImpulse);
            Float leftImpulse = readFloatField(input, fields.leftImpulse);
            if (forwardImpulse != null || leftImpulse != null) {
                forward = (forwardImpulse == null) ? 0.0F : forwardImpulse.floatValue();
                // The field holds a left impulse, so it is negated; a left value of 1.0 becomes
                // side -1.0.
                side = (leftImpulse == null) ? 0.0F : -leftImpulse.floatValue();
                usedReflection = true;
            } else {
                Boolean forwardBool = readBooleanField(input, fields.forward);
                Boolean backBool = readBooleanField(input, fields.backward);
                Boolean leftBool = readBooleanField(input, fields.left);
                Boolean rightBool = readBooleanField(input, fields.right);
                if (forwardBool != null || backBool != null || leftBool != null || rightBool != null) {
                    // Opposing flags cancel out. Forward and back held together give 0, which
                    // selects no mode.
                    forward = ((forwardBool != null && forwardBool.booleanValue()) ? 1.0F : 0.0F) - ((backBool != null && backBool.booleanValue()) ? 1.0F : 0.0F);
                    side = ((rightBool != null && rightBool.booleanValue()) ? 1.0F : 0.0F) - ((leftBool != null && leftBool.booleanValue()) ? 1.0F : 0.0F);
                    usedReflection = true;
                }
            }
        }
        // Key bindings add 1 for each pressed key of a pair and subtract the opposite one, so they
        // give the same range as the boolean path.
        if (!usedReflection && client != null && client.field_1690 != null) {
            forward = (client.field_1690.field_1894.method_1434() ? 1.0F : 0.0F) - (client.field_1690.field_1881.method_1434() ? 1.0F : 0.0F);
            side = (client.field_1690.field_1849.method_1434() ? 1.0F : 0.0F) - (client.field_1690.field_1913.method_1434() ? 1.0F : 0.0F);
        }
        return new InputSnapshot(forward, side);
    }

    // Finds the player's input object by reflection, caching the matching field.
    private static Object resolvePlayerInput(class_746 player) {
        if (player == null) {
            return null;
        }
        // Only fields declared by the player's runtime class are scanned. If none matches, the
        // scan repeats on every call.
        if (playerInputField == null) {
            for (Field field : player.getClass().getDeclaredFields()) {
                String name = field.getName();
                Class<?> type = field.getType();
                // The field type's simple name is checked before the field's own name. The first
                // field that can be made accessible wins, and a field that refuses access is
                // skipped.
                if (type != null && type.getSimpleName().toLowerCase(Locale.ROOT).contains("input")) {
                    try {
                        field.setAccessible(true);
                        playerInputField = field;
                        break;
                    } catch (Throwable throwable) {
                    }
                } else if (name != null && name.toLowerCase(Locale.ROOT).contains("input")) {
                    try {
                        field.setAccessible(true);
                        playerInputField = field;
                        break;
                    } catch (Throwable throwable) {
                    }
                }
            }
        }
        if (playerInputField != null) {
            try {
                return playerInputField.get(player);
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Each entry may be null when no field matched; the read helpers then return null.
     */
    private static final class InputFields {
        private final Field forward;
        private final Field backward;
        private final Field left;
        private final Field right;
        private final Field forwardImpulse;
        private final Field leftImpulse;

        private InputFields(Field forward, Field backward, Field left, Field right, Field forwardImpulse, Field leftImpulse) {
            this.forward = forward;
            this.backward = backward;
            this.left = left;
            this.right = right;
            this.forwardImpulse = forwardImpulse;
            this.leftImpulse = leftImpulse;
        }
    }

    // Matches impulse floats and direction booleans of the input class by field name.
    private static InputFields resolveInputFields(Class<?> inputClass) {
        if (inputClass == null) {
            return new InputFields(null, null, null, null, null, null);
        }
        // The class is scanned again until both impulse fields are found. Every matching field
        // overwrites an earlier one of the same kind.
        if (inputForwardImpulseField == null || inputLeftImpulseField == null) {
            for (Field field : inputClass.getDeclaredFields()) {
                String name = field.getName().toLowerCase(Locale.ROOT);
                Class<?> type = field.getType();
                try {
                    field.setAccessible(true);
                } catch (Throwable throwable) {
                }
                if ((type == float.class || type == Float.class)) {
                    if (name.contains("forward") && name.contains("impulse")) {
                        inputForwardImpulseField = field;
                    } else if (name.contains("left") && name.contains("impulse")) {
                        inputLeftImpulseField = field;
                    }
                } else if (type == boolean.class || type == Boolean.class) {
                    // Forward matches the exact name "up" or any name containing "forward"; back
                    // matches "down" or any name containing "back". Left and right must match
                    // exactly.
                    if (name.equals("up") || name.contains("forward")) {
                        inputForwardField = field;
                    } else if (name.equals("down") || name.contains("back")) {
                        inputBackwardField = field;
                    } else if (name.equals("left")) {
                        inputLeftField = field;
                    } else if (name.equals("right")) {
                        inputRightField = field;
                    }
                }
            }
        }
        return new InputFields(inputForwardField, inputBackwardField, inputLeftField, inputRightField, inputForwardImpulseField, inputLeftImpulseField);
    }

    /**
     * Returns null for a missing field, a failed read or a non-Boolean value, which sampleInput
     * treats as unreadable.
     */
    private static Boolean readBooleanField(Object target, Field field) {
        if (target == null || field == null) {
            return null;
        }
        try {
            Object value = field.get(target);
            return (value instanceof Boolean) ? (Boolean) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Accepts Float, or Double narrowed to float. Anything else, or a failed read, gives null so
     * sampleInput can fall back.
     */
    private static Float readFloatField(Object target, Field field) {
        if (target == null || field == null) {
            return null;
        }
        try {
            Object value = field.get(target);
            if (value instanceof Float) return (Float) value;
            if (value instanceof Double) return Float.valueOf(((Double) value).floatValue());
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
