package com.valtevel.punchy;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandSwayPhysics;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.client.render.UseAnimationSuppressor;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.item.AnimationRandomizer;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1835;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_746;

/**
 * Client-side animation state for both hands. Only one activation source (punch loop, use clip or
 * none) is tracked at a time, and the per-hand maps are keyed by hand.
 */
public class PunchyClient {
    /**
     * One shared stack that is shown in the off hand while the dual flint-and-steel clip plays. It
     * is passed as an override and is never mutated here.
     */
    private static final class_1799 FLINT_AND_STEEL_PROXY_STACK = new class_1799(class_1802.field_8884);

    private final Map<class_1268, PunchLoopState> punchLoops = new EnumMap<>(class_1268.class);
    private int useAnimationTicks = 0;
    private boolean attackLoopArmed = false;
    private class_1268 activationHand = class_1268.field_5808;
    private boolean rangedChargeActive = false;
    private class_1268 rangedChargeWeaponHand = class_1268.field_5808;
    private class_1268 rangedChargeArrowHand = null;
    private RangedChargeKind rangedChargeKind = RangedChargeKind.BOW;
    private final Map<class_1268, Long> rangedReleaseStopTimes = new EnumMap<>(class_1268.class);
    private boolean fallChargeActive = false;
    /**
     * NaN marks "no fall start recorded", and resetFallCharge restores it.
     */
    private double fallChargeStartY = Double.NaN;
    private boolean fallChargeTracking = false;

    private enum ActivationSource {
        NONE,
        PUNCH,
        LOOP,
        USE
    }

    /**
     * This decides which teardown path runs. tickPunchLoops clears every punch loop whenever this
     * is not PUNCH, and stopUseAction does nothing unless it is USE.
     */
    private ActivationSource activationSource = ActivationSource.NONE;
    private class_1268 useAnimationHand = class_1268.field_5808;
    /**
     * An empty string means no use clip is playing. stopUseAction then re-resolves the clip from
     * the held item.
     */
    private String useAnimationClip = "";

    private boolean useInteractsWithBlock = false;
    private boolean usebrushHolding = false;
    private boolean useClickConsumed = false;
    private boolean useTargetWasEntity = false;

    private boolean flintAndSteelDualActive = false;
    private class_1268 flintAndSteelProxyHand = null;
    private class_1799 flintAndSteelSavedOverride = class_1799.field_8037;
    private boolean flintAndSteelSavedHidden = false;
    private boolean flintAndSteelCleanupPending = false;

    private class_1268 lockedUseHand = null;
    private class_1799 lockedUseStack = class_1799.field_8037;

    private final Map<class_1268, String> lastActivationClip = new EnumMap<>(class_1268.class);

    /**
     * Starts a right-click animation on the visual hand. It returns early without touching state
     * when there is no player or hand, when a locked use hand differs, when the item needs no
     * proxy, or when the item is a shield, trident, bow, crossbow or spear, since those are
     * animated elsewhere.
     */
    private void startUseAction(class_310 client, class_1268 hand, boolean interactsWithBlockHint) {
        class_746 player = client.field_1724;
        if (player == null) return;

        cancelSwimming(player);

        stopInspect(player);

        // A null hand means the caller did not know the hand, so the hand holding a proxy item is
        // used instead.
        class_1268 rawHand = hand == null ? findProxyHand(player) : hand;
        if (rawHand == null) return;

        class_1268 targetHand = resolveVisualHand(player, rawHand);
        class_1268 lockedVisualHand = visualLockedUseHand(player);

        // This runs before the lock check, so selection is interrupted even when the click is then
        // ignored because another hand holds the use lock.
        interruptSelectForMouseAction(player, targetHand);

        if (lockedVisualHand != null && targetHand != lockedVisualHand) {
            return;
        }

        class_1799 stack = HandHelper.getConfiguredHandItem(player, targetHand);
        if (!ProxyItemHelper.requiresProxy(stack)) return;
        if (isShield(stack)) return;
        if (stack.method_7909() instanceof class_1835) return;

        if (stack.method_7909() instanceof class_1753 || stack.method_7909() instanceof class_1764
                || stack.method_31573(class_3489.field_63257)) return;

        boolean hasEntityTarget = client.field_1692 != null;
        boolean entityTarget = hasEntityTarget || client.field_1765 instanceof class_3966;

        boolean blockTarget = client.field_1765 instanceof class_3965 blockHit
                && blockHit.method_17783() == class_239.class_240.field_1332
                && client.field_1687 != null
                && !client.field_1687.method_8320(blockHit.method_17777()).method_26215();

        // The caller's hint wins. Otherwise only a solid, non-air block under the crosshair
        // counts, and only when no entity is targeted.
        boolean interactingWithBlock = interactsWithBlockHint || (!entityTarget && blockTarget);

        // Consumables play their clip only when used on a block. Eating or drinking is left
        // untouched.
        if (isConsumable(stack) && !interactingWithBlock) {
            return;
        }

        // An empty main hand clicking an entity plays the block-interaction (insert) variant.
        boolean specialEntityInsert = entityTarget && targetHand == class_1268.field_5808 && isEmptyHand(stack);
        if (specialEntityInsert) {
            interactingWithBlock = true;
        }

        // An empty main hand clicking air does nothing, so the click is marked consumed.
        // handleUseCycleComplete then skips its own stop.
        boolean airClickEmptyMain = targetHand == class_1268.field_5808 && isEmptyHand(stack)
                && (client.field_1765 == null || client.field_1765.method_17783() == class_239.class_240.field_1333);

        if (airClickEmptyMain && !specialEntityInsert) {
            useClickConsumed = true;
            return;
        }

        // Throwables always use their air clip, even when they are aimed at a block.
        if (interactingWithBlock && isThrowableItem(stack)) {
            interactingWithBlock = false;
        }

        // A running insert clip on the same hand is torn down first so the new click restarts it
        // cleanly. Both branches store the same interaction flag.
        if (activationSource == ActivationSource.USE && useAnimationHand == targetHand && "insert".equals(useAnimationClip)) {
            stopActivationLoop(player, targetHand, "insert", false);
            ToolAnimationOverrides.clear(targetHand);
            activationSource = ActivationSource.NONE;
            useAnimationTicks = 0;
            useAnimationClip = "";
            useInteractsWithBlock = interactingWithBlock;
        } else {
            useInteractsWithBlock = interactingWithBlock;
        }
        useTargetWasEntity = specialEntityInsert;

        stopWalkForHands(player, EnumSet.of(targetHand));
        // These one-shot markers must be set before triggerUseClip, because the activation trigger
        // reads them.
        AnimatedTool.markNextActionHand(targetHand);
        AnimatedTool.markNextActionFromUse(true);
        triggerUseClip(player, targetHand, stack, interactingWithBlock);
        stopIdleForHand(player, targetHand);
    }

    private void triggerUseClip(class_746 player, class_1268 hand, class_1799 sourceStack, boolean interactingWithBlock) {
        if (player == null || hand == null) return;

        class_1268 lockedVisualHand = visualLockedUseHand(player);
        if (lockedVisualHand != null && hand != lockedVisualHand) {
            return;
        }

        // The clip is resolved from the stack that is actually rendered for the hand, which can
        // differ from the source stack.
        class_1799 clipStack = stackForClipResolution(sourceStack, hand);

        if (isThrowableItem(clipStack)) {
            interactingWithBlock = false;
        }

        // If randomization returns nothing, the base clip is used as it is.
        String clip = randomizeLoopClip(resolveRightClickClip(clipStack, interactingWithBlock));
        if (clip == null || clip.isEmpty()) {
            clip = resolveRightClickClip(clipStack, interactingWithBlock);
        }
        if (isBucketClip(clip)) {
            suppressNextSelect(hand);
        }
        BoneAnimationController.triggerActivation(player, hand, clip);
        // The opposite hand gets a sway impulse as a reaction to the active hand.
        HandSwayPhysics.get().trigger(hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
        maybeTriggerFlintAndSteelDualAnimation(player, hand, clip);
        activationSource = ActivationSource.USE;
        // These fields are set after the trigger. tickLoops counts useAnimationTicks down to 0 and
        // then completes the cycle.
        useAnimationTicks = resolveUseAnimationTicks(player, hand, clip);
        useAnimationHand = hand;
        useAnimationClip = clip;
        usebrushHolding = "usebrush".equals(clip);
    }

    /**
     * Flint and steel animates both hands. The other hand shows a proxy flint-and-steel stack and
     * plays the same clip.
     */
    private void maybeTriggerFlintAndSteelDualAnimation(class_746 player, class_1268 hand, String clip) {
        if (player == null || hand == null) {
            return;
        }
        if (!"flint_and_steel".equals(clip)) {
            return;
        }

        ensureHandsRaised(player);

        class_1268 other = hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
        // The proxy is set up only once per dual session, so the saved override is not overwritten
        // with the proxy itself.
        if (!flintAndSteelDualActive || flintAndSteelProxyHand != other) {
            beginFlintAndSteelProxy(other);
        }
        AnimatedTool.markNextActionHand(other);
        AnimatedTool.markNextActionFromUse(true);
        stopIdleForHand(player, other);
        BoneAnimationController.triggerActivation(player, other, "flint_and_steel");
    }

    private void beginFlintAndSteelProxy(class_1268 other) {
        if (other == null) {
            return;
        }
        flintAndSteelProxyHand = other;
        class_1799 previous = com.valtevel.punchy.client.render.HandItemOverrides.getOverride(other);
        // The previous override is copied, and null becomes the empty stack, so
        // finalizeFlintAndSteelCleanup can restore it exactly.
        flintAndSteelSavedOverride = previous == null ? class_1799.field_8037 : previous.method_7972();
        flintAndSteelSavedHidden = com.valtevel.punchy.client.render.HandItemOverrides.isHidden(other);
        com.valtevel.punchy.client.render.HandItemOverrides.setHidden(other, false);
        com.valtevel.punchy.client.render.HandItemOverrides.setOverride(other, FLINT_AND_STEEL_PROXY_STACK);
        flintAndSteelDualActive = true;
        flintAndSteelCleanupPending = false;
        ArmAnimationOverrides.setForceRender(other, true);
    }

    private void maintainFlintAndSteelVisibility() {
        if (!flintAndSteelDualActive || flintAndSteelProxyHand == null) {
            return;
        }
        ArmAnimationOverrides.setForceRender(flintAndSteelProxyHand, true);
    }

    /**
     * First stage of cleanup: this stops the proxy hand's animation once. The overrides stay in
     * place until finalizeFlintAndSteelCleanup restores them.
     */
    private void requestFlintAndSteelCleanup(class_1657 player) {
        if (!flintAndSteelDualActive || flintAndSteelProxyHand == null) {
            return;
        }
        if (flintAndSteelCleanupPending) {
            return;
        }
        class_1268 other = flintAndSteelProxyHand;
        if (player != null) {
            stopActivationLoop(player, other, "flint_and_steel", false);
            ToolAnimationOverrides.clear(other);
        }
        flintAndSteelCleanupPending = true;
    }

    /**
     * Restores the proxy hand's saved override and hidden flag and resets all dual state. With
     * force set, it runs even when no cleanup was requested. When no dual session exists, it only
     * clears the pending flag.
     */
    private void finalizeFlintAndSteelCleanup(boolean force) {
        if (!flintAndSteelDualActive || flintAndSteelProxyHand == null) {
            flintAndSteelCleanupPending = false;
            return;
        }
        if (!force && !flintAndSteelCleanupPending) {
            return;
        }
        class_1268 other = flintAndSteelProxyHand;
        com.valtevel.punchy.client.render.HandItemOverrides.setOverride(other, flintAndSteelSavedOverride);
        com.valtevel.punchy.client.render.HandItemOverrides.setHidden(other, flintAndSteelSavedHidden);
        ArmAnimationOverrides.clear(other);
        flintAndSteelDualActive = false;
        flintAndSteelProxyHand = null;
        flintAndSteelSavedOverride = class_1799.field_8037;
        flintAndSteelSavedHidden = false;
        flintAndSteelCleanupPending = false;
    }

    /**
     * Ends the USE activation. The insert clip is left to finish on its own, while other clips are
     * stopped at double speed. All use state and the use lock are then reset.
     */
    private void stopUseAction(class_310 client) {
        if (activationSource != ActivationSource.USE) return;

        class_746 player = client.field_1724;
        if (player != null) {
            class_1799 held = HandHelper.getConfiguredHandItem(player, useAnimationHand);
            String clip = useAnimationClip != null && !useAnimationClip.isEmpty()
                    ? useAnimationClip
                    : resolveRightClickClip(held, useInteractsWithBlock);

            boolean playedTransition = false;
            boolean queuedIdleTransition = !"insert".equals(clip)
                    && queueIdleTransitionAfterClip(useAnimationHand, "Activation", clip);
            if (!playedTransition) {
                AnimatedTool.markNextActivationSpeed(2.0);
                if (!"insert".equals(clip)) {
                    stopActivationLoop(player, useAnimationHand, clip, false);
                }
            }
        }

        ToolAnimationOverrides.clear(useAnimationHand);
        // request must come before the forced finalize, so the proxy hand's loop is stopped before
        // its overrides are restored.
        requestFlintAndSteelCleanup(player);
        finalizeFlintAndSteelCleanup(true);
        lockedUseHand = null;
        lockedUseStack = class_1799.field_8037;
        activationSource = ActivationSource.NONE;
        useAnimationHand = class_1268.field_5808;
        useAnimationClip = "";
        useInteractsWithBlock = false;
        usebrushHolding = false;
        useTargetWasEntity = false;
        AnimatedTool.resetActivationSpeed();
    }

    /**
     * Called when the use clip's tick budget runs out. A held brush or an already consumed click
     * keeps the animation alive and only refreshes the interaction flag. The first completion
     * marks the click consumed and stops the action.
     */
    private void handleUseCycleComplete(class_310 client) {
        if (activationSource != ActivationSource.USE) return;

        class_746 player = client == null ? null : client.field_1724;
        if (player == null) {
            stopUseAction(client);
            return;
        }

        boolean hasEntityTarget = client.field_1692 != null;
        boolean entityTarget = hasEntityTarget || client.field_1765 instanceof class_3966;

        boolean blockTarget = client.field_1765 instanceof class_3965 blockHit
                && blockHit.method_17783() == class_239.class_240.field_1332
                && client.field_1687 != null
                && !client.field_1687.method_8320(blockHit.method_17777()).method_26215();

        boolean interactingWithBlock = (!entityTarget && blockTarget) || useInteractsWithBlock;

        if (usebrushHolding) {
            useInteractsWithBlock = interactingWithBlock;
            return;
        }

        if (useClickConsumed) {
            useInteractsWithBlock = interactingWithBlock;
            return;
        }

        useClickConsumed = true;
        useInteractsWithBlock = interactingWithBlock;

        if (useTargetWasEntity) {
            useTargetWasEntity = false;
            stopUseAction(client);
            return;
        }

        stopUseAction(client);
    }

    /**
     * Punch loops are ticked every call. The use countdown only runs while the source is USE. With
     * no player, or with the counter already at 0, completion fires straight away.
     */
    private void tickLoops(class_310 client) {
        tickPunchLoops(client);

        if (activationSource == ActivationSource.USE) {
            class_746 player = client.field_1724;
            if (player != null && useAnimationTicks > 0) {
                useAnimationTicks--;
                if (useAnimationTicks <= 0) {
                    handleUseCycleComplete(client);
                }
            } else if (useAnimationTicks <= 0) {
                handleUseCycleComplete(client);
            }
        }
    }

    /**
     * Keeps a mining animation looping while attack is held on a solid block with a proxy item and
     * a mining clip. Otherwise it drops the loop and stops the clip with finalization.
     */
    private void tickPunchLoops(class_310 client) {
        if (activationSource != ActivationSource.PUNCH) {
            punchLoops.clear();
            return;
        }

        class_1268 hand = activationHand == null ? class_1268.field_5808 : activationHand;
        PunchLoopState state = punchLoops.get(hand);
        if (state == null) return;

        class_746 player = client == null ? null : client.field_1724;
        boolean stillHolding = client != null && client.field_1690.field_1886.method_1434();

        String clip = lastActivationClip.get(hand);

        boolean hasBlockTarget = false;
        if (client != null) {
            class_239 target = client.field_1765;
            if (target instanceof class_3965 blockHit && target.method_17783() == class_239.class_240.field_1332 && client.field_1687 != null) {
                hasBlockTarget = !client.field_1687.method_8320(blockHit.method_17777()).method_26215();
            }
        }

        boolean canLoop = stillHolding
                && !state.stopRequested()
                && attackLoopArmed
                && player != null
                && ProxyItemHelper.requiresProxy(HandHelper.getConfiguredHandItem(player, hand))
                && hasBlockTarget
                && isMiningLoopClip(clip);

        if (state.tick(canLoop)) {
            if (state.justLooped()) {
                HandSwayPhysics.get().trigger(hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
                String nextClip = AnimationRandomizer.nextMiningClip(HandHelper.getConfiguredHandItem(player, hand), state.clip);
                state.clip = nextClip;
                BoneAnimationController.triggerActivation(player, hand, nextClip);
                lastActivationClip.put(hand, nextClip);

                // Seconds are converted to ticks at 20 per second with a minimum of 1. For
                // example, a 0.33 s clip gives round(6.6) = 7 ticks.
                int newDuration = Math.max(1, (int) Math.round(clipDurationSeconds(player, hand, nextClip) * 20.0));
                state.updateDuration(newDuration);
            }
        } else {
            punchLoops.remove(hand);
            if (player != null) {
                if (clip == null || clip.isEmpty()) {
                    clip = "attack";
                }
                AnimatedTool.markNextActivationSpeed(2.0);
                stopActivationLoop(player, hand, clip, true);
            } else {
                // With no player the animation cannot be stopped, so only the punch bookkeeping is
                // finalized.
                finalizePunch(null, hand);
            }
        }
    }

    /**
     * A null hand means the main hand. The state is removed before the stop is requested, so the
     * loop is never ticked again.
     */
    private void cancelPunchLoopForHand(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        PunchLoopState state = punchLoops.remove(resolved);
        if (state != null) {
            state.requestStop(0);
        }
    }

    private void stopLoopedAnimation(class_1657 player, String controller, String clip, class_1268 hand) {
        requestStopForClip(player, hand, controller, clip);
        cancelPunchLoopForHand(hand);
    }
    /**
     * Finalization applies only while a punch is the active source, so use clips never finalize a
     * punch.
     */
    private void stopActivationLoop(class_1657 player, class_1268 hand, String clip, boolean finalize) {
        stopLoopedAnimation(player, "Activation", clip, hand);
        if (finalize && activationSource == ActivationSource.PUNCH) {
            finalizePunch(player, hand);
        }
    }

    /**
     * Only these clips may repeat while mining. Any key starting with "walk_" or "mine" also
     * qualifies, and a null or empty key never does.
     */
    private static boolean isMiningLoopClip(String clip) {
        String normalized = normalizeClipKey(clip);
        if (normalized == null || normalized.isEmpty()) {
            return false;
        }
        switch (normalized) {
            case "sway_forward":
            case "sway_forward_2":
            case "sway_forward_3":
            case "sway_sideways":
            case "sway_sideways_2":
            case "sway_sideways_3":
            case "sway_digging":
            case "punch":
            case "mining":
                return true;
            default:
                return normalized.startsWith("walk_") || normalized.startsWith("mine");
        }
    }

    private void resetFallCharge(class_1657 player) {
        if (player != null) {
            stopFallingAnimation(player, class_1268.field_5808);
            stopFallingAnimation(player, class_1268.field_5810);
        }
        fallChargeActive = false;
        fallChargeStartY = Double.NaN;
        fallChargeTracking = false;
    }

    /**
     * Keeps the bow, crossbow or spear charge animation in step with vanilla item use. Holding use
     * on a spear counts as charging even without vanilla use. Any mismatch stops the charge.
     */
    private void handleRangedCharge(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopRangedCharge(null);
            return;
        }

        boolean vanillaUsing = player.method_6115();
        boolean isSpearInHand = HandHelper.getConfiguredHandItem(player, player.method_6058())
                .method_31573(class_3489.field_63257);
        boolean holdActiveForSpear = client.field_1690.field_1904.method_1434() && isSpearInHand;
        boolean holdSuppressed = UseAnimationSuppressor.isSuppressed() && rangedChargeActive;

        if (!vanillaUsing && !holdActiveForSpear) {
            stopRangedCharge(player);
            return;
        }

        if (holdSuppressed) {
            // While suppressed, the vanilla use counter is clamped so the charge cannot progress
            // underneath the held animation.
            clampBowUseTicks(player);
        }

        class_1799 useStack = player.method_6030();
        
        // With the use key held on a spear but no stack in use, take the spear from one of the hands.
        if (useStack.method_7960() && holdActiveForSpear) {
            if (HandHelper.getConfiguredHandItem(player, class_1268.field_5808).method_31573(class_3489.field_63257)) {
                useStack = HandHelper.getConfiguredHandItem(player, class_1268.field_5808);
            } else if (HandHelper.getConfiguredHandItem(player, class_1268.field_5810).method_31573(class_3489.field_63257)) {
                useStack = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
            }
        }

        RangedChargeKind kind = RangedChargeKind.fromStack(useStack);
        if (kind == null) {
            stopRangedCharge(player);
            return;
        }

        // A null visual hand falls back to the current charge hand. A hand whose configured stack
        // is the same instance as the one in use overrides both, with the off hand checked first.
        class_1268 usedHand = resolveVisualHand(player, player.method_6058());
        if (usedHand == null && rangedChargeActive) {
            usedHand = rangedChargeWeaponHand;
        }
        // Prefer the visual hand whose configured item is the stack in use
        if (useStack == HandHelper.getConfiguredHandItem(player, class_1268.field_5810)) {
            usedHand = resolveVisualHand(player, class_1268.field_5810);
        } else if (useStack == HandHelper.getConfiguredHandItem(player, class_1268.field_5808)) {
            usedHand = resolveVisualHand(player, class_1268.field_5808);
        }

        if (usedHand == null || !ProxyItemHelper.requiresProxy(HandHelper.getConfiguredHandItem(player, usedHand))) {
            stopRangedCharge(player);
            return;
        }

        class_1268 arrowHand = null;
        if (kind.usesArrowHand()) {
            // The arrow hand is always the hand opposite the weapon.
            arrowHand = usedHand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
        }

        // The charge restarts only when the kind or either hand changes, so the animation is not
        // retriggered every tick.
        if (!rangedChargeActive || rangedChargeWeaponHand != usedHand || rangedChargeArrowHand != arrowHand || rangedChargeKind != kind) {
            startRangedCharge(player, kind, usedHand, arrowHand);
        }
    }

    private void startRangedCharge(class_746 player, RangedChargeKind kind, class_1268 weaponHand, class_1268 arrowHand) {
        ensureHandsRaised(player);
        // Any previous charge is stopped first. The fields below are assigned only after the new
        // clips are triggered.
        stopRangedCharge(player);
        EnumSet<class_1268> walkHandsToStop = EnumSet.noneOf(class_1268.class);
        walkHandsToStop.add(weaponHand);
        if (arrowHand != null) {
            walkHandsToStop.add(arrowHand);
        }
        stopWalkForHands(player, walkHandsToStop);

        if (kind.suppressSprite()) {
            suppressBowSprite(weaponHand, true);
        }
        rangedReleaseStopTimes.remove(weaponHand);
        Punchy.LOGGER.info("[PunchyClient] startRangedCharge - Triggering {} animation for weaponHand={} with clip={}", kind, weaponHand, kind.weaponClip());
        AnimatedTool.markNextActionHand(weaponHand);
        BoneAnimationController.trigger(player, weaponHand, kind.controller(), kind.weaponClip());

        if (kind.usesArrowHand() && arrowHand != null && !kind.arrowClip().isEmpty()) {
            AnimatedTool.markNextActionHand(arrowHand);
            rangedReleaseStopTimes.remove(arrowHand);
            BoneAnimationController.trigger(player, arrowHand, kind.controller(), kind.arrowClip());
            ArmAnimationOverrides.setForceRender(arrowHand, true);
        } else {
            // Without an arrow clip no arrow hand is recorded, so later comparisons in
            // handleRangedCharge expect null.
            arrowHand = null;
        }

        rangedChargeActive = true;
        rangedChargeKind = kind;
        rangedChargeWeaponHand = weaponHand;
        rangedChargeArrowHand = arrowHand;

        stopIdleForHand(player, weaponHand);
        if (arrowHand != null) {
            stopIdleForHand(player, arrowHand);
        }
    }
}
