package com.valtevel.punchy;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5819;
import net.minecraft.class_746;

public class PunchyClient {
    private static PunchyClient INSTANCE;
    private class_1799 lastMainhandStack = class_1799.field_8037;
    private class_1799 lastOffhandStack = class_1799.field_8037;

    private boolean needsOffhandLowerBootstrap = true;
    private final Map<class_1268, Double> deferredWalkRequests = new EnumMap<>(class_1268.class);
    private boolean consuming = false;

    private boolean rangedChargeActive = false;
    private class_1268 rangedChargeArrowHand = null;
    private final Map<class_1268, Long> rangedReleaseStopTimes = new EnumMap<>(class_1268.class);
    private final Map<class_1268, ReleaseCleanup> rangedReleaseCleanup = new EnumMap<>(class_1268.class);
    private final EnumSet<class_1268> activeArrowOverrides = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, class_1799> savedArrowOverrides = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Boolean> savedArrowHidden = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Boolean> crossbowHiddenStates = new EnumMap<>(class_1268.class);
    private boolean fallToWaterActive = false;
    private boolean swimmingActive = false;
    private boolean fallChargeActive = false;
    private boolean fallChargeTracking = false;
    private double fallChargeStartY = Double.NaN;

    private boolean shieldActive = false;
    private final EnumSet<class_1268> walkingHands = EnumSet.noneOf(class_1268.class);
    private boolean pendingOffhandLowerSync = false;
    private final EnumSet<class_1268> jumpHoldHands = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, Double> jumpHoldProgress = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Long> jumpStopTimes = new EnumMap<>(class_1268.class);

    private final Map<class_1268, Double> walkSpeedByHand = new EnumMap<>(class_1268.class);
    private final Map<class_1268, String> walkingClips = new EnumMap<>(class_1268.class);
    private boolean walkActive = false;
    private double walkSpeedMultiplier = 1.0f;

    private static final double JUMP_SPEED = 1.3;

    private boolean jumpActive = false;
    private boolean wasOnGround = true;
    private boolean jumpInitialized = false;
    private boolean landingArmed = false;
    private final Map<class_1268, Long> landingStopTimes = new EnumMap<>(class_1268.class);

    private enum ActivationSource {NONE, PUNCH, LOOP, USE}

    private ActivationSource activationSource = ActivationSource.NONE;

    private int useAnimationTicks = 0;

    private boolean inspectActive = false;
    private int inspectBlendTicks = 0;
    private boolean flintAndSteelDualActive = false;
    private class_1268 flintAndSteelProxyHand = null;
    private boolean flintAndSteelCleanupPending = false;

    private boolean walkOnWaterActive = false;
    private final EnumSet<class_1268> walkOnWaterHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> walkOnWaterPausedHands = EnumSet.noneOf(class_1268.class);
    private int walkOnWaterExitGrace = 0;

    private void stopWalkForHands(class_1657 player, EnumSet<class_1268> hands) {
        if (hands == null || hands.isEmpty()) {
            return;
        }
        // Only hands that are currently walking on water get paused here; hands that are not
        // walking on water pass through unchanged.
        EnumSet<class_1268> waterHands = EnumSet.copyOf(hands);
        waterHands.retainAll(walkOnWaterHands);
        if (!waterHands.isEmpty()) {
            pauseWalkOnWaterForHands(player, waterHands);
        }
        // A hand that is not in walkingHands has no walk clip to stop, so it is filtered out. If
        // none remain, walkActive and the speed multiplier stay as they are.
        EnumSet<class_1268> toStop = EnumSet.copyOf(hands);
        toStop.retainAll(walkingHands);
        if (toStop.isEmpty()) {
            return;
        }
        // Walk-on-water is paused a second time for the hands actually stopped. Hands already
        // paused above are no longer in walkOnWaterHands after stopWalkOnWaterForHand, so they are
        // not added again.
        pauseWalkOnWaterForHands(player, EnumSet.copyOf(toStop));
        for (class_1268 hand : toStop) {
            stopWalkAnimation(player, hand);
        }
        walkingHands.removeAll(toStop);
        // walkActive and the multiplier go back to their defaults only after the last walking hand
        // stops. Stopping one of two hands leaves the walk running for the other.
        if (walkingHands.isEmpty()) {
            walkActive = false;
            walkSpeedMultiplier = 1.0F;
        }
    }

    /**
     * Resumes only hands that were paused earlier. Hands that were never paused are ignored, and
     * the walk is handled again only after every paused hand has been released.
     */
    private void resumeWalkOnWaterForHands(class_746 player, EnumSet<class_1268> hands) {
        if (hands == null || hands.isEmpty()) {
            return;
        }
        EnumSet<class_1268> toResume = EnumSet.noneOf(class_1268.class);
        for (class_1268 hand : hands) {
            if (walkOnWaterPausedHands.remove(hand)) {
                toResume.add(hand);
            }
        }
        if (toResume.isEmpty()) {
            return;
        }
        if (player != null && isOnWaterSurface(player)) {
            // Six ticks of grace keep the player counted as on water for a short time after
            // resuming, so the surface check does not end the walk at once.
            walkOnWaterExitGrace = 6;
        }
        // With a hand still paused, the walk is not handled again yet, so a partial resume does
        // not restart walking for both hands.
        if (walkOnWaterPausedHands.isEmpty()) {
            handleWalk(class_310.method_1551());
        }
    }

    /**
     * Does nothing unless walk-on-water is active. Hands that are not in walkOnWaterHands are left
     * alone.
     */
    private void pauseWalkOnWaterForHands(class_1657 player, EnumSet<class_1268> hands) {
        if (!walkOnWaterActive || hands == null || hands.isEmpty()) {
            return;
        }
        EnumSet<class_1268> newlyPaused = EnumSet.noneOf(class_1268.class);
        for (class_1268 hand : hands) {
            if (walkOnWaterHands.contains(hand)) {
                stopWalkOnWaterForHand(player, hand);
                newlyPaused.add(hand);
            }
        }
        if (!newlyPaused.isEmpty()) {
            walkOnWaterPausedHands.addAll(newlyPaused);
        }
    }

    /**
     * Exits early only when nothing is walking and no deferred request is pending. Otherwise every
     * piece of walk state is cleared, including requests that never started a clip.
     */
    private void stopWalk(class_1657 player) {
        if (!walkActive && walkingHands.isEmpty() && deferredWalkRequests.isEmpty()) {
            return;
        }
        // Iterates over a clone because stopWalkAnimation changes the per-hand maps while the loop
        // runs.
        EnumSet<class_1268> active = walkingHands.clone();
        if (player != null) {
            for (class_1268 hand : active) {
                stopWalkAnimation(player, hand);
            }
        } else {
            for (class_1268 hand : active) {
                stopWalkAnimation(null, hand);
            }
        }
        walkingHands.clear();
        walkingClips.clear();
        walkSpeedByHand.clear();
        deferredWalkRequests.clear();
        walkActive = false;
        walkSpeedMultiplier = 1.0F;
    }

    /**
     * Plays only for items that need a proxy. For any other item the hand is left untouched and is
     * not recorded as walking.
     */
    private void playWalkAnimation(class_746 player, class_1268 hand, double speed) {
        if (player == null || hand == null) {
            return;
        }
        class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
        if (!ProxyItemHelper.requiresProxy(held)) {return;}
        AnimatedTool.markNextActionHand(hand);
        String clip = walkClipForHand(held);
        // A clip named "walk" is recorded but never triggered on the bone controller;
        // stopWalkAnimation skips that same name.
        if (!"walk".equals(clip)) {
            BoneAnimationController.trigger(player, hand, "Walk", clip);
        }
        walkingClips.put(hand, clip);
        walkSpeedByHand.put(hand, speed);
        // Starting a clip uses up any deferred request for this hand, so it will not be replayed
        // later.
        deferredWalkRequests.remove(hand);
        stopIdleForHand(player, hand);
        applyMovementArmVisibility(player, hand);
    }

    private void stopWalkAnimation(class_1657 player, class_1268 hand) {
        if (hand == null) {
            return;
        }
        String clip = walkingClips.get(hand);
        // When no clip was recorded, the clip is worked out again from the held item so that a
        // clip the bone controller started can still be stopped.
        if ((clip == null || clip.isEmpty()) && player != null) {
            clip = walkClipForHand(HandHelper.getConfiguredHandItem(player, hand));
        }
        if (player != null && clip != null && !clip.isEmpty() && !"walk".equals(clip)) {
            BoneAnimationController.stop(player, hand, "Walk", clip);
        }
        // The arm override and the per-hand entries are cleared even when player is null and no
        // clip can be stopped.
        ArmAnimationOverrides.clear(hand);
        walkingClips.remove(hand);
        walkSpeedByHand.remove(hand);
        deferredWalkRequests.remove(hand);
    }

    // True when the player is in water but not submerged, with the eyes above the water's surface.
    private boolean isOnWaterSurface(class_746 player) {
        if (player == null || player.method_73183() == null) {return false;}
        if (!player.method_5799() || player.method_5869()) {return false;}
        class_2338 feet = player.method_24515();
        class_3610 fluid = player.method_73183().method_8316(feet);
        if (!fluid.method_15767(class_3486.field_15517)) {return false;}
        // The eye height must be above the fluid's top surface in the feet block, which is the
        // block's Y plus the fluid's height in that block.
        return player.method_23320() > feet.method_10264() + fluid.method_15763(player.method_73183(), feet);
    }

    public static double walkExpressivenessMultiplier() {
        PunchyClient inst = INSTANCE;
        return (inst != null && inst.walkActive) ? 1.35 : 1.0;
    }

    public static double jumpSpeedForClip(String clip) {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return JUMP_SPEED;
        }
        class_1268 h = inferHandFromClip(clip);
        // A clip whose hand cannot be inferred counts as the main hand. A held hand plays at speed
        // 0, which freezes the jump pose until landing.
        return inst.jumpHoldHands.contains(h == null ? class_1268.field_5808 : h) ? 0.0 : JUMP_SPEED;
    }

    public static void onJumpGoingToLand(class_1268 hand, double animationTick) {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return;
        }
        // A null hand is treated as the main hand, matching jumpSpeedForClip.
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        inst.jumpHoldHands.add(resolved);
        inst.jumpHoldProgress.put(resolved, Math.max(0.0D, animationTick));
        inst.jumpStopTimes.remove(resolved);
    }

    private boolean shouldTriggerJump(class_746 player, class_310 client) {
        class_243 motion = player.method_18798();
        // Holding the jump key, or moving upward faster than 0.08 blocks per tick, counts as a
        // jump. A plain walk off a ledge does not.
        return client.field_1690.field_1903.method_1434() || motion.field_1351 > 0.08;
    }

    private long landingDurationTicks(class_1657 player, class_1268 hand) {
        double seconds = clipDurationSeconds(player, hand, "landing");
        double speed = JUMP_SPEED;
        // Clip seconds divided by the playback speed, then turned into ticks at 20 per second. For
        // example, 1.3 s at speed 1.3 gives 20 ticks. The result is always at least 1 tick.
        return Math.max(1L, Math.round((seconds / Math.max(0.001, speed)) * 20.0));
    }

    private long swimmingDurationTicks(class_1657 player, class_1268 hand) {
        // The clip name is spelled "swiming", matching the key passed to clipDurationSeconds.
        double seconds = clipDurationSeconds(player, hand, "swiming");
        return Math.max(1L, Math.round(seconds * 20.0));
    }

    private class_3965 clipWaterBelow(class_746 player, double maxDistance) {
        class_243 start = player.method_73189();
        class_243 end = start.method_1031(0.0, -maxDistance, 0.0);
        class_3959 ctx = new class_3959(start, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1347, player);
        class_3965 result = player.method_73183().method_17742(ctx);
        // Only a block hit counts. A miss, or a hit on a non-water block, returns null.
        if (result.method_17783() != class_239.class_240.field_1332) {
            return null;
        }
        class_3965 blockHit = result;
        class_2680 state = player.method_73183().method_8320(blockHit.method_17777());
        if (!state.method_26227().method_15767(class_3486.field_15517)) {
            return null;
        }
        return blockHit;
    }

    private void updateRangedReleaseStops(class_746 player) {
        if (rangedReleaseStopTimes.isEmpty()) {
            return;
        }
        // With no player or world, pending releases are dropped without running
        // finalizeQueuedRelease.
        if (player == null || player.method_73183() == null) {
            rangedReleaseStopTimes.clear();
            rangedReleaseCleanup.clear();
            return;
        }
        long now = player.method_73183().method_75260();
        // Entries are removed through the iterator so the map can be changed during iteration.
        Iterator<Map.Entry<class_1268, Long>> iterator = rangedReleaseStopTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_1268, Long> entry = iterator.next();
            if (now >= entry.getValue()) {
                class_1268 hand = entry.getKey();
                finalizeQueuedRelease(player, hand);
                iterator.remove();
            }
        }
    }

    private void handleJumpAndLanding(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopJump(null);
            wasOnGround = true;
            landingArmed = false;
            jumpInitialized = false;
            landingStopTimes.clear();
            jumpStopTimes.clear();
            return;
        }

        if (!Punchy.JUMP_PHYSICS_ENABLED) {
            stopJump(player);
            landingArmed = false;
            jumpInitialized = false;
            landingStopTimes.clear();
            jumpStopTimes.clear();
            return;
        }

        updateLandingStops(player);
        updateJumpStops(player);
        // On the first tick the ground state is only sampled. Without this, a player who starts in
        // the air would trigger a spurious jump or landing.
        if (!jumpInitialized) {
            wasOnGround = isTouchingGroundOrLiquid(player);
            landingArmed = false;
            jumpInitialized = true;
            return;
        }

        boolean onGround = isTouchingGroundOrLiquid(player);
        checkFallCharge(player, onGround);

        if (!onGround) {
            // landingArmed is set on every lift-off, even when no jump animation starts, so
            // walking off an edge still plays a landing.
            if (wasOnGround) {
                landingArmed = true;
                if (shouldTriggerJump(player, client)) {
                    startJump(player);
                }
            }
        } else if (!wasOnGround) {
            if (jumpActive) {
                finishJumpAfterGround(player);
            }
            if (landingArmed) {
                triggerLanding(player);
                landingArmed = false;
            }
        } else {
            if (jumpActive) {
                finishJumpAfterGround(player);
            }
            landingArmed = false;
        }

        // Walking stops as soon as the player leaves the ground, which happens after the jump has
        // already been decided above.
        if (!onGround && walkActive) {
            stopWalk(player);
        }

        wasOnGround = onGround;
    }

    private void checkFallCharge(class_746 player, boolean onGround) {
        if (player == null) {
            resetFallCharge(player);
            return;
        }
        if (onGround) {
            resetFallCharge(player);
            return;
        }
        if (player.method_6115() || activationSource != ActivationSource.NONE) {
            resetFallCharge(player);
            return;
        }
        if (player.method_5681()) {
            resetFallCharge(player);
            return;
        }
        double motionY = player.method_18798().field_1351;
        // Falling slower than 0.08 blocks per tick, or rising, resets the tracked start height, so
        // only a sustained fall accumulates drop.
        if (motionY >= -0.08) {
            fallChargeTracking = false;
            fallChargeStartY = Double.NaN;
            return;
        }
        if (!fallChargeTracking || Double.isNaN(fallChargeStartY)) {
            fallChargeTracking = true;
            fallChargeStartY = player.method_23318();
        }
        double drop = fallChargeStartY - player.method_23318();
        // The falling animation starts once the player has dropped 5 blocks since the fall began,
        // and only once per fall until resetFallCharge runs.
        if (drop < 5.0D) {
            return;
        }
        if (fallChargeActive) {
            return;
        }
        fallChargeActive = true;
        startFallingAnimation(player, class_1268.field_5808);
        startFallingAnimation(player, class_1268.field_5810);
    }

    private boolean isPriorityActionActive() {
        return activationSource != ActivationSource.NONE || shieldActive || rangedChargeActive || swimmingActive
                || fallToWaterActive || consuming || inspectActive || inspectBlendTicks > 0;
    }

    private void handleArrowInstruction(boolean equip) {
        if (!rangedChargeActive || rangedChargeArrowHand == null) {
            return;
        }

        class_1268 arrowHand = rangedChargeArrowHand;
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }

        // On unequip the override is replaced by an empty stack and hidden. It is not restored
        // here, and the hand stays in activeArrowOverrides.
        if (!equip) {
            if (!activeArrowOverrides.contains(arrowHand)) {
                return;
            }
            HandItemOverrides.setOverride(arrowHand, class_1799.field_8037);
            HandItemOverrides.setHidden(arrowHand, true);
            return;
        }

        // The previous override and hidden flag are saved only on the first equip, so equipping
        // again does not overwrite the original values with the arrow.
        if (!activeArrowOverrides.contains(arrowHand)) {
            savedArrowOverrides.put(arrowHand, HandItemOverrides.getOverride(arrowHand));
            savedArrowHidden.put(arrowHand, HandItemOverrides.isHidden(arrowHand));
        }

        class_1799 arrowStack = createVisualArrowStack(player);
        HandItemOverrides.setOverride(arrowHand, arrowStack);
        HandItemOverrides.setHidden(arrowHand, false);
        ArmAnimationOverrides.setForceRender(arrowHand, true);
        activeArrowOverrides.add(arrowHand);
    }

    private void handleCrossbowItemVisibility(class_1268 hand, boolean hidden) {
        if (hand == null) {
            return;
        }
        class_1268 resolved = hand;
        if (hidden) {
            // putIfAbsent keeps the visibility from before the first hide, so hiding twice does
            // not save "hidden" as the prior state.
            crossbowHiddenStates.putIfAbsent(resolved, HandItemOverrides.isHidden(resolved));
            HandItemOverrides.setHidden(resolved, true);
            return;
        }
        Boolean previous = crossbowHiddenStates.remove(resolved);
        // A hand with no saved state becomes visible.
        HandItemOverrides.setHidden(resolved, previous != null && previous);
    }

    private void restoreAllCrossbowVisibility() {
        if (crossbowHiddenStates.isEmpty()) {
            return;
        }
        // Uses a copy because handleCrossbowItemVisibility removes keys from crossbowHiddenStates.
        EnumSet<class_1268> hands = EnumSet.copyOf(crossbowHiddenStates.keySet());
        for (class_1268 hand : hands) {
            handleCrossbowItemVisibility(hand, false);
        }
    }

    /**
     * Only the offhand (field_5810) takes part in the flint-and-steel proxy. Main-hand events are
     * ignored.
     */
    private void handleFlintAndSteelArmIn(class_1268 hand) {
        if (hand != class_1268.field_5810) {
            return;
        }
        if (!flintAndSteelDualActive || flintAndSteelProxyHand != hand) {
            beginFlintAndSteelProxy(hand);
        }
        flintAndSteelCleanupPending = false;
    }

    private void handleFlintAndSteelArmOut(class_1268 hand) {
        if (hand != class_1268.field_5810) {
            return;
        }
        class_746 player = class_310.method_1551().field_1724;
        requestFlintAndSteelCleanup(player);
        finalizeFlintAndSteelCleanup(true);
    }

    private void handleFlintAndSteelSpark(class_1268 hand) {
        spawnFlintAndSteelSpark(hand);
    }

    private void spawnFlintAndSteelSpark(class_1268 hand) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        class_746 player = client.field_1724;
        if (player == null || player.method_73183() == null) return;
        class_243 look = player.method_5828(1.0F);
        class_243 up = new class_243(0.0D, 1.0D, 0.0D);
        class_243 sideVec = look.method_1036(up);
        // Looking straight up or down makes the cross product with up almost zero. A fixed X axis
        // is used instead so that normalising does not divide by zero.
        if (sideVec.method_1027() <= 1e-6) {
            sideVec = new class_243(1.0D, 0.0D, 0.0D);
        }
        sideVec = sideVec.method_1029();
        // The spark sits 0.25 blocks to one side of the look direction and 0.5 forward, with the
        // sign chosen by hand, then is lowered 0.30 from the eye.
        double sideOffset = (hand == class_1268.field_5810) ? -0.25D : 0.25D;
        class_243 offset = look.method_1021(0.5D).method_1019(sideVec.method_1021(sideOffset));
        class_243 base = player.method_5836(1.0F).method_1019(offset).method_1031(0.0D, -0.30D, 0.0D);
        class_5819 random = player.method_59922();
        class_1937 level = player.method_73183();
        int tinyColor = 0x66CCFF;
        class_2390 tinySpark = new class_2390(tinyColor, 0.1F);
        class_2390 tinySmoke = new class_2390(0x555555, 0.3F);
        for (int i = 0; i < 4; i++) {
            double dx = (random.method_43058() - 0.5D) * 0.2D;
            double dy = (random.method_43058() - 0.5D) * 0.2D;
            double dz = (random.method_43058() - 0.5D) * 0.2D;
            double vx = look.field_1352 * 0.2D + (random.method_43058() - 0.5D) * 0.1D;
            double vy = look.field_1351 * 0.2D + (random.method_43058() - 0.5D) * 0.1D;
            double vz = look.field_1350 * 0.2D + (random.method_43058() - 0.5D) * 0.1D;
            // Each of the 4 iterations emits with a probability of about 1/3, so on average 1.3
            // bursts appear, each with one particle, one spark and two smoke puffs.
            if (random.method_43058() < 0.33D) {
                double sx = base.field_1352 + dx * 0.6D;
                double sy = base.field_1351 + dy * 0.6D;
                double sz = base.field_1350 + dz * 0.6D;
                level.method_8406(class_2398.field_29644, sx, sy, sz, vx * 1.9D, vy * 1.9D, vz * 1.9D);
                level.method_8406(tinySpark, sx, sy, sz, vx * 1.9D, vy * 1.9D, vz * 1.9D);
                for (int s = 0; s < 2; s++) {
                    double ox = sx + (random.method_43058() - 0.5D) * 0.05D;
                    double oy = sy + (random.method_43058() - 0.5D) * 0.05D;
                    double oz = sz + (random.method_43058() - 0.5D) * 0.05D;
                    level.method_8406(tinySmoke, ox, oy, oz, vx * 0.6D, vy * 0.6D, vz * 0.6D);
                }
            }
        }
    }

    private void handleSelectAnimation(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            lastMainhandStack = class_1799.field_8037;
            lastOffhandStack = class_1799.field_8037;
            resetMainHandSwapState();
            needsOffhandLowerBootstrap = true;
            return;
        }

        // Item-select handling is skipped while a use animation is still counting down, so hand
        // swaps do not interrupt it.
        if (activationSource == ActivationSource.USE && useAnimationTicks > 0) {
            return;
        }
        tickMainHandSwap(player);
        handleSelectForHand(player, class_1268.field_5808);
        handleSelectForHand(player, class_1268.field_5810);
        processPendingOffhandSyncs(player);
        tickSelectDeadlines(player);
    }

    private void processPendingOffhandSyncs(class_746 player) {
        if (!pendingOffhandLowerSync) {
            return;
        }
        // The flag is cleared before syncing so the request runs once, even if the sync raises the
        // flag again.
        pendingOffhandLowerSync = false;
        syncOffhandLowering(player);
    }

}
