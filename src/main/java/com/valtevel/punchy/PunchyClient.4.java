package com.valtevel.punchy;

import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3965;
import net.minecraft.class_5538;
import net.minecraft.class_746;

public class PunchyClient {
    private boolean transitionActive = false;
    private class_1268 transitionHand = class_1268.field_5808;
    private long transitionStopGameTime = -1L;
    private Runnable transitionCleanup = null;
    private boolean rangedChargeActive = false;
    private class_1268 rangedChargeWeaponHand = class_1268.field_5808;
    private class_1268 rangedChargeArrowHand = null;
    private RangedChargeKind rangedChargeKind = RangedChargeKind.BOW;
    private boolean spyglassActive = false;
    private class_1268 spyglassHand = class_1268.field_5808;
    private boolean spyglassZoomAllowed = false;
    private boolean fallToWaterActive = false;
    private final EnumSet<class_1268> fallToWaterHands = EnumSet.noneOf(class_1268.class);
    private boolean swimmingActive = false;
    private double swimmingDirection = 1.0;
    private final EnumSet<class_1268> swimmingHands = EnumSet.noneOf(class_1268.class);
    private long swimmingStopDeadline = -1L;
    private boolean swimRightKeyDown = false;
    private boolean swimLeftKeyDown = false;
    private boolean swimRightPending = false;
    private boolean swimLeftPending = false;
    private boolean swimForwardHeldLast = false;
    private final Map<class_1268, String> swimmingStrafeClips = new EnumMap<>(class_1268.class);
    private int swimStrafeBlendTicks = 0;
    private boolean swimStrafeStopScheduled = false;
    private boolean walkOnWaterActive = false;
    private final EnumSet<class_1268> walkOnWaterHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> walkOnWaterPausedHands = EnumSet.noneOf(class_1268.class);
    private boolean walkOnWaterStopScheduled = false;
    private int walkOnWaterBlendTicks = 0;
    private int walkOnWaterExitGrace = 0;

    /**
     * Ends an active ranged charge; a no-op when none is active. With a null player no clips are
     * played or stopped, but overrides and state are still reset.
     */
    private void stopRangedCharge(class_1657 player) {
        if (!rangedChargeActive) {
            return;
        }

        if (player != null) {
            if (!rangedChargeKind.releaseClip().isEmpty()) {
                playRangedReleaseClip(player, rangedChargeWeaponHand, rangedChargeKind);
                if (rangedChargeKind.usesArrowHand() && rangedChargeArrowHand != null) {
                    playRangedReleaseClip(player, rangedChargeArrowHand, rangedChargeKind);
                }
                queueRangedReleaseCleanup(rangedChargeWeaponHand, rangedChargeArrowHand, rangedChargeKind);
            } else {
                queueIdleTransitionAfterClip(rangedChargeWeaponHand, rangedChargeKind.controller(),
                        rangedChargeKind.weaponClip());
                BoneAnimationController.stop(player, rangedChargeWeaponHand, rangedChargeKind.controller(),
                        rangedChargeKind.weaponClip());
                if (rangedChargeKind == RangedChargeKind.BOW || rangedChargeKind == RangedChargeKind.CROSSBOW) {
                    BoneAnimationController.stop(player, rangedChargeWeaponHand, rangedChargeKind.controller(),
                            rangedChargeKind.weaponClip());
                }
                finalizeRangedReleaseCleanup(player, rangedChargeWeaponHand, rangedChargeArrowHand,
                        rangedChargeKind.suppressSprite());
                if (player instanceof class_746 local) {
                    ensureIdleAfterAction(local, rangedChargeWeaponHand);
                }
            }

            // The arrow-hand clip is stopped whether or not a release clip exists; only the idle
            // fallback is limited to the no-release-clip path, since with a release clip the
            // queued release cleanup handles idle.
            if (rangedChargeKind.usesArrowHand() && rangedChargeArrowHand != null
                    && !rangedChargeKind.arrowClip().isEmpty()) {
                queueIdleTransitionAfterClip(rangedChargeArrowHand, rangedChargeKind.controller(),
                        rangedChargeKind.arrowClip());
                BoneAnimationController.stop(player, rangedChargeArrowHand, rangedChargeKind.controller(),
                        rangedChargeKind.arrowClip());
                if (rangedChargeKind.releaseClip().isEmpty() && player instanceof class_746 local) {
                    ensureIdleAfterAction(local, rangedChargeArrowHand);
                }
            }
        }

        // Without a release clip the overrides are cleared right away instead of after the release.
        if (rangedChargeKind.releaseClip().isEmpty()) {
            ArmAnimationOverrides.clear(rangedChargeWeaponHand);
            if (rangedChargeArrowHand != null) {
                ArmAnimationOverrides.clear(rangedChargeArrowHand);
                HandItemOverrides.clear(rangedChargeArrowHand);
                HandItemOverrides.setHidden(rangedChargeArrowHand, false);
            }
            ToolAnimationOverrides.clear(rangedChargeWeaponHand);
            if (rangedChargeArrowHand != null) {
                ToolAnimationOverrides.clear(rangedChargeArrowHand);
            }
            if (rangedChargeKind.suppressSprite()) {
                releaseBowSpriteSuppression();
            }
        }

        // Runs on every stop regardless of kind, then the fields return to their defaults (main
        // hand, no arrow hand, BOW) so the next charge starts from a known state.
        restoreAllCrossbowVisibility();
        rangedChargeActive = false;
        rangedChargeWeaponHand = class_1268.field_5808;
        rangedChargeArrowHand = null;
        rangedChargeKind = RangedChargeKind.BOW;
    }

    /**
     * Plays the release clip on one hand and schedules its stop after the clip's own length; does
     * nothing if any argument is null or the kind has no release clip.
     */
    private void playRangedReleaseClip(class_1657 player, class_1268 hand, RangedChargeKind kind) {
        if (player == null || hand == null || kind == null || kind.releaseClip().isEmpty()) {
            return;
        }

        // The hand mark is set before the trigger so the controller applies the clip to this hand.
        AnimatedTool.markNextActionHand(hand);
        BoneAnimationController.trigger(player, hand, kind.controller(), kind.releaseClip());
        double seconds = clipDurationSeconds(player, hand, kind.releaseClip());
        scheduleRangedReleaseStop(player, hand, seconds);
    }

    private void handleSpyglassUse(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopSpyglassUse(null);
            return;
        }
        if (!player.method_6115()) {
            stopSpyglassUse(player);
            return;
        }

        class_1799 useStack = player.method_6030();
        if (useStack == null || !(useStack.method_7909() instanceof class_5538)) {
            stopSpyglassUse(player);
            return;
        }

        // If no visual hand resolves, or the resolved hand no longer holds a proxied item, an
        // already running spyglass keeps its old hand instead of stopping mid-use; only a fresh
        // use is refused.
        class_1268 usedHand = resolveVisualHand(player, player.method_6058());
        if (usedHand == null) {
            if (!spyglassActive) {
                stopSpyglassUse(player);
                return;
            }
            usedHand = spyglassHand;
        }
        if (!ProxyItemHelper.requiresProxy(HandHelper.getConfiguredHandItem(player, usedHand))) {
            if (!spyglassActive) {
                stopSpyglassUse(player);
                return;
            }
            usedHand = spyglassHand;
        }

        // Restarts only when idle or when the hand changed, so a steady use does not retrigger the
        // clip every tick.
        if (!spyglassActive || spyglassHand != usedHand) {
            startSpyglassUse(player, usedHand);
        }
    }

    /**
     * Stops any previous spyglass first so its idle_stop transition is queued before the new clip
     * starts; zoom is disallowed again until later enabled.
     */
    private void startSpyglassUse(class_746 player, class_1268 hand) {
        ensureHandsRaised(player);
        stopSpyglassUse(player);

        AnimatedTool.markNextActionHand(hand);
        BoneAnimationController.trigger(player, hand, "Spyglass", "usespyglass");
        spyglassActive = true;
        spyglassHand = hand;
        spyglassZoomAllowed = false;
        stopIdleForHand(player, hand);
    }

    /**
     * State is cleared before playing idle_stop so a re-entrant call sees the spyglass as
     * inactive.
     */
    private void stopSpyglassUse(class_1657 player) {
        if (!spyglassActive) {
            return;
        }

        class_1268 hand = spyglassHand;
        spyglassActive = false;
        spyglassZoomAllowed = false;
        spyglassHand = class_1268.field_5808;

        if (player != null) {
            AnimatedTool.markNextActionHand(hand);
            BoneAnimationController.trigger(player, hand, "Spyglass", "idle_stop");
            stopTransition(player);
            // Replaces any pending transition; its cleanup stops the idle_stop clip once the game
            // time reaches the stop tick.
            transitionActive = true;
            transitionHand = hand;
            transitionCleanup = () -> BoneAnimationController.stop(player, hand, "Spyglass", "idle_stop");

            if (player.method_73183() != null) {
                // Clip length in seconds is turned into ticks at 20 per second, with at least 1
                // tick; for example a 0.4 s clip gives 8 ticks. A missing world leaves the stop
                // time at -1.
                long durationTicks = Math.max(1L,
                        Math.round(clipDurationSeconds(player, hand, "idle_stop") * 20.0D));
                transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
            } else {
                transitionStopGameTime = -1L;
            }

            BoneAnimationController.stop(player, hand, "Spyglass", "usespyglass");
        }

        releaseBowSpriteSuppression();
    }

    private void handleWaterFall(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopWaterFall(null);
            return;
        }

        // An active fall ends on landing on a solid block, entering water, or when vertical speed
        // rises above -0.05 (nearly stopped or moving up).
        if (fallToWaterActive
                && (isSupportedBySolid(player) || player.method_5799() || player.method_18798().field_1351 > -0.05)) {
            stopWaterFall(player);
            return;
        }
        if (fallToWaterActive) {
            return;
        }
        if (isSupportedBySolid(player) || player.method_5799()) {
            return;
        }

        // Only start once falling fast enough and far enough above water.
        if (player.method_18798().field_1351 > -0.3499999940395355) {
            return;
        }
        class_3965 impact = clipWaterBelow(player, 64.0);
        if (impact == null) {
            return;
        }
        double drop = player.method_23318() - impact.method_17784().field_1351;
        if (drop < 7.0) {
            return;
        }

        class_1268 hand = findAttackHand(player);
        if (hand == null) {
            hand = class_1268.field_5808;
        }
        startWaterFall(player, hand);
    }

    /**
     * Both hands always play the fall clips, whatever hand is preferred; the preferred hand is not
     * used here.
     */
    private void startWaterFall(class_746 player, class_1268 preferredHand) {
        stopWaterFall(player);
        ensureHandsRaised(player);
        fallToWaterHands.clear();

        for (class_1268 hand : class_1268.values()) {
            AnimatedTool.markNextActionHand(hand);
            BoneAnimationController.trigger(player, hand, "FallingWater", "falling_in_water");
            BoneAnimationController.trigger(player, hand, "FallingWaterLoop", "falling_in_water_loop");
            ArmAnimationOverrides.setForceRender(hand, true);
            fallToWaterHands.add(hand);
        }

        fallToWaterActive = true;
    }

    private void stopWaterFall(class_1657 player) {
        if (!fallToWaterActive) {
            return;
        }

        if (player != null) {
            // The hand set is copied because it is cleared below while the cleanup lambda still
            // needs it.
            EnumSet<class_1268> cleanupHands = EnumSet.copyOf(fallToWaterHands);
            for (class_1268 hand : cleanupHands) {
                BoneAnimationController.stop(player, hand, "FallingWaterLoop", "falling_in_water_loop");
                AnimatedTool.markNextActionHand(hand);
                BoneAnimationController.trigger(player, hand, "FallingWater", "idle_stop");
                BoneAnimationController.stop(player, hand, "FallingWater", "falling_in_water");
            }

            stopTransition(player);
            transitionActive = true;
            // The transition uses the main hand only for timing; the cleanup walks every hand that
            // was falling.
            transitionHand = class_1268.field_5808;
            transitionCleanup = () -> {
                for (class_1268 cleanupHand : cleanupHands) {
                    BoneAnimationController.stop(player, cleanupHand, "FallingWater", "idle_stop");
                    ArmAnimationOverrides.clear(cleanupHand);
                }
            };

            if (player.method_73183() != null) {
                long durationTicks = Math.max(1L,
                        Math.round(clipDurationSeconds(player, class_1268.field_5808, "idle_stop") * 20.0D));
                transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
            } else {
                transitionStopGameTime = -1L;
            }
        }

        fallToWaterHands.clear();
        fallToWaterActive = false;
    }

    private void handleSwimming(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopSwimming(null);
            updateSwimStrafeState(false, false, null, client);
            return;
        }

        boolean forwardKey = client.field_1690.field_1894.method_1434();
        boolean backwardKey = client.field_1690.field_1881.method_1434();
        // Submerged means the eyes are in water; a player touching water but not submerged is
        // treated as walking on water rather than swimming.
        boolean submerged = player.method_5869() || player.method_5777(class_3486.field_15517);
        boolean inFluid = player.method_5799() || submerged;
        // A blocked swim action cancels swimming, strafing and water walking, but strafe key state
        // is still tracked.
        if (isSwimmingActionBlocked()) {
            cancelSwimming(player);
            updateSwimStrafeState(inFluid, forwardKey, player, client);
            return;
        }
        updateSwimStrafeState(inFluid, forwardKey, player, client);
        if (!inFluid) {
            stopSwimming(player);
            stopWalkOnWater(player);
            return;
        }
        if (!submerged) {
            stopSwimming(player);
            startWalkOnWater(player);
            return;
        }

        double impulse = player.field_6250;
        double epsilon = 0.001D;
        boolean forwardInput = impulse > epsilon || forwardKey;
        boolean backwardInput = impulse < -epsilon || backwardKey;

        // Forward and backward together fall back to the movement impulse sign, then to the
        // forward key; 0 means no intended motion.
        double desiredDirection = 0.0D;
        if (forwardInput && !backwardInput) {
            desiredDirection = 1.0D;
        } else if (backwardInput && !forwardInput) {
            desiredDirection = -1.0D;
        } else if (forwardInput && backwardInput) {
            desiredDirection = Math.signum(impulse);
            if (desiredDirection == 0.0D) {
                desiredDirection = forwardKey ? 1.0D : (backwardKey ? -1.0D : 0.0D);
            }
        }

        // With no direction, strafing is updated as if forward were released so pending strafes
        // can play.
        if (desiredDirection == 0.0D) {
            updateSwimStrafeState(inFluid, false, player, client);
            ensureSwimmingCompletion(player);
            return;
        }

        if (!swimmingActive) {
            startSwimming(player, desiredDirection);
            return;
        }

        swimmingStopDeadline = -1L;
        // A change of sign restarts the clip with the new playback direction; the same sign keeps
        // the running clip.
        if (Math.signum(swimmingDirection) != Math.signum(desiredDirection)) {
            startSwimming(player, desiredDirection);
            return;
        }
    }

    private void updateSwimStrafeState(boolean inFluid, boolean forwardHeld, class_746 player, class_310 client) {
        if (client == null || client.field_1690 == null) {
            swimRightKeyDown = false;
            swimLeftKeyDown = false;
            swimRightPending = false;
            swimLeftPending = false;
            swimForwardHeldLast = false;
            stopSwimStrafe(player);
            return;
        }

        // True only on the tick forward goes from held to released, which lets held strafe keys
        // retrigger then.
        boolean forwardTransition = swimForwardHeldLast && !forwardHeld;
        swimForwardHeldLast = forwardHeld;

        boolean rightDown = client.field_1690.field_1849.method_1434();
        boolean leftDown = client.field_1690.field_1913.method_1434();

        if (!inFluid) {
            stopSwimStrafe(player);
            swimRightKeyDown = false;
            swimLeftKeyDown = false;
            swimRightPending = false;
            swimLeftPending = false;
            swimForwardHeldLast = false;
            return;
        }

        // While moving forward, strafe keys are remembered and played once forward is released.
        if (forwardHeld) {
            if (rightDown) {
                swimRightPending = true;
            }
            if (leftDown) {
                swimLeftPending = true;
            }
            stopSwimStrafe(player);
            swimRightKeyDown = rightDown;
            swimLeftKeyDown = leftDown;
            return;
        }

        boolean triggerRight = false;
        boolean triggerLeft = false;

        if (rightDown) {
            // A strafe starts on a fresh key press, on forward release, or when it was pending
            // from while moving forward.
            if (forwardTransition || !swimRightKeyDown || swimRightPending) {
                triggerRight = true;
            }
        }
        if (leftDown) {
            if (forwardTransition || !swimLeftKeyDown || swimLeftPending) {
                triggerLeft = true;
            }
        }

        if (triggerRight) {
            triggerSwimStrafe(player, "swiming_right");
            swimRightPending = false;
        }
        if (triggerLeft) {
            triggerSwimStrafe(player, "swiming_left");
            swimLeftPending = false;
        }

        swimRightKeyDown = rightDown;
        swimLeftKeyDown = leftDown;

        if (!rightDown) {
            swimRightPending = false;
        }
        if (!leftDown) {
            swimLeftPending = false;
        }

        // With neither strafe key held, the stop is delayed by a blend countdown instead of
        // happening at once.
        if (!rightDown && !leftDown) {
            scheduleSwimStrafeStopWithBlend();
        }
    }

    private void triggerSwimStrafe(class_746 player, String clip) {
        if (player == null || clip == null || clip.isEmpty()) {
            return;
        }

        ensureHandsRaised(player);
        swimStrafeBlendTicks = 0;
        swimStrafeStopScheduled = false;

        // Only hands needing a proxy get the clip; with none, strafing does not start and swimming
        // keeps running.
        EnumSet<class_1268> hands = collectProxyHands(player);
        if (hands.isEmpty()) {
            return;
        }

        // Swimming, walking on water, transitions and walking are stopped before the strafe so
        // their clips do not overlap it.
        cancelSwimming(player);
        stopTransition(player);
        stopWalk(player);

        for (class_1268 hand : hands) {
            AnimatedTool.markNextActionHand(hand);
            AnimatedTool.markNextActionFromUse(false);
            BoneAnimationController.trigger(player, hand, "SwimStrafe", clip);
            ArmAnimationOverrides.setForceRender(hand, true);
            swimmingStrafeClips.put(hand, clip);
        }
    }

    /**
     * Ends strafing with an idle_stop transition. With no strafe clips, or a null player, only the
     * counters and map are reset.
     */
    private void stopSwimStrafe(class_1657 player) {
        if (swimmingStrafeClips.isEmpty()) {
            swimStrafeBlendTicks = 0;
            swimStrafeStopScheduled = false;
            return;
        }

        if (player != null) {
            EnumSet<class_1268> handsToClear = EnumSet.noneOf(class_1268.class);
            for (Map.Entry<class_1268, String> entry : swimmingStrafeClips.entrySet()) {
                class_1268 hand = entry.getKey();
                String clip = entry.getValue();
                if (clip == null || clip.isEmpty()) {
                    continue;
                }

                AnimatedTool.markNextActionHand(hand);
                BoneAnimationController.trigger(player, hand, "SwimStrafe", "idle_stop");
                BoneAnimationController.stop(player, hand, "SwimStrafe", clip);
                handsToClear.add(hand);
            }

            if (!handsToClear.isEmpty()) {
                stopTransition(player);
                transitionActive = true;
                transitionHand = class_1268.field_5808;
                transitionCleanup = () -> {
                    // If swimming restarted before the transition ends, the cleanup skips clearing
                    // so the arm overrides stay for the swim clip.
                    if (swimmingActive) {
                        return;
                    }
                    for (class_1268 h : handsToClear) {
                        BoneAnimationController.stop(player, h, "SwimStrafe", "idle_stop");
                        ArmAnimationOverrides.clear(h);
                    }
                };

                if (player.method_73183() != null) {
                    long durationTicks = Math.max(1L,
                            Math.round(clipDurationSeconds(player, class_1268.field_5808, "idle_stop") * 20.0D));
                    transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
                } else {
                    transitionStopGameTime = -1L;
                }
            }
        }

        swimmingStrafeClips.clear();
        swimStrafeBlendTicks = 0;
        swimStrafeStopScheduled = false;
    }

    /**
     * Sets a 6-tick blend only once per stop; repeated calls do not extend it.
     */
    private void scheduleSwimStrafeStopWithBlend() {
        if (!swimmingStrafeClips.isEmpty() && !swimStrafeStopScheduled) {
            swimStrafeBlendTicks = 6;
            swimStrafeStopScheduled = true;
        }
    }

    /**
     * Counts the blend down one per tick and stops strafing when it hits zero.
     */
    private void tickSwimStrafeBlend(class_746 player) {
        if (!swimStrafeStopScheduled || swimStrafeBlendTicks <= 0) {
            return;
        }

        swimStrafeBlendTicks--;
        if (swimStrafeBlendTicks == 0) {
            stopSwimStrafe(player);
        }
    }

    /**
     * Does nothing without a player, so state of a missing player is not reset here.
     */
    private void cancelSwimming(class_746 player) {
        if (player == null) {
            return;
        }
        stopSwimStrafe(player);
        stopSwimming(player);
        stopWalkOnWater(player);
    }

    /**
     * Direction is passed as activation speed so -1 plays the clip backward; the speed is reset
     * after both hands so later triggers are unaffected.
     */
    private void startSwimming(class_746 player, double direction) {
        stopSwimming(player);
        swimmingHands.clear();

        // Walking on water is not stopped outright but given a blend, so the swim clip eases in.
        if (walkOnWaterActive) {
            scheduleWalkOnWaterStopWithBlend();
        }

        ensureHandsRaised(player);

        for (class_1268 hand : class_1268.values()) {
            AnimatedTool.markNextActionHand(hand);
            AnimatedTool.markNextActivationSpeed(direction);
            AnimatedTool.markNextActionFromUse(false);
            BoneAnimationController.trigger(player, hand, "Swimming", "swiming");
            ArmAnimationOverrides.setForceRender(hand, true);
            swimmingHands.add(hand);
        }

        AnimatedTool.resetActivationSpeed();
        swimmingDirection = direction;
        swimmingActive = true;
        swimmingStopDeadline = -1L;
    }

    private void startWalkOnWater(class_746 player) {
        // The 6-tick exit grace is refreshed on each call while the player stays on the water
        // surface.
        if (walkOnWaterActive) {
            // Already walking on water: cancel any pending stop/blend and refresh the exit grace.
            walkOnWaterStopScheduled = false;
            walkOnWaterBlendTicks = 0;
            resetWalkOnWaterPose();
            walkOnWaterExitGrace = 6;
            return;
        }

        // First start: walking and idle clips are stopped per hand before the water walk clip, so
        // both hands end up in walkOnWaterHands and the state becomes active.
        walkOnWaterHands.clear();
        walkOnWaterPausedHands.clear();
        stopWalk(player);
        stopIdle(player);

        ensureHandsRaised(player);

        for (class_1268 hand : class_1268.values()) {
            stopWalkAnimation(player, hand);
            stopIdleForHand(player, hand);
            triggerWalkOnWaterForHand(player, hand);
        }

        walkOnWaterBlendTicks = 0;
        walkOnWaterStopScheduled = false;
        walkOnWaterExitGrace = 6;
        resetWalkOnWaterPose();
    }

    private void stopWalkOnWater(class_746 player) {
        // Stops only if active or any hand is still tracked; otherwise only the pose is reset.
        if (!walkOnWaterActive && walkOnWaterHands.isEmpty()) {
            resetWalkOnWaterPose();
            return;
        }

        if (player != null) {
            EnumSet<class_1268> cleanupHands = EnumSet.copyOf(walkOnWaterHands);
            for (class_1268 hand : cleanupHands) {
                AnimatedTool.markNextActionHand(hand);
                BoneAnimationController.trigger(player, hand, "WalkOnWater", "idle_stop");
                BoneAnimationController.stop(player, hand, "WalkOnWater", "walk_on_water");
            }

            stopTransition(player);
            transitionActive = true;
            transitionHand = class_1268.field_5808;
            transitionCleanup = () -> {
                for (class_1268 hand : cleanupHands) {
                    BoneAnimationController.stop(player, hand, "WalkOnWater", "idle_stop");
                    ArmAnimationOverrides.clear(hand);
                }
            };

            if (player.method_73183() != null) {
                long durationTicks = Math.max(1L,
                        Math.round(clipDurationSeconds(player, class_1268.field_5808, "idle_stop") * 20.0D));
                transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
            } else {
                transitionStopGameTime = -1L;
            }
        }

        walkOnWaterHands.clear();
        walkOnWaterActive = false;
        walkOnWaterBlendTicks = 0;
        walkOnWaterStopScheduled = false;
        walkOnWaterExitGrace = 0;
        walkOnWaterPausedHands.clear();
        resetWalkOnWaterPose();
    }

    /**
     * Marks the state active as soon as one hand is triggered.
     */
    private void triggerWalkOnWaterForHand(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }

        ensureHandsRaised(player);

        AnimatedTool.markNextActionHand(hand);
        AnimatedTool.markNextActionFromUse(false);

        BoneAnimationController.trigger(player, hand, "WalkOnWater", "walk_on_water");
        ArmAnimationOverrides.setForceRender(hand, true);

        walkOnWaterHands.add(hand);
        walkOnWaterActive = true;
    }
}
