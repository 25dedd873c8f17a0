/*
 * Drives the client-side use (right-click) animation as a small state machine whose state lives in
 * fields on the shared PunchyClient. A use starts either through queueUseAnimation, which only
 * records pending fields for other code to act on, or through triggerImmediateUse and
 * startUseAction, which filter the held stack and target before triggerUseClip and
 * triggerUseClipInternal pick a clip, play it and set the countdown. Each client tick, tick()
 * counts that clip down, or ends it early when the key is released or the item changes. When the
 * count reaches zero, handleUseCycleComplete either restarts a held loop clip through
 * handleHeldUseLoop or ends the use with stopUseAction, which resets every use field.
 */
package com.valtevel.punchy;

import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.BoneSnapshotBridge;
import com.valtevel.punchy.client.render.HandSwayPhysics;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import java.util.EnumSet;

import net.minecraft.class_1268;
import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_746;

final class NativeUseStateMachine {
    /**
     * Owner of all the use state this class reads and writes; the machine keeps no fields of its
     * own.
     */
    private final PunchyClient client;

    NativeUseStateMachine(PunchyClient client) {
        this.client = client;
    }

    /**
     * Records the hand, the stack then held in it and a pending trigger, but plays nothing; a null
     * hand falls back to field_5808.
     */
    void queueUseAnimation(class_1268 hand, boolean interactsWithBlock) {
        if (client == null) {
            return;
        }
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        client.lockedUseHand = resolved;
        class_1799 lockStack = client.lastStackForHand(resolved);
        client.lockedUseStack = lockStack == null ? class_1799.field_8037 : lockStack.method_7972();
        client.pendingUseTrigger = true;
        client.pendingUseHand = resolved;
        client.pendingUseInteractsWithBlock = interactsWithBlock;
    }

    /**
     * Locks the hand and stack like queueUseAnimation and then starts the use at once. The lock
     * defaults a null hand to field_5808, but the raw hand goes to startUseAction, which resolves
     * a null hand through findProxyHand instead.
     */
    void triggerImmediateUse(class_746 player, class_1268 hand, boolean interactsWithBlock) {
        if (client == null) {
            return;
        }
        class_310 mc = class_310.method_1551();
        client.lockedUseHand = hand == null ? class_1268.field_5808 : hand;
        class_1799 lockStack = client.lastStackForHand(client.lockedUseHand);
        client.lockedUseStack = lockStack == null ? class_1799.field_8037 : lockStack.method_7972();
        startUseAction(mc, hand, interactsWithBlock);
    }

    /**
     * Runs once per client tick and does nothing unless the current activation came from a use.
     */
    void tick(class_310 mc) {
        if (client.activationSource != PunchyClient.ActivationSource.USE) {
            return;
        }
        class_746 player = mc == null ? null : mc.field_1724;
        if (player == null) {
            stopUseAction(mc);
            return;
        }
        // A hold-on-last-frame clip has no countdown, so only releasing the key ends it; while it
        // is held this tick does nothing more.
        if (client.useHoldOnLastFrame) {
            if (mc != null && !mc.field_1690.field_1904.method_1434()) {
                stopUseAction(mc);
            }
            return;
        }
        // A held loop clip also ends as soon as the key is released, without waiting for the
        // countdown.
        if (client.heldUseLoopClip != null && mc != null && !mc.field_1690.field_1904.method_1434()) {
            stopUseAction(mc);
            return;
        }
        if (client.useAnimationTicks > 0) {
            // Cuts the fishing clip short once the configured hand no longer holds a fishing rod.
            if ("fishing".equals(client.useAnimationClip)) {
                class_1799 held = HandHelper.getConfiguredHandItem(player, client.useAnimationHand);
                if (!PunchyClient.isFishingRod(held)) {
                    stopUseAction(mc);
                    return;
                }
            }
            // Bucket clips keep running when the stack changes, such as a bucket being filled, and
            // the new stack becomes the last seen stack for the hand.
            if (PunchyClient.isBucketClip(client.useAnimationClip)) {
                class_1799 current = HandHelper.getConfiguredHandItem(player, client.useAnimationHand);
                class_1799 last = client.lastStackForHand(client.useAnimationHand);
                boolean changed = !class_1799.method_7973(current, last);
                if (changed) {
                    client.storeLastStack(client.useAnimationHand, current);
                }
            }
            // Counts the clip down one step per tick; with 3 ticks left the cycle completes on the
            // third tick, when the count reaches 0.
            client.useAnimationTicks--;
            if (client.useAnimationTicks <= 0) {
                handleUseCycleComplete(mc);
            }
        }
    }

    /**
     * Checks the player, hand, lock and held stack in order, returning early at the first one that
     * rules the use out, and only then plays a clip.
     */
    void startUseAction(class_310 mc, class_1268 targetHand, boolean interactingWithBlockHint) {
        if (mc == null) {
            return;
        }
        class_746 player = mc.field_1724;
        if (player == null) {
            return;
        }
        // Any running hand action and any inspect animation are stopped first so the use clip does
        // not play over them.
        this.client.nativeHandStateMachine.interruptForAction(player);
        this.client.stopInspect(player);
        class_1268 rawHand = targetHand == null ? this.client.findProxyHand(player) : targetHand;
        if (rawHand == null) {
            return;
        }
        class_1268 resolvedHand = this.client.resolveVisualHand(player, rawHand);
        class_1268 lockedVisualHand = this.client.visualLockedUseHand(player);
        // While a use is locked to one visual hand, a use through the other hand is ignored.
        if (lockedVisualHand != null && resolvedHand != lockedVisualHand) {
            return;
        }
        class_1799 stack = HandHelper.getConfiguredHandItem(player, resolvedHand);
        if (!ProxyItemHelper.requiresProxy(stack)) {
            return;
        }
        // Stacks whose item is a class_1835, or that carry the class_3489.field_63257 tag, get no
        // use clip here.
        if (stack.method_7909() instanceof class_1835) {
            return;
        }
        if (stack.method_31573(class_3489.field_63257)) {
            return;
        }
        // Bows are handed to the bow state machine, which runs its own animation instead of a use
        // clip.
        if (stack.method_7909() instanceof class_1753) {
            this.client.bowStateMachine.onUseStart(this.client, player, resolvedHand, stack);
            return;
        }
        boolean hasEntityTarget = mc.field_1692 != null;
        // The target counts as an entity when field_1692 is set or the hit result is an entity
        // hit.
        boolean entityTarget = hasEntityTarget || mc.field_1765 instanceof class_3966;
        boolean blockTarget = mc.field_1765 instanceof class_3965 blockHit
                && blockHit.method_17783() == class_239.class_240.field_1332
                && mc.field_1687 != null
                && !mc.field_1687.method_8320(blockHit.method_17777()).method_26215();
        boolean interactingWithBlock = interactingWithBlockHint;
        // An empty field_5808 hand aimed at an entity is treated as a block interaction and marks
        // the target as an entity.
        boolean specialEntityInsert = entityTarget && resolvedHand == class_1268.field_5808
                && PunchyClient.isEmptyHand(stack);
        if (specialEntityInsert) {
            interactingWithBlock = true;
        }
        if (entityTarget && PunchyClient.isBrush(stack)) {
            interactingWithBlock = true;
        }
        // An empty main hand clicking at nothing plays no use animation.
        boolean airClickEmptyMain = resolvedHand == class_1268.field_5808
                && PunchyClient.isEmptyHand(stack)
                && (mc.field_1765 == null || mc.field_1765.method_17783() == class_239.class_240.field_1333);
        // Marking the click as consumed here stops the air click from later being treated as a
        // use.
        if (airClickEmptyMain && !specialEntityInsert) {
            this.client.useClickConsumed = true;
            return;
        }
        // Throwable items never use the block variant of a clip, even when the hint or the entity
        // rules above set it.
        if (interactingWithBlock && PunchyClient.isThrowableItem(stack)) {
            interactingWithBlock = false;
        }
        this.client.useClickConsumed = false;
        // A use in the same hand during a running "insert" clip first stops that loop and clears
        // its overrides, so the new clip starts from a reset state.
        if (this.client.activationSource == PunchyClient.ActivationSource.USE
                && this.client.useAnimationHand == resolvedHand
                && "insert".equals(this.client.useAnimationClip)) {
            this.client.stopActivationLoop(player, resolvedHand, "insert", false);
            ToolAnimationOverrides.clear(resolvedHand);
            this.client.activationSource = PunchyClient.ActivationSource.NONE;
            this.client.useAnimationTicks = 0;
            this.client.useAnimationClip = "";
            this.client.useInteractsWithBlock = interactingWithBlock;
        } else {
            this.client.useInteractsWithBlock = interactingWithBlock;
        }
        this.client.useTargetWasEntity = specialEntityInsert;
        this.client.stopWalkForHands(player, EnumSet.of(resolvedHand));
        AnimatedTool.markNextActionHand(resolvedHand);
        AnimatedTool.markNextActionFromUse(true);
        triggerUseClip(player, resolvedHand, stack, interactingWithBlock);
        this.client.stopIdleForHand(player, resolvedHand);
        // The stacks in both hands are recorded after the clip is triggered; they are the stacks
        // as they were before the use changed them.
        this.client.mainStackBeforeUse = PunchyClient.copyStack(HandHelper.getConfiguredMainHandItem(player));
        this.client.offhandStackBeforeUse = PunchyClient.copyStack(HandHelper.getConfiguredOffHandItem(player));
    }

    /**
     * Resolves the clip for the stack and hand, trying a randomized loop variant first, and plays
     * it with snapshot and sway queued.
     */
    void triggerUseClip(class_746 player, class_1268 hand, class_1799 sourceStack, boolean interactingWithBlock) {
        if (player == null || hand == null) {
            return;
        }
        class_1268 lockedVisualHand = this.client.visualLockedUseHand(player);
        if (lockedVisualHand != null && hand != lockedVisualHand) {
            return;
        }
        class_1799 clipStack = this.client.stackForClipResolution(sourceStack, hand);
        if (PunchyClient.isThrowableItem(clipStack)) {
            interactingWithBlock = false;
        }
        String clip = PunchyClient.randomizeLoopClip(
                PunchyClient.resolveRightClickClip(clipStack, interactingWithBlock));
        // Falls back to the plain clip when randomizing gives null or an empty name.
        if (clip == null || clip.isEmpty()) {
            clip = PunchyClient.resolveRightClickClip(clipStack, interactingWithBlock);
        }
        triggerUseClipInternal(player, hand, sourceStack, interactingWithBlock, true, clip);
    }

    /**
     * Plays a clip and writes the use state that tick() and handleUseCycleComplete later read. The
     * lock check is repeated because handleHeldUseLoop calls this directly, without
     * triggerUseClip.
     */
    void triggerUseClipInternal(class_746 player, class_1268 hand, class_1799 sourceStack, boolean interactingWithBlock, boolean queueSnapshot, String resolvedClip) {
        if (player == null || hand == null) {
            return;
        }
        class_1268 lockedVisualHand = client.visualLockedUseHand(player);
        if (lockedVisualHand != null && hand != lockedVisualHand) {
            return;
        }
        class_1799 clipStack = client.stackForClipResolution(sourceStack, hand);
        if (PunchyClient.isThrowableItem(clipStack)) {
            interactingWithBlock = false;
        }
        // A clip given by the caller is kept as is; only a null or empty one is resolved from the
        // stack.
        String clip = resolvedClip != null && !resolvedClip.isEmpty()
                ? resolvedClip
                : PunchyClient.resolveRightClickClip(clipStack, interactingWithBlock);
        String normalizedClip = PunchyClient.normalizeClipKey(clip);
        // The brush clip gets its own snapshot kind and every other clip a quick one; both are
        // queued before the activation is triggered.
        if (queueSnapshot) {
            if ("usebrush".equals(normalizedClip)) {
                BoneSnapshotBridge.queueUseBrushSnapshot(hand);
            } else {
                BoneSnapshotBridge.queueQuickSnapshot(hand);
            }
        }
        BoneAnimationController.triggerActivation(player, hand, clip);
        if (queueSnapshot) {
            // Sway is applied to the opposite hand.
            HandSwayPhysics.get().trigger(hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
        }
        client.flintStateMachine.onUseStart(player, hand, clip);
        client.activationSource = PunchyClient.ActivationSource.USE;
        client.useHoldOnLastFrame = client.isHoldOnLastFrameClip(normalizedClip);
        client.useHoldOnLastFrameClip = client.useHoldOnLastFrame ? normalizedClip : "";
        // Hold-on-last-frame clips get -1 so the countdown in tick() never runs; others get a tick
        // length resolved for the player, hand and clip.
        client.useAnimationTicks = client.useHoldOnLastFrame ? -1 : client.resolveUseAnimationTicks(player, hand, clip);
        client.useAnimationHand = hand;
        client.useAnimationClip = clip;
        // Only hold loop clips set this field, which lets tick() and handleHeldUseLoop recognise a
        // loop that should repeat while the key is held.
        client.heldUseLoopClip = PunchyClient.isHoldLoopClip(normalizedClip) ? normalizedClip : null;
    }

    void triggerUseClipInternal(class_746 player, class_1268 hand, class_1799 sourceStack, boolean interactingWithBlock, boolean queueSnapshot) {
        triggerUseClipInternal(player, hand, sourceStack, interactingWithBlock, queueSnapshot, null);
    }

    /**
     * Ends the current use and returns every use field to its idle value; it does nothing if the
     * activation did not come from a use.
     */
    void stopUseAction(class_310 mc) {
        if (client.activationSource != PunchyClient.ActivationSource.USE) {
            return;
        }
        class_746 player = mc == null ? null : mc.field_1724;
        if (player != null) {
            class_1799 held = HandHelper.getConfiguredHandItem(player, client.useAnimationHand);
            // Uses the stored clip and resolves one from the held stack only when none is stored.
            String clip = client.useAnimationClip != null && !client.useAnimationClip.isEmpty()
                    ? client.useAnimationClip
                    : PunchyClient.resolveRightClickClip(held, client.useInteractsWithBlock);
            String normalizedClip = PunchyClient.normalizeClipKey(clip);
            boolean playedTransition = false;
            // An idle transition is queued for every clip but "insert".
            boolean queuedIdleTransition = !"insert".equals(clip)
                    && client.queueIdleTransitionAfterClip(client.useAnimationHand, "Activation", clip);
            if (!playedTransition) {
                // The activation speed is set to 2.0 before the loop is stopped and reset to its
                // default at the end of this method.
                AnimatedTool.markNextActivationSpeed(2.0);
                if (!"insert".equals(clip)) {
                    client.stopActivationLoop(player, client.useAnimationHand, clip, false);
                }
            }
            if ("usebrush".equals(normalizedClip)) {
                BoneSnapshotBridge.queueBlendToIdle(client.useAnimationHand);
            }
        }
        // Overrides, the flint state and the lock are cleared whether or not a player is present.
        ToolAnimationOverrides.clear(client.useAnimationHand);
        client.flintStateMachine.reset();
        client.lockedUseHand = null;
        client.lockedUseStack = class_1799.field_8037;
        client.activationSource = PunchyClient.ActivationSource.NONE;
        client.useAnimationHand = class_1268.field_5808;
        client.useAnimationClip = "";
        client.useInteractsWithBlock = false;
        client.heldUseLoopClip = null;
        client.useHoldOnLastFrame = false;
        client.useHoldOnLastFrameClip = "";
        client.useTargetWasEntity = false;
        AnimatedTool.resetActivationSpeed();
    }

    /**
     * Called when the countdown reaches zero; it either restarts a held loop or ends the use.
     */
    void handleUseCycleComplete(class_310 mc) {
        if (client.activationSource != PunchyClient.ActivationSource.USE) {
            return;
        }
        class_746 player = mc == null ? null : mc.field_1724;
        if (player == null) {
            stopUseAction(mc);
            return;
        }
        boolean hasEntityTarget = mc.field_1692 != null;
        boolean entityTarget = hasEntityTarget || mc.field_1765 instanceof class_3966;
        boolean blockTarget = mc.field_1765 instanceof class_3965 blockHit
                && blockHit.method_17783() == class_239.class_240.field_1332
                && mc.field_1687 != null
                && !mc.field_1687.method_8320(blockHit.method_17777()).method_26215();
        // Reads as (!entityTarget && blockTarget) || useInteractsWithBlock: a block hit counts
        // only with no entity targeted, so an entity and a block hit with the flag false give
        // false.
        boolean interactingWithBlock = !entityTarget && blockTarget || client.useInteractsWithBlock;
        class_1268 hand = client.useAnimationHand == null ? class_1268.field_5808 : client.useAnimationHand;
        String normalizedClip = PunchyClient.normalizeClipKey(client.useAnimationClip);
        // A restarted or stopped held loop ends the cycle here.
        if (handleHeldUseLoop(mc, player, hand, normalizedClip, interactingWithBlock)) {
            return;
        }
        // When the click was already consumed, the block interaction flag is refreshed and the
        // use action is stopped without marking the click again.
        if (client.useClickConsumed) {
            client.useInteractsWithBlock = interactingWithBlock;
            stopUseAction(mc);
            return;
        }
        // The click is marked consumed only when it was not already; in both cases the use then
        // stops.
        client.useClickConsumed = true;
        client.useInteractsWithBlock = interactingWithBlock;
        if (client.useTargetWasEntity) {
            client.useTargetWasEntity = false;
            stopUseAction(mc);
            return;
        }
        stopUseAction(mc);
    }

    /**
     * Returns true when it has dealt with a held loop clip, by restarting or stopping it, and
     * false when the caller should carry on.
     */
    boolean handleHeldUseLoop(class_310 mc, class_746 player, class_1268 hand, String normalizedClip, boolean interactingWithBlock) {
        if (normalizedClip == null || normalizedClip.isEmpty()) {
            return false;
        }
        // Applies only when the ending clip is a hold loop clip and is the one stored as the held
        // loop.
        if (PunchyClient.isHoldLoopClip(normalizedClip)
                && client.heldUseLoopClip != null
                && client.heldUseLoopClip.equals(normalizedClip)) {
            if (player == null || hand == null) {
                return false;
            }
            class_1799 current = HandHelper.getConfiguredHandItem(player, hand);
            boolean stillHoldingUse = mc != null && mc.field_1690.field_1904.method_1434();
            if (!stillHoldingUse) {
                stopUseAction(mc);
                return true;
            }
            if (!PunchyClient.canContinueHeldLoop(normalizedClip, player, hand)) {
                stopUseAction(mc);
                return true;
            }
            // The brush loop replays its stored clip without a new snapshot or sway and without
            // picking a random variant.
            if ("usebrush".equals(normalizedClip)) {
                client.useInteractsWithBlock = interactingWithBlock;
                triggerUseClipInternal(player, hand, current, client.useInteractsWithBlock, false, client.useAnimationClip);
                client.useAnimationTicks = client.resolveUseAnimationTicks(player, hand, client.useAnimationClip);
                return true;
            }
            client.useInteractsWithBlock = interactingWithBlock;
            // Other loops go back through triggerUseClip, so a new random variant, snapshot and
            // sway are chosen for each cycle.
            triggerUseClip(player, hand, current, client.useInteractsWithBlock);
            // The countdown is resolved again for the clip now stored as useAnimationClip.
            client.useAnimationTicks = client.resolveUseAnimationTicks(player, hand, client.useAnimationClip);
            return true;
        }
        return false;
    }
}
