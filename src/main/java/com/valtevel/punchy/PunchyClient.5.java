package com.valtevel.punchy;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_9362;

public class PunchyClient {
    private final Map<class_1268, Double> deferredWalkRequests = new EnumMap<>(class_1268.class);
    private boolean consuming = false;
    private boolean transitionActive = false;
    private class_1268 transitionHand = class_1268.field_5808;
    private long transitionStopGameTime = -1;
    private Runnable transitionCleanup = null;
    private boolean rangedChargeActive = false;
    private final Map<class_1268, Long> rangedReleaseStopTimes = new EnumMap<>(class_1268.class);
    private final Map<class_1268, ReleaseCleanup> rangedReleaseCleanup = new EnumMap<>(class_1268.class);
    private boolean spyglassActive = false;
    private boolean fallToWaterActive = false;
    private boolean swimmingActive = false;
    private double swimmingDirection = 1.0;
    private final EnumSet<class_1268> swimmingHands = EnumSet.noneOf(class_1268.class);
    private long swimmingStopDeadline = -1;
    private final EnumSet<class_1268> fallingHands = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, String> fallingClips = new EnumMap<>(class_1268.class);
    private boolean fallChargeActive = false;
    private double fallChargeStartY = Double.NaN;
    private boolean shieldActive = false;
    private final EnumSet<class_1268> walkingHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> jumpHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> jumpHoldHands = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, Double> jumpHoldProgress = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Long> jumpStopTimes = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Double> jumpClipDurations = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Double> walkSpeedByHand = new EnumMap<>(class_1268.class);
    private boolean walkActive = false;
    private double walkSpeedMultiplier = 1.0;
    private boolean jumpActive = false;
    private boolean wasOnGround = true;
    private boolean landingArmed = false;
    private final Map<class_1268, Long> landingStopTimes = new EnumMap<>(class_1268.class);
    // What started the current action, if anything.
    private enum ActivationSource {
        NONE,
        PUNCH,
        LOOP,
        USE
    }
    private ActivationSource activationSource = ActivationSource.NONE;
    private boolean walkOnWaterActive = false;
    private final EnumSet<class_1268> walkOnWaterHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> walkOnWaterPausedHands = EnumSet.noneOf(class_1268.class);
    private boolean walkOnWaterStopScheduled = false;
    private int walkOnWaterBlendTicks = 0;
    private double walkOnWaterAnimSpeed = 1.0;
    private int walkOnWaterExitGrace = 0;
    private record ReleaseCleanup(
        class_1268 arrowHand,
        boolean clearArrow,
        boolean releaseSprite,
        String controller,
        String releaseClip
    ) {
    }

    private void stopWalkOnWaterForHand(class_1657 player, class_1268 hand) {
        if (hand == null) {
            return;
        }
        if (player != null && walkOnWaterHands.contains(hand)) {
            BoneAnimationController.stop(player, hand, "WalkOnWater", "walk_on_water");
        }
        walkOnWaterHands.remove(hand);
        if (walkOnWaterHands.isEmpty()) {
            walkOnWaterActive = false;
        }
    }

    private void resetWalkOnWaterPose() {
        walkOnWaterAnimSpeed = 1.0;
    }

    private void scheduleWalkOnWaterStopWithBlend() {
        if (!walkOnWaterActive) {
            return;
        }
        if (walkOnWaterStopScheduled) {
            return;
        }
        // Grace period and blend ticks so the stop eases out instead of snapping.
        walkOnWaterExitGrace = 6;
        walkOnWaterBlendTicks = Math.max(walkOnWaterBlendTicks, 8);
        walkOnWaterStopScheduled = true;
    }

    private void stopSwimming(class_1657 player) {
        if (!swimmingActive && swimmingHands.isEmpty()) {
            swimmingDirection = 1.0;
            swimmingStopDeadline = -1;
            return;
        }
        if (player != null) {
            // The hands are copied because swimmingHands is cleared below while the deferred
            // cleanup still needs to know which hands to stop.
            EnumSet<class_1268> cleanupHands = EnumSet.copyOf(swimmingHands);
            for (class_1268 hand : cleanupHands) {
                AnimatedTool.markNextActionHand(hand);
                BoneAnimationController.trigger(player, hand, "Swimming", "idle_stop");
                BoneAnimationController.stop(player, hand, "Swimming", "swiming");
            }
            // Any earlier transition is stopped first so its cleanup runs before this one replaces
            // transitionCleanup; otherwise the older cleanup would be lost.
            stopTransition(player);
            transitionActive = true;
            transitionHand = class_1268.field_5808;
            transitionCleanup = () -> {
                for (class_1268 hand : cleanupHands) {
                    BoneAnimationController.stop(player, hand, "Swimming", "idle_stop");
                    ArmAnimationOverrides.clear(hand);
                }
            };
            if (player.method_73183() != null) {
                // Clip length in seconds is turned into game ticks at 20 per second and floored at
                // 1 tick; for example a 0.4 s clip gives a stop 8 ticks after the current game
                // time.
                long durationTicks = Math.max(1L, Math.round(clipDurationSeconds(player, class_1268.field_5808, "idle_stop") * 20.0));
                transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
            } else {
                // With no world time a stop tick cannot be computed, so -1 marks the transition as
                // having no scheduled end.
                transitionStopGameTime = -1;
            }
            class_310 client = class_310.method_1551();
            if (client != null) {
                ensureIdle(client);
            }
        }
        swimmingHands.clear();
        swimmingActive = false;
        swimmingDirection = 1.0;
        AnimatedTool.resetActivationSpeed();
        swimmingStopDeadline = -1;
    }

    private void ensureSwimmingCompletion(class_746 player) {
        if (!swimmingActive) {
            return;
        }
        // Without a player or world time the deadline cannot be measured, so swimming is stopped
        // at once.
        if (player == null || player.method_73183() == null) {
            stopSwimming(player);
            return;
        }
        long gameTime = player.method_73183().method_75260();
        // A negative deadline means none is set yet: the first call only records the deadline, and
        // the stop check happens on later calls.
        if (swimmingStopDeadline < 0) {
            // The duration is sampled from one hand only, the main hand when no swimming hand is
            // recorded, so both hands share a single deadline.
            class_1268 sampleHand = swimmingHands.isEmpty() ? class_1268.field_5808 : swimmingHands.iterator().next();
            long ticks = swimmingDurationTicks(player, sampleHand);
            swimmingStopDeadline = gameTime + ticks;
            return;
        }
        if (gameTime >= swimmingStopDeadline) {
            stopSwimming(player);
        }
    }

    private void startJump(class_746 player) {
        if (!Punchy.JUMP_PHYSICS_ENABLED) {
            return;
        }
        if (jumpActive) {
            return;
        }
        EnumSet<class_1268> hands = collectProxyHands(player);
        if (hands.isEmpty()) {
            return;
        }
        stopTransition(player);
        stopWalk(player);
        jumpActive = true;
        // Marking the player as airborne and arming the landing ensures a landing is detected on
        // the next ground contact even if the jump started on the ground.
        wasOnGround = false;
        landingArmed = true;
        for (class_1268 hand : hands) {
            // A negative impulse pushes the jump spring one way; triggerLanding later applies a
            // positive one to the same spring.
            jumpSpringState(hand).impulse(-3.2f);
        }
    }

    private void stopJump(class_1657 player) {
        // With nothing active, only the hold and clip bookkeeping is cleared and no animation stop
        // calls are made.
        if (!jumpActive && jumpHands.isEmpty() && jumpStopTimes.isEmpty()) {
            jumpHoldHands.clear();
            jumpHoldProgress.clear();
            jumpClipDurations.clear();
            return;
        }
        if (player != null) {
            EnumSet<class_1268> handsToStop = EnumSet.noneOf(class_1268.class);
            handsToStop.addAll(jumpHands);
            handsToStop.addAll(jumpStopTimes.keySet());
            // When no hand is tracked, both hands are stopped so a jump clip started without
            // bookkeeping cannot remain playing.
            if (handsToStop.isEmpty()) {
                handsToStop.add(class_1268.field_5808);
                handsToStop.add(class_1268.field_5810);
            }
            for (class_1268 hand : handsToStop) {
                BoneAnimationController.stop(player, hand, "Jump", "jump");
                ArmAnimationOverrides.clear(hand);
            }
        }
        jumpHands.clear();
        jumpStopTimes.clear();
        jumpHoldHands.clear();
        jumpHoldProgress.clear();
        jumpClipDurations.clear();
        // Falling animations end along with the jump, which also resets the fall charge.
        stopFallingAnimations(player);
        jumpActive = false;
    }

    private void stopLanding(class_1657 player) {
        if (landingStopTimes.isEmpty()) {
            return;
        }
        if (player != null) {
            for (class_1268 hand : landingStopTimes.keySet()) {
                BoneAnimationController.stop(player, hand, "Landing", "landing");
                ArmAnimationOverrides.clear(hand);
            }
        }
        landingStopTimes.clear();
    }

    private void finishJumpAfterGround(class_746 player) {
        if (player == null) {
            return;
        }
        EnumSet<class_1268> handsToResume = EnumSet.noneOf(class_1268.class);
        handsToResume.addAll(jumpHands);
        handsToResume.addAll(jumpHoldHands);
        stopFallingAnimations(player);
        // jumpActive is cleared on both paths; with no hands to resume there is nothing to
        // schedule.
        if (handsToResume.isEmpty()) {
            jumpActive = false;
            return;
        }
        for (class_1268 hand : handsToResume) {
            resumeJumpHold(player, hand);
        }
        jumpActive = false;
    }

    private void resumeJumpHold(class_1657 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        boolean wasHolding = jumpHoldHands.remove(hand);
        // A stored duration takes priority; note that the fallback duration is still computed even
        // when a stored value exists, because getOrDefault evaluates its argument first.
        double clipSeconds = jumpClipDurations.getOrDefault(hand, clipDurationSeconds(player, hand, "jump"));
        if (clipSeconds <= 0) {
            // A zero or negative clip length falls back to 0.75 s.
            clipSeconds = 0.75;
        }
        double remaining;
        if (wasHolding) {
            double pausedAt = jumpHoldProgress.getOrDefault(hand, clipSeconds);
            // The rest of the clip runs from where it was paused, floored at 0.01 s; for example a
            // 0.75 s clip paused at 0.5 s leaves 0.25 s.
            remaining = Math.max(0.01, clipSeconds - pausedAt);
        } else {
            // A hand that was not holding gets only a short 0.1 s tail.
            remaining = 0.1;
        }
        jumpHoldProgress.remove(hand);
        scheduleJumpStop(player, hand, remaining);
    }

    private void triggerLanding(class_1657 player) {
        if (!Punchy.JUMP_PHYSICS_ENABLED) {
            return;
        }
        if (player == null) {
            return;
        }
        EnumSet<class_1268> hands = collectProxyHands(player);
        if (hands.isEmpty()) {
            return;
        }
        for (class_1268 hand : hands) {
            jumpSpringState(hand).impulse(4.0f);
        }
    }

    private void scheduleLandingStop(class_1657 player, class_1268 hand) {
        if (player == null || hand == null || player.method_73183() == null) {
            return;
        }
        long ticks = landingDurationTicks(player, hand);
        long stopTime = player.method_73183().method_75260() + ticks;
        landingStopTimes.put(hand, stopTime);
    }

    private void scheduleJumpStop(class_1657 player, class_1268 hand, double seconds) {
        if (player == null || hand == null || player.method_73183() == null) {
            return;
        }
        long gameTime = player.method_73183().method_75260();
        scheduleJumpStop(player, hand, seconds, gameTime);
    }

    private void scheduleJumpStop(class_1657 player, class_1268 hand, double seconds, long currentGameTime) {
        if (player == null || hand == null || player.method_73183() == null) {
            return;
        }
        if (seconds <= 0) {
            // A zero or negative duration becomes 0.1 s so the stop is still scheduled in the
            // future.
            seconds = 0.1;
        }
        // The jump clip plays at 1.3 times speed, so the wall time is shortened: 0.25 s / 1.3 * 20
        // rounds to a stop 4 ticks later.
        double speed = 1.3;
        long ticks = Math.max(1L, Math.round((seconds / Math.max(0.001, speed)) * 20.0));
        long stopTime = currentGameTime + ticks;
        jumpStopTimes.put(hand, stopTime);
    }

    private void startFallingAnimation(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        ensureHandsRaised(player);
        class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
        // Only a mace, identified by its item class, starts the fall charge; empty hands and other
        // items are ignored.
        if (held == null || held.method_7960() || !(held.method_7909() instanceof class_9362)) {
            return;
        }
        // This check follows ensureHandsRaised so the hands are raised even when the charge is
        // already playing.
        if (fallingHands.contains(hand)) {
            return;
        }
        // The mace charge takes over the hand, so walk-on-water, walk and idle stop first.
        stopWalkOnWater(player);
        AnimatedTool.markNextActionHand(hand);
        stopWalkAnimation(player, hand);
        stopIdleForHand(player, hand);
        AnimatedTool.markNextActivationSpeed(1.0);
        String clip = "attack_mace_charge";
        BoneAnimationController.trigger(player, hand, "FallCharge", clip);
        ArmAnimationOverrides.setForceRender(hand, true);
        fallingHands.add(hand);
        fallingClips.put(hand, clip);
    }

    private void stopFallingAnimations(class_1657 player) {
        if (fallingHands.isEmpty()) {
            return;
        }
        EnumSet<class_1268> active = EnumSet.copyOf(fallingHands);
        for (class_1268 hand : active) {
            stopFallingAnimation(player, hand);
        }
        resetFallCharge(player);
    }

    private void stopFallingAnimation(class_1657 player, class_1268 hand) {
        if (hand == null) {
            return;
        }
        // The clip entry is removed before the early return, so a hand with no clip is still
        // dropped from both collections.
        String clip = fallingClips.remove(hand);
        fallingHands.remove(hand);
        if (clip == null || clip.isEmpty()) {
            return;
        }
        if (player != null) {
            AnimatedTool.markNextActionHand(hand);
            // idle_stop is triggered before the charge clip is stopped so the hand blends out
            // instead of snapping back; the transition cleanup stops idle_stop once it has played
            // through.
            BoneAnimationController.trigger(player, hand, "FallCharge", "idle_stop");
            BoneAnimationController.stop(player, hand, "FallCharge", clip);
            stopTransition(player);
            transitionActive = true;
            transitionHand = hand;
            transitionCleanup = () -> {
                BoneAnimationController.stop(player, hand, "FallCharge", "idle_stop");
                ArmAnimationOverrides.clear(hand);
            };
            if (player.method_73183() != null) {
                long durationTicks = Math.max(1L, Math.round(clipDurationSeconds(player, hand, "idle_stop") * 20.0));
                transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
            } else {
                transitionStopGameTime = -1;
            }
            // Fall-charge state is reset only when a player is present.
            fallChargeActive = false;
            fallChargeStartY = Double.NaN;
            AnimatedTool.resetActivationSpeed();
        }
    }

    private void scheduleRangedReleaseStop(class_1657 player, class_1268 hand, double seconds) {
        if (player == null || hand == null || player.method_73183() == null) {
            return;
        }
        if (seconds <= 0) {
            // A zero or negative duration becomes 0.25 s, giving a 5-tick stop.
            seconds = 0.25;
        }
        long ticks = Math.max(1L, Math.round(seconds * 20.0));
        long stopTime = player.method_73183().method_75260() + ticks;
        rangedReleaseStopTimes.put(hand, stopTime);
    }

    private void queueRangedReleaseCleanup(class_1268 weaponHand, class_1268 arrowHand, RangedChargeKind kind) {
        // The arrow hand is cleared only when the kind uses it, a hand was given, and the kind has
        // an arrow clip.
        boolean clearArrow = kind.usesArrowHand() && arrowHand != null && !kind.arrowClip().isEmpty();
        String releaseClip = kind.releaseClip();
        String controller = kind.controller();
        rangedReleaseCleanup.put(weaponHand, new ReleaseCleanup(
            arrowHand,
            clearArrow,
            kind.suppressSprite(),
            controller,
            releaseClip
        ));
    }

    private void finalizeQueuedRelease(class_746 player, class_1268 weaponHand) {
        ReleaseCleanup cleanup = rangedReleaseCleanup.remove(weaponHand);
        if (player != null && cleanup != null && cleanup.releaseClip() != null && !cleanup.releaseClip().isEmpty()) {
            BoneAnimationController.stop(player, weaponHand, cleanup.controller(), cleanup.releaseClip());
            if (cleanup.clearArrow()) {
                class_1268 arrowHand = cleanup.arrowHand();
                if (arrowHand != null) {
                    BoneAnimationController.stop(player, arrowHand, cleanup.controller(), cleanup.releaseClip());
                }
            }
        }
        // Without a queued cleanup, the overrides for the weapon hand are still cleared and idle
        // is still restored, so a release never leaves the hand overridden.
        if (cleanup == null) {
            finalizeRangedReleaseCleanup(player, weaponHand, null, false);
            ensureIdleAfterAction(player, weaponHand);
            return;
        }
        finalizeRangedReleaseCleanup(
            player,
            weaponHand,
            cleanup.clearArrow() ? cleanup.arrowHand() : null,
            cleanup.releaseSprite()
        );
        ensureIdleAfterAction(player, weaponHand);
    }

    private void finalizeRangedReleaseCleanup(class_1657 player, class_1268 weaponHand, class_1268 arrowHand, boolean releaseSprite) {
        ArmAnimationOverrides.clear(weaponHand);
        ToolAnimationOverrides.clear(weaponHand);
        if (arrowHand != null) {
            ToolAnimationOverrides.clear(arrowHand);
            restoreArrowHandState(arrowHand);
        }
        if (releaseSprite) {
            releaseBowSpriteSuppression();
        }
    }

    private void updateLandingStops(class_1657 player) {
        if (landingStopTimes.isEmpty()) {
            return;
        }
        if (player == null) {
            return;
        }
        // With no world time, game time is taken as 0, so only stops scheduled at tick 0 or
        // earlier can fire.
        long gameTime = player.method_73183() != null ? player.method_73183().method_75260() : 0L;
        var iterator = landingStopTimes.entrySet().iterator();
        boolean stoppedAny = false;
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (gameTime >= entry.getValue()) {
                class_1268 hand = entry.getKey();
                BoneAnimationController.stop(player, hand, "Landing", "landing");
                ArmAnimationOverrides.clear(hand);
                // Removal goes through the iterator so the map can shrink during the loop without
                // a concurrent-modification error.
                iterator.remove();
                stoppedAny = true;
            }
        }
        if (stoppedAny) {
            // Once a landing clip ends, walking is re-evaluated so the walk animation can resume
            // on that hand.
            handleWalk(class_310.method_1551());
        }
    }

    private void updateJumpStops(class_1657 player) {
        if (jumpStopTimes.isEmpty() || player == null || player.method_73183() == null) {
            return;
        }
        long gameTime = player.method_73183().method_75260();
        var iterator = jumpStopTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (gameTime >= entry.getValue()) {
                class_1268 hand = entry.getKey();
                BoneAnimationController.stop(player, hand, "Jump", "jump");
                ArmAnimationOverrides.clear(hand);
                iterator.remove();
                jumpHands.remove(hand);
                jumpHoldHands.remove(hand);
                jumpHoldProgress.remove(hand);
                jumpClipDurations.remove(hand);
            }
        }
        // The jump counts as finished only when no stops are pending and no jump hands remain.
        if (jumpStopTimes.isEmpty() && jumpHands.isEmpty()) {
            jumpActive = false;
        }
    }

    private void handleWalk(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopWalk(null);
            return;
        }
        boolean surface = isOnWaterSurface(player);
        if (surface) {
            // Walk-on-water restarts only when it is not already running, not paused, and not
            // winding down; the stop call first clears any leftover hand state.
            if (!walkOnWaterActive && walkOnWaterPausedHands.isEmpty() && !walkOnWaterStopScheduled) {
                stopWalkOnWater(player);
                startWalkOnWater(player);
            }
            // Each tick on the surface refills the grace counter, so leaving the surface for fewer
            // than 6 ticks does not end the effect.
            walkOnWaterExitGrace = 6;
            return;
        }

        // Paused walk-on-water hands block all walk handling until they are resumed.
        if (!walkOnWaterPausedHands.isEmpty()) {
            return;
        }

        if (walkOnWaterActive) {
            if (walkOnWaterExitGrace > 0) {
                walkOnWaterExitGrace--;
                return;
            }
            if (walkOnWaterStopScheduled) {
                // An already scheduled stop is left to finish its blend rather than being cut
                // short here.
                return;
            }
            stopWalkOnWater(player);
        }

        if (jumpActive || swimmingActive || fallToWaterActive) {
            stopWalk(player);
            return;
        }
        EnumSet<class_1268> proxyHands = collectProxyHands(player);
        if (proxyHands.isEmpty()) {
            stopWalk(player);
            return;
        }
        if (!isSupportedBySolid(player) || player.method_5799() || player.method_5869() || player.method_6128()) {
            stopWalk(player);
            return;
        }
        if (!isMovingHorizontally(player)) {
            stopWalk(player);
            return;
        }
        // Hands that are already walking stay eligible even if they have since become busy; only
        // new hands are checked for busy state.
        EnumSet<class_1268> eligibleHands = EnumSet.copyOf(walkingHands);
        for (class_1268 hand : proxyHands) {
            if (eligibleHands.contains(hand) || isHandBusy(hand)) {
                continue;
            }
            eligibleHands.add(hand);
        }
        if (eligibleHands.isEmpty()) {
            stopWalk(player);
            return;
        }
        double speed = player.method_5624() ? 1.3 : 1.0;
        // The walk restarts only when it is inactive, the sprint speed changes by more than 0.001,
        // or the set of hands changes.
        if (!walkActive || Math.abs(speed - walkSpeedMultiplier) > 0.001 || !eligibleHands.equals(walkingHands)) {
            startWalk(player, eligibleHands, speed);
        }
    }

    private boolean isSwimmingActionBlocked() {
        if (activationSource != ActivationSource.NONE) {
            return true;
        }
        return consuming || shieldActive || spyglassActive || rangedChargeActive;
    }

    private void startWalk(class_746 player, EnumSet<class_1268> hands, double speed) {
        if (player == null || hands == null || hands.isEmpty()) {
            stopWalk(player);
            return;
        }
        // With the same set of hands, only the speed and spring impulse are refreshed, so the
        // clips are not restarted.
        if (walkActive && hands.equals(walkingHands)) {
            walkSpeedMultiplier = speed;
            for (class_1268 hand : hands) {
                walkSpeedByHand.put(hand, speed);
                deferredWalkRequests.remove(hand);
                applyWalkSpringImpulse(hand, speed);
            }
            return;
        }
        EnumSet<class_1268> previous = walkingHands.clone();
        if (!previous.isEmpty() && player != null) {
            for (class_1268 hand : previous) {
                // Only hands that are leaving the set have their walk animation stopped; hands
                // that stay keep playing.
                if (!hands.contains(hand)) {
                    stopWalkAnimation(player, hand);
                }
            }
        }
        walkActive = true;
        walkSpeedMultiplier = speed;
        walkingHands.clear();
        walkingHands.addAll(hands);
        EnumSet<class_1268> toStart = EnumSet.copyOf(hands);
        toStart.removeAll(previous);
        for (class_1268 hand : hands) {
            walkSpeedByHand.put(hand, speed);
            deferredWalkRequests.remove(hand);
            if (!toStart.contains(hand)) {
                continue;
            }
            // A hand still in an idle transition has its walk deferred, keeping the requested
            // speed for later, rather than starting over the transition.
            if (hasIdleTransitionInFlight(hand)) {
                deferredWalkRequests.put(hand, speed);
                continue;
            }
            applyWalkSpringImpulse(hand, speed);
            playWalkAnimation(player, hand, speed);
        }
    }

}
