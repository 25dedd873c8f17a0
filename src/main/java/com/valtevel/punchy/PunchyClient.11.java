package com.valtevel.punchy;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.BoneSnapshotBridge;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.client.render.UseAnimationSuppressor;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.valtevel.punchy.mixin.accessor.LivingEntityAccessor;
import com.valtevel.punchy.util.HandHelper;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_5538;
import net.minecraft.class_746;

public class PunchyClient {

    private static PunchyClient INSTANCE;

    private final Map<class_1268, PunchLoopState> punchLoops = new EnumMap<>(class_1268.class);

    private final Map<class_1268, PendingTransition> pendingIdleTransitionSources = new EnumMap<>(class_1268.class);

    private class_1268 activationHand = class_1268.field_5808;

    private boolean rangedSpriteSuppressed = false;
    private class_1268 rangedSpriteHand = class_1268.field_5808;
    private int rangedSpriteHoldDepth = 0;

    private final EnumSet<class_1268> activeArrowOverrides = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, class_1799> savedArrowOverrides = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Boolean> savedArrowHidden = new EnumMap<>(class_1268.class);

    private boolean spyglassActive = false;
    private boolean spyglassZoomAllowed = false;
    private ActivationSource activationSource = ActivationSource.NONE;
    private class_1268 useAnimationHand = class_1268.field_5808;
    private boolean useInteractsWithBlock = false;
    private boolean usebrushHolding = false;
    private class_1268 flintAndSteelProxyHand = null;
    private boolean flintAndSteelCleanupPending = false;

    private class_1268 lockedUseHand = null;
    private class_1799 lockedUseStack = class_1799.field_8037;

    private enum ActivationSource {
        NONE,
        PUNCH,
        LOOP,
        USE
    }

    private final Map<AnimationRunKey, AnimationRunInfo> animationRuns = new HashMap<>();

    private record AnimationRunKey(long instanceId, String controller, String clip) {
    }

    /**
     * Matches by item only, ignoring count and components. Two empty stacks match, and null
     * matches only null.
     */
    private static boolean inspectStacksMatch(class_1799 stackA, class_1799 stackB) {
        if (stackA == stackB) {
            return true;
        }
        if (stackA == null || stackB == null) {
            return false;
        }
        if (stackA.method_7960() && stackB.method_7960()) {
            return true;
        }
        return stackA.method_7909() == stackB.method_7909();
    }

    /**
     * Static entry points do nothing until INSTANCE is set.
     */
    public static void onCrossbowItemVisibility(class_1268 hand, boolean hidden) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.handleCrossbowItemVisibility(hand, hidden);
        }
    }

    public static void onBowAnimationGate() {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.releaseBowSpriteSuppression();
        }
    }

    public static void onSpyglassInstruction() {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.allowSpyglassZoom();
        }
    }

    public static void onUseHandLocked(class_1268 hand, class_1799 stack) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            // The locked stack is copied, so later changes to the held stack do not change the
            // locked one.
            inst.lockedUseHand = hand == null ? class_1268.field_5808 : hand;
            inst.lockedUseStack = stack == null ? class_1799.field_8037 : stack.method_7972();
        }
    }

    public static void onFlintAndSteelArmIn(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.handleFlintAndSteelArmIn(hand);
        }
    }

    public static void onFlintAndSteelArmOut(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.handleFlintAndSteelArmOut(hand);
        }
    }

    public static void onFlintAndSteelSpark(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.handleFlintAndSteelSpark(hand);
        }
    }

    public static void onShieldImpact(class_746 player) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.handleShieldImpact(player);
        }
    }

    /**
     * Zoom can be allowed only while the spyglass is active; the flag is not set otherwise.
     */
    private void allowSpyglassZoom() {
        if (spyglassActive) {
            spyglassZoomAllowed = true;
        }
    }

    public static boolean isBowHandSuppressed(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        return inst != null && inst.isSpriteSuppressedFor(hand);
    }

    public static boolean shouldHoldBowAnimation(class_1268 hand, class_1799 stack) {
        PunchyClient inst = INSTANCE;
        return inst != null && inst.shouldHoldBowAnimationFor(hand, stack);
    }

    public static boolean shouldBlockSpyglassZoom(class_746 player) {
        PunchyClient inst = INSTANCE;
        return inst != null && inst.isSpyglassZoomSuppressed(player);
    }

    /**
     * Holding the bow animation applies only to the hand whose sprite is suppressed, and only for
     * a bow or crossbow item or use action.
     */
    private boolean shouldHoldBowAnimationFor(class_1268 hand, class_1799 stack) {
        if (!isSpriteSuppressedFor(hand)) {
            return false;
        }
        // Hold for bow or crossbow use actions, and for bow or crossbow items
        if (stack == null || stack.method_7960()) {
            return false;
        }
        class_1839 animation = stack.method_7976();
        if (animation == class_1839.field_8953 || animation == class_1839.field_8947) {
            return true;
        }
        class_1792 item = stack.method_7909();
        if (item instanceof class_1753 || item instanceof class_1764) {
            return true;
        }
        return false;
    }

    /**
     * Zoom is blocked only while the spyglass is active, zoom has not been allowed yet, and the
     * player is using a spyglass.
     */
    private boolean isSpyglassZoomSuppressed(class_746 player) {
        if (!spyglassActive || spyglassZoomAllowed) {
            return false;
        }
        if (player == null || !player.method_6115()) {
            return false;
        }
        class_1799 stack = player.method_6030();
        return stack != null && stack.method_7909() instanceof class_5538;
    }

    private void handlePunchImpact() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // Pressing attack again here only applies to activations started by a punch.
        if (activationSource != ActivationSource.PUNCH) {
            return;
        }
        client.field_1690.field_1886.method_1434();
    }

    private void recordAnimationStart(class_1657 player, class_1268 hand, String controller, String clip, long instanceId) {
        if (player == null || player.method_73183() == null) {
            return;
        }
        if (clip == null || clip.isEmpty()) {
            return;
        }
        class_1268 safeHand = hand == null ? class_1268.field_5808 : hand;
        String normalizedClip = normalizeClipKey(clip);
        boolean isIdleController = "Idle".equals(controller);
        // Idle-transition state for the hand survives only when the clip is itself an idle
        // transition, or when the Idle controller starts while that hand has a pending transition
        // source; any other start clears it.
        if (!isIdleTransitionClip(normalizedClip) && (!isIdleController || !pendingIdleTransitionSources.containsKey(safeHand))) {
            clearIdleTransitionState(safeHand);
        }
        long gameTime = player.method_73183().method_75260();
        // The run key uses the tracking form of the clip name, so the stop and keyframe lookups
        // must build the key with clipKeyForTracking as well, or they will not find this entry.
        String trackingClip = clipKeyForTracking(clip);
        AnimationRunKey key = new AnimationRunKey(instanceId, controller, trackingClip);
        double clipSeconds = clipDurationSeconds(player, safeHand, clip);
        // Expected length in ticks at 20 ticks per second, never below 1. A 0.5 s clip at speed
        // factor 2.0 lasts 0.25 s, and 0.25 * 20 rounds to 5 ticks.
        long expectedTicks = Math.max(1L, Math.round(clipSeconds * 20.0D));
        AnimationRunInfo info = new AnimationRunInfo(gameTime, System.nanoTime(), safeHand, expectedTicks,
            clipSeconds);
        animationRuns.put(key, info);
        handleOffhandAnimationStart(player, hand, controller, clip, normalizedClip);
    }

    private void handleOffhandAnimationStart(class_1657 player, class_1268 hand, String controller, String clip,
        String normalizedClip) {
        class_1268 resolvedHand = (hand == null) ? inferHandFromClip(clip) : hand;
        if (resolvedHand != class_1268.field_5810) {
            return;
        }
        if (normalizedClip == null || normalizedClip.isEmpty()) {
            return;
        }
        class_746 local = (player instanceof class_746 lp) ? lp : class_310.method_1551().field_1724;
        if (local == null) {
            return;
        }
        if ("hand_out".equals(normalizedClip)) {
            return;
        }
        startOffhandAnimation(local);
    }

    private void recordAnimationStop(class_1657 player, class_1268 hand, String controller, String clip, long instanceId) {
        long gameTime = (player != null && player.method_73183() != null) ? player.method_73183().method_75260() : 0L;
        String normalizedClip = normalizeClipKey(clip);
        AnimationRunKey key = new AnimationRunKey(instanceId, controller, clipKeyForTracking(clip));
        AnimationRunInfo info = animationRuns.remove(key);
        boolean isTransitionClip = clip != null && clip.startsWith("transition");
        // No recorded run for this key, for example a stop without a matching start. Idle
        // bookkeeping still runs on a fallback hand so queued transitions and flint-and-steel
        // cleanup are not left pending.
        if (info == null) {
            class_1268 fallbackHand = hand == null ? class_1268.field_5808 : hand;
            onQueuedIdleClipStopped(fallbackHand, clip);
            onSourceClipStoppedForIdle(fallbackHand, clip);
            if ("Activation".equals(controller) && isTransitionClip) {
                handleTransitionStopped(hand);
            }
            if (flintAndSteelCleanupPending && fallbackHand == flintAndSteelProxyHand && "insert".equals(normalizedClip)) {
                finalizeFlintAndSteelCleanup(false);
            }
            queueIdleBlendIfNeeded(fallbackHand, null, controller);
            return;
        }
        class_1268 safeHand = hand == null ? info.hand() : hand;
        boolean offhandClip = safeHand == class_1268.field_5810;
        // The finally block makes endOffhandAnimation run on every exit path for an off-hand clip,
        // including the early returns below.
        try {
            queueIdleTransitionAfterClip(safeHand, controller, clip);
            onQueuedIdleClipStopped(safeHand, clip);
            onSourceClipStoppedForIdle(safeHand, clip);
            if ("Activation".equals(controller)) {
                class_310 client = class_310.method_1551();
                class_746 local = (client != null) ? client.field_1724 : null;
                // Only the hand that started the current activation may finish it; a stop from the
                // other hand leaves the punch or use state alone.
                if (activationSource == ActivationSource.PUNCH && safeHand == activationHand) {
                    finalizePunch(local, safeHand);
                } else if (activationSource == ActivationSource.USE && safeHand == useAnimationHand) {
                    if ("insert".equals(normalizedClip)) {
                        ToolAnimationOverrides.clear(safeHand);
                        ensureIdleAfterAction(local, safeHand);
                        stopUseAction(client);
                        return;
                    }
                    boolean isUsebrushClip = "usebrush".equals(normalizedClip);
                    boolean stillHoldingUse = client != null && client.field_1690.field_1904.method_1434();
                    // A usebrush clip repeats only while the use key is still down and brushing is
                    // still flagged; otherwise the use action ends.
                    if (isUsebrushClip && stillHoldingUse && usebrushHolding) {
                        if (local != null) {
                            class_1799 current = HandHelper.getConfiguredHandItem(local, safeHand);
                            triggerUseClip(local, safeHand, current, useInteractsWithBlock);
                        }
                    } else {
                        stopUseAction(client);
                    }
                }
                if (isTransitionClip) {
                    handleTransitionStopped(safeHand);
                }
                queueIdleBlendIfNeeded(safeHand, info, controller);
                return;
            }
            if (isTransitionClip) {
                handleTransitionStopped(safeHand);
            }
            if (flintAndSteelCleanupPending && safeHand == flintAndSteelProxyHand && "insert".equals(normalizedClip)) {
                finalizeFlintAndSteelCleanup(false);
            }
            if ("Select".equals(controller) && (isSelectClipName(normalizedClip) || isSelectOutClipName(normalizedClip))) {
                class_746 local = (player instanceof class_746 lp) ? lp : class_310.method_1551().field_1724;
                if (safeHand == class_1268.field_5808) {
                    if (isSelectOutClipName(normalizedClip)) {
                        handleMainHandLoweringFinished(local);
                    } else if (isSelectClipName(normalizedClip)) {
                        handleMainHandRaiseFinished(local);
                    }
                }
                if (isSelectClipName(normalizedClip)) {
                    stopSelect(local, safeHand, false);
                }
                // The off hand gets a stronger idle spring kick than the main hand after a select
                // clip ends.
                float impulseStrength = (safeHand == class_1268.field_5808) ? 0.4F : 0.6F;
                applyIdleSpringImpulse(safeHand, impulseStrength);
            }
            if ("Inspect".equals(controller) && "inspect_my_item".equals(normalizedClip)) {
                class_746 currentPlayer = (player instanceof class_746 lp) ? lp : null;
                completeInspect(currentPlayer);
                return;
            }
            // Looped controllers other than Activation and Consume stop at most once: a stop
            // already scheduled by an end instruction is not repeated here.
            if (!"Activation".equals(controller) && !"Consume".equals(controller) && info.stopScheduled()) {
                return;
            }
            if ("Activation".equals(controller)) {
                return;
            }

            class_310 client = class_310.method_1551();
            boolean mouseDown = client != null && (client.field_1690.field_1886.method_1434() || client.field_1690.field_1904.method_1434());

            if ("Consume".equals(controller)) {
                // Consume keeps looping while a mouse button is held and the player is still using
                // an item with this same hand.
                boolean stillConsuming = player.method_6115() && player.method_6058() == safeHand;
                if (mouseDown && stillConsuming) {
                    return;
                }
            }

            // Marked before queueing the blend so a later end instruction or stop for the same run
            // sees the stop as already scheduled.
            info.markStopScheduled();
            queueIdleBlendIfNeeded(safeHand, info, controller);
            String stopReason;
            if ("Consume".equals(controller)) {
                stopReason = (!mouseDown) ? "mouse released" : "consumption stopped";
            } else {
                stopReason = (!mouseDown) ? "mouse released" : "lost block target";
            }
            stopLoopedAnimation(player, controller, clip, safeHand);
        } finally {
            if (offhandClip) {
                endOffhandAnimation();
            }
        }
    }

    private void recordAnimationKeyframe(String controller, String clip, String label, double animationTick) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || clip == null || clip.isEmpty()) {
            return;
        }
        // The logged message is fixed text; it fires for every Activation clip whose name contains
        // sway_sideways.
        if ("Activation".equals(controller) && clip.contains("sway_sideways")) {
            Punchy.LOGGER.info("axe keyframe {} {} {}", clip, (label == null) ? "<null>" : label, animationTick);
        }
        String trackingClip = clipKeyForTracking(clip);
        AnimationRunInfo info = findAnimationRunInfo(player, controller, trackingClip);
        if (info == null) {
            return;
        }
        String entry = (label == null || label.isEmpty())
            ? String.format(Locale.ROOT, "@%.2f", animationTick)
            : String.format(Locale.ROOT, "%s@%.2f", label, animationTick);
        info.keyframes().add(entry);

        // The end instruction keyframe is what drives the early stop and idle blend, ahead of the
        // clip's own stop callback.
        if ("instr:end".equals(label)) {
            handleEndInstruction(player, controller, clip, info);
        }
    }

    private void handleEndInstruction(class_1657 player, String controller, String clip, AnimationRunInfo info) {
        if (player == null || controller == null || clip == null || clip.isEmpty() || info == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        boolean mouseDown = client != null && (client.field_1690.field_1886.method_1434() || client.field_1690.field_1904.method_1434());
        class_1268 hand = info.hand() == null ? class_1268.field_5808 : info.hand();
        boolean activationController = "Activation".equals(controller);
        boolean viable = hasViableBlockTarget(client);
        boolean consumeController = "Consume".equals(controller);

        String normalizedClip = normalizeClipKey(clip);
        if ("Select".equals(controller) && (isSelectClipName(normalizedClip) || isSelectOutClipName(normalizedClip))) {
            class_746 local = (player instanceof class_746 lp) ? lp : class_310.method_1551().field_1724;
            if (hand == class_1268.field_5808) {
                if (isSelectOutClipName(normalizedClip)) {
                    handleMainHandLoweringFinished(local);
                } else if (isSelectClipName(normalizedClip)) {
                    handleMainHandRaiseFinished(local);
                }
            }
            float impulseStrength = (hand == class_1268.field_5808) ? 0.4F : 0.6F;
            return;
        }
        if ("Inspect".equals(controller) && "inspect_my_item".equals(normalizedClip)) {
            class_746 localPlayer = (player instanceof class_746 lp) ? lp : null;
            if (localPlayer != null) {
                stopInspect(localPlayer);
            }
            return;
        }
        if (!activationController && !consumeController) {
            return;
        }
        // Each run is stopped once; the flag is shared with recordAnimationStop.
        if (info.stopScheduled()) {
            return;
        }
        // Activation clips only blend to idle here; the activation itself is finished by the stop
        // callback.
        if (activationController) {
            queueIdleBlendIfNeeded(hand, info, controller);
            return;
        }
        if (consumeController) {
            boolean stillConsuming = player.method_6115() && player.method_6058() == hand;
            if (mouseDown && stillConsuming) {
                return;
            }
        }

        info.markStopScheduled();
        queueIdleBlendIfNeeded(hand, info, controller);
        String stopReason;
        if (consumeController) {
            stopReason = (!mouseDown) ? "mouse released" : "consumption stopped";
        } else {
            stopReason = (!mouseDown) ? "mouse released" : "lost block target";
        }
        stopLoopedAnimation(player, controller, clip, hand);
    }

    private void queueIdleBlendIfNeeded(class_1268 hand, AnimationRunInfo info, String controller) {
        if ("Select".equals(controller)) {
            return;
        }
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        if (shouldSkipIdleBlend(resolved)) {
            return;
        }
        // The blend is queued at most once per run. With no run info, each call queues again.
        if (info != null && info.idleBlendQueued()) {
            return;
        }
        Punchy.LOGGER.debug("[Animation Blend] queueIdleBlend controller={} hand={} infoPresent={}", controller, resolved, info != null);
        BoneSnapshotBridge.queueBlendToIdle(resolved);
        if (info != null) {
            info.markIdleBlendQueued();
        }
    }

    private boolean shouldSkipIdleBlend(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        // While a punch loop is active on this hand and attack is still held, the next punch
        // follows directly, so blending to idle is skipped.
        if (activationSource == ActivationSource.PUNCH && activationHand == resolved && punchLoops.containsKey(resolved)) {
            class_310 client = class_310.method_1551();
            boolean attackDown = client != null && client.field_1690.field_1886.method_1434();
            if (attackDown) {
                return true;
            }
        }
        return false;
    }

    private void requestStopForClip(class_1657 player, class_1268 hand, String controller, String clip) {
        if (player == null || controller == null || clip == null || clip.isEmpty()) {
            return;
        }
        String baseClip = normalizeClipKey(clip);
        // Falls back to the raw clip name when normalizing yields an empty string.
        if (baseClip.isEmpty()) {
            baseClip = clip;
        }
        if (baseClip.isEmpty()) {
            return;
        }
        class_1268 resolvedHand = hand == null ? class_1268.field_5808 : hand;
        if ("Activation".equals(controller)) {
            BoneAnimationController.stopActivation(player, resolvedHand, baseClip);
        } else {
            BoneAnimationController.stop(player, resolvedHand, controller, baseClip);
        }
    }

    private void suppressBowSprite(class_1268 hand, boolean holdUse) {
        class_1268 target = hand == null ? class_1268.field_5808 : hand;
        rangedSpriteSuppressed = true;
        rangedSpriteHand = target;
        // Use-animation hold is entered only when the camera perspective matches the checked
        // value, or when client options are not available.
        if (holdUse && shouldSuppressUseAnimation()) {
            enterBowUseHold();
        }
    }

    private void releaseBowSpriteSuppression() {
        if (rangedSpriteSuppressed) {
            exitBowUseHold();
        }
        rangedSpriteSuppressed = false;
        rangedSpriteHand = class_1268.field_5808;
    }

    /**
     * Resets the remaining use ticks to the stack's full use duration, or to 72000 when that
     * duration is zero or less.
     */
    private void clampBowUseTicks(class_746 player) {
        if (player == null) {
            return;
        }
        class_1799 stack = player.method_6030();
        if (stack == null || stack.method_7960()) {
            return;
        }
        int duration = stack.method_7935(player);
        if (duration <= 0) {
            duration = 72000;
        }
        ((LivingEntityAccessor) player).punchy$setUseItemRemainingTicks(duration);
    }

    /**
     * Shows a single projectile taken from the main-hand item, then the off hand, copied and set
     * to a count of 1 so the player's own stack is not changed. With no projectile, a default item
     * is used.
     */
    private class_1799 createVisualArrowStack(class_746 player) {
        class_1799 projectile = null;
        if (player != null) {
            projectile = player.method_18808(HandHelper.getConfiguredMainHandItem(player));
            if ((projectile == null || projectile.method_7960()) && player != null) {
                projectile = player.method_18808(player.method_6079());
            }
        }
        if (projectile == null || projectile.method_7960()) {
            projectile = new class_1799(class_1802.field_8107);
        } else {
            projectile = projectile.method_7972();
            projectile.method_7939(1);
        }
        return projectile;
    }

    /**
     * Depth counter: the suppressor is pushed only on the 0 to 1 step and popped only on the 1 to
     * 0 step, so nested holds must be balanced.
     */
    private void enterBowUseHold() {
        if (rangedSpriteHoldDepth++ == 0) {
            UseAnimationSuppressor.push();
        }
    }

    private void exitBowUseHold() {
        // An unmatched exit never drives the depth negative and never pops the suppressor.
        if (rangedSpriteHoldDepth <= 0) {
            rangedSpriteHoldDepth = 0;
            return;
        }
        rangedSpriteHoldDepth--;
        if (rangedSpriteHoldDepth == 0) {
            UseAnimationSuppressor.pop();
        }
    }

    private static boolean shouldSuppressUseAnimation() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null) {
            return true;
        }
        return client.field_1690.method_31044() == class_5498.field_26664;
    }

    private void restoreArrowHandState(class_1268 hand) {
        if (hand == null) {
            return;
        }
        // Restores the override and hidden flag saved for this hand. With nothing saved, the
        // override is cleared and the item is shown.
        class_1799 previous = savedArrowOverrides.remove(hand);
        Boolean hidden = savedArrowHidden.remove(hand);
        if (previous != null) {
            HandItemOverrides.setOverride(hand, previous);
        } else {
            HandItemOverrides.clear(hand);
        }
        HandItemOverrides.setHidden(hand, hidden != null && hidden);
        ArmAnimationOverrides.clear(hand);
        activeArrowOverrides.remove(hand);
    }

    private boolean isSpriteSuppressedFor(class_1268 hand) {
        return rangedSpriteSuppressed && rangedSpriteHand == (hand == null ? class_1268.field_5808 : hand);
    }


    /**
     * Clip names ending in _left map to the off hand; everything else, including null, maps to the
     * main hand.
     */
    private static class_1268 inferHandFromClip(String clip) {
        if (clip != null && clip.endsWith("_left")) {
            return class_1268.field_5810;
        }
        return class_1268.field_5808;
    }

    private static String formatSeconds(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private double clipDurationSeconds(class_1657 player, class_1268 hand, String clip) {
        double seconds = 0.0;
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        if (proxy != null) {
            seconds = proxy.getAnimationDurationSeconds(clip);
        }
        // Unknown, zero or missing durations fall back to 2 seconds.
        if (seconds <= 0.0) {
            seconds = 2.0;
        }
        double speedFactor = activationSpeedFactor(player, hand, clip);
        // The speed factor is floored at 0.001 so a zero or negative factor cannot divide by zero;
        // faster playback gives a shorter duration.
        return seconds / Math.max(0.001, speedFactor);
    }
}
