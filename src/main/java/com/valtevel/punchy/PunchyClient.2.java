package com.valtevel.punchy;

import com.valtevel.punchy.client.debug.AnchorDebugProbe;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.client.render.HandSwayPhysics;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.client.tuning.TuningKeybinds;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_746;

/**
 * Client-side animation driver that turns input and player state into per-hand clips, spring poses
 * and lantern physics. Per-tick state (input edges, activation, transitions) is updated in
 * onClientTick; per-frame springs and physics advance in onRenderFrame from wall-clock time.
 */
public class PunchyClient {
    /**
     * Static so other classes can read the block position under the crosshair while the attack key
     * is held; it is null when the key is up or the crosshair is not on a block.
     */
    public static class_2338 lastMiningTargetPos = null;
    private boolean offhandHoldActive = false;
    private boolean mainHandHiddenForSwap = false;
    /**
     * Starts true and is set back to true by resetState, so each new session redoes the offhand
     * lowering setup once.
     */
    private boolean needsOffhandLowerBootstrap = true;
    private final Map<class_1268, LanternPhysicsState> lanternPhysics = new EnumMap<>(class_1268.class);
    private final Map<class_1268, LanternGripState> lanternGrips = new EnumMap<>(class_1268.class);
    private final Map<class_1268, JumpSpringState> jumpSprings = new EnumMap<>(class_1268.class);
    private final Map<class_1268, SneakSpringState> sneakSprings = new EnumMap<>(class_1268.class);
    private final Map<class_1268, IdleSpringState> idleSprings = new EnumMap<>(class_1268.class);
    private final Map<class_1268, WalkSpringState> walkSprings = new EnumMap<>(class_1268.class);
    private final Map<class_1268, PunchLoopState> punchLoops = new EnumMap<>(class_1268.class);
    /**
     * Nanosecond timestamps for fixed-step accumulation. They are seeded at construction, so the
     * first frame's dt covers the time since this object was created; the remainder clamp limits
     * that jump.
     */
    private long lastLanternTickTime = System.nanoTime();
    private long lastWalkTickTime = System.nanoTime();
    private float lanternTimeRemainder = 0.0F;
    private float springTimeRemainder = 0.0F;
    private float idleTimeRemainder = 0.0F;
    private float walkTimeRemainder = 0.0F;
    private boolean consuming = false;
    private class_1268 consumeHand = class_1268.field_5808;
    private boolean wasAttacking = false;
    private int attackHoldTicks = 0;
    private boolean attackLoopArmed = false;
    private boolean wasUsing = false;
    private class_1268 activationHand = class_1268.field_5808;
    private boolean transitionActive = false;
    private class_1268 transitionHand = class_1268.field_5808;
    private long transitionStopGameTime = -1L;
    private final Map<class_1268, Long> rangedReleaseStopTimes = new EnumMap<>(class_1268.class);
    private final Map<class_1268, ReleaseCleanup> rangedReleaseCleanup = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Boolean> crossbowHiddenStates = new EnumMap<>(class_1268.class);
    private final EnumSet<class_1268> selectSuppressionHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> walkingHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> selectHands = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, Long> selectStopDeadlines = new EnumMap<>(class_1268.class);
    private final Map<class_1268, String> activeSelectClips = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Double> walkSpeedByHand = new EnumMap<>(class_1268.class);
    private boolean walkActive = false;
    private double walkSpeedMultiplier = 1.0;
    private long lastJumpSpringLogTick = Long.MIN_VALUE;
    private final Map<class_1268, JumpSpringPose> lastLoggedJumpSpringPoses = new EnumMap<>(class_1268.class);
    private boolean idlePrimedThisSession = false;

    private enum ActivationSource {
        NONE,
        PUNCH,
        LOOP,
        USE
    }

    private ActivationSource activationSource = ActivationSource.NONE;
    private boolean activationTargetIsEntity = false;
    private boolean pendingUseTrigger = false;
    private class_1268 pendingUseHand = class_1268.field_5808;
    private boolean pendingUseInteractsWithBlock = false;
    private class_1268 useAnimationHand = class_1268.field_5808;
    private boolean useInteractsWithBlock = false;
    private boolean useClickConsumed = false;
    private class_1268 lockedUseHand = null;
    private final Map<class_1268, String> lastActivationClip = new EnumMap<>(class_1268.class);

    /**
     * Smoothed 0..1 weight that eases a hand toward or away from its lantern grip pose.
     */
    private static final class LanternGripState {
        private static final float SPEED = 8.0F;
        private float blend;

        /**
         * Exponential approach with alpha = clamp(dt * 8, 0, 1). At 60 fps dt is about 0.0167, so
         * alpha is about 0.133 and blend covers 13% of the gap each frame. Any dt of 0.125 s or
         * more snaps straight to the target.
         */
        void tick(boolean active, float dt) {
            float target = active ? 1.0F : 0.0F;
            float alpha = class_3532.method_15363(dt * SPEED, 0.0F, 1.0F);
            blend = class_3532.method_16439(alpha, blend, target);
        }

        void reset() {
            blend = 0.0F;
        }

        float blend() {
            return blend;
        }
    }

    private record AttackTarget(boolean entity, boolean block) {}

    /**
     * Runs once per client tick. The order matters: the attack and use edges are read before
     * pending triggers and transitions are processed, and ensureIdle runs last so it sees every
     * state change made earlier in this tick.
     */
    private void onClientTick(class_310 client) {
        TuningKeybinds.handleClientTick(client);
        AnchorDebugProbe.tick(client);
        class_746 player = client.field_1724;
        // With no player or world, for example on a menu or after a disconnect, all animation
        // state is torn down so nothing carries into the next world.
        if (player == null || client.field_1687 == null) {
            resetCameraLag();
            resetState(client);
            return;
        }

        // The idle state is primed once per session; resetState clears the flag so the next world
        // primes it again.
        if (!idlePrimedThisSession) {
            primeIdleState(player);
        }
        maintainFlintAndSteelVisibility();

        class_239 crosshair = client.field_1765;
        // Only a non-air block under the crosshair counts as a block target.
        boolean hasBlockTarget = false;
        if (crosshair instanceof class_3965 blockHit
            && crosshair.method_17783() == class_239.class_240.field_1332) {
            class_2680 state = client.field_1687.method_8320(blockHit.method_17777());
            hasBlockTarget = state != null && !state.method_26215();
        }

        boolean attackKeyDown = client.field_1690.field_1886.method_1434();
        boolean attackBlocked = player.method_6039();
        // A new punch starts only on the press edge (the key was not held last tick) or, while the
        // key stays held, when a block is targeted. This lets mining keep retriggering while
        // hitting air or entities needs a fresh click. It is also refused while the player is
        // blocking or while any activation is already running.
        boolean canStartAttack = attackKeyDown && !attackBlocked && activationSource == ActivationSource.NONE && (!wasAttacking || hasBlockTarget);
        // Counts the consecutive ticks the key is held and goes back to 0 on release. After 6
        // ticks (0.3 s at 20 tps) the hold counts as a loop.
        attackHoldTicks = attackKeyDown ? attackHoldTicks + 1 : 0;
        if (!attackKeyDown) {
            attackLoopArmed = false;
        } else if (attackHoldTicks >= 6) {
            attackLoopArmed = true;
        }
        if (canStartAttack) {
            startPunch(client);
        } else if (!attackKeyDown && activationSource == ActivationSource.PUNCH) {
            attackLoopArmed = false;
        }
        wasAttacking = attackKeyDown;

        // Handle Use Animations
        boolean useKeyDown = client.field_1690.field_1904.method_1434();
        if (!useKeyDown) {
            useClickConsumed = false;
        }
        // The value is stored after the use-key check so the next tick can compare against this
        // one.
        wasUsing = useKeyDown;
        if (attackKeyDown) {
            updateMiningTarget(client);
        }
        // A use requested earlier is started here, one tick later, and then cleared so it fires
        // only once.
        if (pendingUseTrigger) {
            startUseAction(client, pendingUseHand, pendingUseInteractsWithBlock);
            pendingUseTrigger = false;
            pendingUseInteractsWithBlock = false;
        }

        // Check if transition has expired
        if (transitionActive) {
            // A transition on the hand that is currently consuming is not stopped on its timer;
            // consumption owns that hand until it ends.
            boolean releasingHand = transitionHand == consumeHand && consuming;
            // transitionStopGameTime is -1 when no deadline is set; the > 0 test keeps that
            // sentinel from ever expiring a transition.
            if (!releasingHand && client.field_1724 != null && client.field_1687 != null && transitionStopGameTime > 0) {
                long now = client.field_1687.method_75260();
                if (now >= transitionStopGameTime) {
                    handleTransitionStopped(transitionHand);
                }
            }
        }
        tickLoops(client);
        handleSelectAnimation(client);
        handleConsume(client);
        handleSpyglassUse(client);
        handleWaterFall(client);
        handleSwimming(client);
        tickSwimStrafeBlend(client.field_1724);
        handleJumpAndLanding(client);
        handleWalk(client);
        handleRangedCharge(client);
        updateRangedReleaseStops(client.field_1724);
        handleShieldUse(client);
        tickInspect(client);
        handleInspect(client);
        ensureIdle(client);
    }

    /**
     * Runs once per rendered frame. The spring updates run before the null checks so they still
     * decay or reset when no player exists.
     */
    private void onRenderFrame(class_310 client) {
        if (client == null) {
            return;
        }

        class_746 player = client.field_1724;
        updateIdleSprings(client);
        updateWalkSprings(client);
        if (player == null || client.field_1687 == null) {
            resetCameraLag();
            resetLanternPhysicsStates();
            resetJumpSpringStates();
            resetIdleSpringStates();
            resetWalkSpringStates();
            return;
        }

        // With jump physics turned off, every frame-driven pose is reset so no stale offset stays
        // visible.
        if (!Punchy.JUMP_PHYSICS_ENABLED) {
            resetCameraLag();
            resetLanternPhysicsStates();
            resetJumpSpringStates();
            resetIdleSpringStates();
            resetWalkSpringStates();
            return;
        }

        // Uses the frame's partial tick. The argument is the negated pause state, so a paused game
        // does not advance interpolation.
        float partial = client.method_61966().method_60637(!client.method_1493());
        updateCameraLag(client, partial);
        updateLanternPhysics(client);
        updateJumpSprings(client);
        HandSwayPhysics.get().tick(client);
    }

    private void ensureHandsRaised(class_746 player) {
        if (offhandHoldActive) {
            stopOffhandHold(player);
        }
    }

    private void startPunch(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            return;
        }
        // The attack hand is resolved both before and after the stop calls below, because those
        // calls can change which hand is eligible. If no hand qualifies, walk and fall animations
        // are stopped so the arms do not stay in a moving pose.
        class_1268 activeHandTemp = findAttackHand(player);
        if (activeHandTemp == null) {
            stopWalk(player);
            stopFallingAnimations(player);
            return;
        }
        HandHelper.getConfiguredHandItem(player, activeHandTemp);
        if (player == null) {
            return;
        }
        cancelSwimming(player);
        stopInspect(player);
        interruptSelectForMouseAction(player, null);
        stopTransition(player);
        stopJump(player);
        stopLanding(player);
        class_1268 activeHand = findAttackHand(player);
        if (activeHand == null) {
            stopWalk(player);
            stopFallingAnimations(player);
            return;
        }
        stopWalkForHands(player, EnumSet.of(activeHand));
        activationHand = activeHand;
        triggerPunchCycle(player, activeHand);
    }

    /**
     * Chooses and starts one punch clip for the hand. Block-only targets get a randomized loop
     * clip, and anything else gets an attack clip. If the result is empty, it is resolved again,
     * with the non-block case forced to the entity variant as a fallback.
     */
    private void triggerPunchCycle(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        stopFallingAnimation(player, hand);
        AnimatedTool.markNextActionHand(hand);
        AnimatedTool.markNextActionFromUse(false);
        class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
        Punchy.LOGGER.info("[PunchyClient] triggerPunchCycle - Processing hand: {}, held: {}", hand, held.method_7909().toString());
        class_1799 clipStack = stackForAttackResolution(held, hand);
        // Prefer a pending attack target, otherwise look under the crosshair
        AttackTarget target = consumePendingAttackTarget();
        if (target == null) {
            target = detectAttackTarget(player);
        }
        boolean entityTarget = target.entity();
        boolean blockTarget = target.block();
        String previousClip = lastActivationClip.get(hand);
        boolean loopClip = false;
        String clip;
        if (!entityTarget && blockTarget) {
            clip = randomizeLoopClip(resolveBlockLoopClip(clipStack), previousClip);
            loopClip = true;
        } else {
            clip = resolveAttackClip(clipStack, entityTarget, previousClip);
        }
        Punchy.LOGGER.info("[PunchyClient] triggerPunchCycle - Resolved Attack Clip: {}", clip);
        if (clip == null || clip.isEmpty()) {
            if (!entityTarget && blockTarget) {
                clip = randomizeLoopClip(resolveBlockLoopClip(clipStack), previousClip);
                loopClip = true;
            } else {
                clip = resolveAttackClip(clipStack, true, previousClip);
            }
        }
        BoneAnimationController.triggerActivation(player, hand, clip);
        // The sway impulse goes to the opposite hand, so the non-punching arm reacts to the punch.
        HandSwayPhysics.get().trigger(hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
        lastActivationClip.put(hand, clip);
        activationSource = ActivationSource.PUNCH;
        activationTargetIsEntity = entityTarget;
        // Converts the clip length from seconds to 20 tps game ticks, with a minimum of 1. For
        // example, 0.33 s becomes round(6.6) = 7 ticks, and 0.02 s becomes round(0.4) = 0, which
        // is raised to 1.
        int durationTicks = Math.max(1, (int) Math.round(clipDurationSeconds(player, hand, clip) * 20.0));
        punchLoops.put(hand, new PunchLoopState(clip, durationTicks));
    }

    /**
     * Does nothing unless a punch is the current activation. It prefers a queued idle transition,
     * then a release transition for proxied items, and otherwise stops the loop directly at speed
     * 5.0. Cleanup always runs through finalizePunch, even when there is no player.
     */
    private void stopPunch(class_310 client) {
        if (activationSource != ActivationSource.PUNCH) {
            return;
        }
        class_746 player = client.field_1724;
        class_1268 cleanupHand = class_1268.field_5808;
        if (player != null) {
            class_1268 activeHand = findAttackHand(player);
            class_1268 handToUse = activeHand != null ? activeHand : class_1268.field_5808;
            class_1799 held = HandHelper.getConfiguredHandItem(player, handToUse);
            class_1799 clipStack = stackForAttackResolution(held, handToUse);
            boolean shouldTransition = ProxyItemHelper.requiresProxy(held);
            String clip = lastActivationClip.get(handToUse);
            // If no clip was recorded for the hand, the clip is derived again from the current
            // target so the stop logic still has a name to use.
            if (clip == null || clip.isEmpty()) {
                AttackTarget target = detectAttackTarget(player);
                boolean entityTarget = target.entity();
                boolean blockTarget = target.block();
                clip = blockTarget ? randomizeLoopClip(resolveBlockLoopClip(clipStack), null) : resolveAttackClip(clipStack, entityTarget, null);
            }
            boolean playedTransition = false;
            boolean queuedIdleTransition = queueIdleTransitionAfterClip(handToUse, "Activation", clip);
            if (!queuedIdleTransition && shouldTransition) {
                playedTransition = playReleaseTransition(player, handToUse);
            }
            if (!playedTransition) {
                AnimatedTool.markNextActivationSpeed(5.0);
                stopTransition(player);
                stopActivationLoop(player, handToUse, clip, false);
            }
            cleanupHand = handToUse;
            finalizePunch(player, cleanupHand);
            return;
        }
        finalizePunch(null, cleanupHand);
    }

    /**
     * Clears the activation state for one hand. Overrides are cleared and idle is restored only
     * when neither a transition nor an idle transition is still playing, since clearing earlier
     * would cut them off. A null hand is treated as the main hand.
     */
    private void finalizePunch(class_1657 player, class_1268 cleanupHand) {
        activationSource = ActivationSource.NONE;
        activationHand = class_1268.field_5808;
        class_1268 safeHand = cleanupHand == null ? class_1268.field_5808 : cleanupHand;
        lastActivationClip.remove(safeHand);
        punchLoops.remove(safeHand);
        activationTargetIsEntity = false;
        AnimatedTool.resetActivationSpeed();
        // Falls back to the global client player when the caller passes null or a non-local
        // player.
        class_746 localPlayer = player instanceof class_746 lp ? lp : class_310.method_1551().field_1724;
        if (!transitionActive && localPlayer != null && !hasIdleTransitionInFlight(safeHand)) {
            ToolAnimationOverrides.clear(safeHand);
            ensureIdleAfterAction(localPlayer, safeHand);
        }
        resumeWalkOnWaterForHands(localPlayer, EnumSet.of(safeHand));
    }

    private void updateMiningTarget(class_310 client) {
        class_239 target = client.field_1765;
        if (target instanceof class_3965 blockHit && target.method_17783() == class_239.class_240.field_1332) {
            lastMiningTargetPos = blockHit.method_17777();
        } else {
            lastMiningTargetPos = null;
        }
    }

    /**
     * Full teardown used when the player or world is missing. Every per-hand map, override and
     * spring is cleared and the session flags are rearmed. stopPunch runs while activationSource
     * is still intact so it can finalize correctly.
     */
    private void resetState(class_310 client) {
        finalizeFlintAndSteelCleanup(true);
        wasAttacking = false;
        stopPunch(client);
        stopJump(client != null ? client.field_1724 : null);
        stopLanding(client != null ? client.field_1724 : null);
        stopWalk(client != null ? client.field_1724 : null);
        stopTransition(client != null ? client.field_1724 : null);
        // Stop use loop and clear state
        stopUseAction(client);
        stopInspect(client != null ? client.field_1724 : null);
        stopConsume(client != null ? client.field_1724 : null);
        punchLoops.clear();
        stopRangedCharge(client != null ? client.field_1724 : null);
        stopSpyglassUse(client != null ? client.field_1724 : null);
        stopShieldUse(client != null ? client.field_1724 : null);
        stopOffhandHold(client != null ? client.field_1724 : null);
        stopIdle(client != null ? client.field_1724 : null);
        needsOffhandLowerBootstrap = true;
        pendingUseTrigger = false;
        pendingUseHand = class_1268.field_5808;
        pendingUseInteractsWithBlock = false;
        useAnimationHand = class_1268.field_5808;
        wasUsing = false;
        attackHoldTicks = 0;
        attackLoopArmed = false;
        useInteractsWithBlock = false;
        ToolAnimationOverrides.clearAll();
        ArmAnimationOverrides.clearAll();
        lanternPhysics.clear();
        lastLanternTickTime = System.nanoTime();
        idlePrimedThisSession = false;
        HandItemOverrides.clearAll();
        mainHandHiddenForSwap = false;
        crossbowHiddenStates.clear();
        releaseBowSpriteSuppression();
        selectSuppressionHands.clear();
        selectHands.clear();
        selectStopDeadlines.clear();
        activeSelectClips.clear();
        resetCameraLag();
        resetLanternPhysicsStates();
        resetJumpSpringStates();
        resetIdleSpringStates();
        resetWalkSpringStates();
        resetIdleTransitionState();
        rangedReleaseStopTimes.clear();
        rangedReleaseCleanup.clear();
        lastActivationClip.clear();
    }

    private void resetLanternPhysicsStates() {
        for (LanternPhysicsState state : lanternPhysics.values()) {
            if (state != null) {
                state.reset();
            }
        }
        for (LanternGripState state : lanternGrips.values()) {
            if (state != null) {
                state.reset();
            }
        }
        lanternTimeRemainder = 0.0F;
    }

    /**
     * Fixed 60 Hz substeps driven by wall time. The accumulator is capped at 0.5 s and the loop
     * runs at most 8 steps per frame (about 133 ms). Any leftover time stays in the remainder, and
     * later frames keep draining it at 8 steps each.
     */
    private void updateWalkSprings(class_310 client) {
        if (client == null) {
            resetWalkSpringStates();
            return;
        }
        long now = System.nanoTime();
        float rawDt = Math.max(0.0F, (now - lastWalkTickTime) / 1_000_000_000.0F);
        lastWalkTickTime = now;
        // When paused, elapsed time is discarded so the springs freeze instead of catching up
        // after unpause.
        if (client.method_1493()) {
            rawDt = 0.0F;
        }
        walkTimeRemainder = class_3532.method_15363(walkTimeRemainder + rawDt, 0.0F, 0.5F);
        float targetStep = 1.0F / 60.0F;
        class_1268[] hands = class_1268.values();
        int guard = 0;
        while (walkTimeRemainder >= targetStep && guard < 8) {
            walkTimeRemainder -= targetStep;
            guard++;
            for (class_1268 hand : hands) {
                WalkSpringState state = walkSpringState(hand);
                if (state == null) {
                    continue;
                }
                boolean active = walkActive && walkingHands.contains(hand);
                // A walking hand uses its own speed if one is set, otherwise the shared
                // multiplier; idle hands always use the shared one.
                double speed = active
                    ? walkSpeedByHand.getOrDefault(hand, walkSpeedMultiplier)
                    : walkSpeedMultiplier;
                state.tick(active, speed, targetStep);
            }
        }
    }

    private void resetJumpSpringStates() {
        for (JumpSpringState state : jumpSprings.values()) {
            if (state != null) {
                state.reset();
            }
        }
        for (SneakSpringState state : sneakSprings.values()) {
            if (state != null) {
                state.reset();
            }
        }
        springTimeRemainder = 0.0F;
        lastLoggedJumpSpringPoses.clear();
        lastJumpSpringLogTick = Long.MIN_VALUE;
    }

    private void resetIdleSpringStates() {
        for (IdleSpringState state : idleSprings.values()) {
            if (state != null) {
                state.reset();
            }
        }
        idleTimeRemainder = 0.0F;
    }

    private void resetWalkSpringStates() {
        for (WalkSpringState state : walkSprings.values()) {
            if (state != null) {
                state.reset();
            }
        }
        walkTimeRemainder = 0.0F;
    }

    /**
     * Maps a logical hand to the side it appears on screen: unchanged for one main-arm setting,
     * swapped otherwise.
     */
    private class_1268 resolveVisualHand(class_746 player, class_1268 hand) {
        if (player.method_6068() == class_1306.field_6183) {
            return hand;
        }
        return hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
    }

    /**
     * Returns null when no use hand is locked. Without a player, the logical hand is returned
     * unmapped.
     */
    private class_1268 visualLockedUseHand(class_746 player) {
        if (lockedUseHand == null) {
            return null;
        }
        if (player == null) {
            return lockedUseHand;
        }
        return resolveVisualHand(player, lockedUseHand);
    }

}
