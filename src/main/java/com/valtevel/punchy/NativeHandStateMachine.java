/*
 * Plays client-side swap and main-hand select animations by polling the player's configured hand
 * items on each tick call, triggering "Select" bone clips and overriding what each hand renders
 * while a clip runs. The outer class forwards calls to two inner machines. SwapAnimationState
 * reacts to a changed selected slot or changed main/off items with a hand-out then hand-in
 * sequence. MainHandSelectState handles main-hand changes to items that ProxyItemHelper marks as
 * needing a proxy, reads the swap machine's phase and may interrupt it. Both back up the
 * HandItemOverrides and ArmAnimationOverrides values before writing their own and put them back
 * when they go idle or reset.
 */
package com.valtevel.punchy;

import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.mixin.accessor.InventoryAccessor;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import java.util.Objects;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_746;
import net.minecraft.class_9334;
import net.minecraft.class_9336;

/**
 * Package-private holder of one swap machine and one select machine. Every method delegates except
 * the combined queries and previousMainOr, which choose between the two machines.
 */
final class NativeHandStateMachine {
    /**
     * Used for the trident busy checks that suppress swap animation and for ensureIdleAfterAction
     * when a select finishes or is interrupted.
     */
    private final PunchyClient client;
    private final SwapAnimationState swapState = new SwapAnimationState();
    private final MainHandSelectState mainHandSelectState = new MainHandSelectState();

    NativeHandStateMachine(PunchyClient client) {
        this.client = client;
    }

    /**
     * True only while the swap machine is not idle and has flagged this hand for animation; a null
     * hand is treated as field_5808.
     */
    boolean isSwapActiveFor(class_1268 hand) {
        return swapState.isActiveFor(hand);
    }

    boolean isMainHandSelectActive() {
        return mainHandSelectState.isActive();
    }

    /**
     * True while either hand is part of a running swap or the select machine is in any non-idle
     * phase.
     */
    boolean isSwapOrSelectActive() {
        return swapState.isActiveFor(class_1268.field_5808) || swapState.isActiveFor(class_1268.field_5810) || mainHandSelectState.isActive();
    }

    /**
     * Clears only the stored override backup for that hand. The hidden and force backups stay, so
     * a later restore writes field_8037 as that hand's override.
     */
    void clearSwapBackups(class_1268 hand) {
        swapState.clearBackups(hand);
    }

    /**
     * Returns the fallback while the swap machine is idle or is not animating this hand; otherwise
     * it returns the stack the swap currently shows.
     */
    class_1799 renderStackFor(class_1268 hand, class_1799 fallback) {
        return swapState.renderStackFor(hand, fallback);
    }

    /**
     * Unlike renderStackFor, this can report a pending change that tick has not yet processed.
     */
    class_1799 pendingSwapStackFor(class_746 player, class_1268 hand, class_1799 fallback) {
        return swapState.pendingSwapStackFor(player, hand, fallback);
    }

    /**
     * Each machine restores its captured overrides before clearing its fields, so a reset in
     * mid-animation does not leave a hand locked or force-rendered.
     */
    void reset() {
        swapState.reset();
        mainHandSelectState.reset();
    }

    /**
     * Leaves the select machine and its overrides untouched.
     */
    void resetSwapOnly() {
        swapState.reset();
    }

    void resetMainHandSelect() {
        mainHandSelectState.reset();
    }

    /**
     * The swap machine fills its baselines only when not yet seeded, while the select machine
     * overwrites its last-known item on every call.
     */
    void seed(class_746 player) {
        swapState.seed(player);
        mainHandSelectState.seed(player);
    }

    /**
     * The swap machine is cut short in any non-idle phase, but the select machine only in HAND_IN;
     * a select still in HAND_OUT keeps running.
     */
    void interruptForAction(class_746 player) {
        swapState.interruptForAction(player);
        mainHandSelectState.interruptForAction(player);
    }

    /**
     * Advances change detection and phase timing for both hands.
     */
    void tickSwap(class_746 player) {
        swapState.tick(player);
    }

    /**
     * The select machine reads and may interrupt the swap phase, so its result depends on whether
     * this runs before or after tickSwap in the same tick.
     */
    void tickMainHandSelect(class_746 player) {
        mainHandSelectState.tick(player);
    }

    boolean isSwapHandInPhase() {
        return swapState.isHandInPhase();
    }

    boolean isMainHandSelectHandInPhase() {
        return mainHandSelectState.isHandInPhase();
    }

    /**
     * Switches the swap's shown stacks to the current items at once without changing the phase or
     * deadline.
     */
    void applySwapCommitVisual() {
        swapState.applyCommitVisual();
    }

    /**
     * Shows the select target at once; repeat calls do nothing until a new select starts.
     */
    void applyMainHandSelectCommitVisual() {
        mainHandSelectState.applyCommitVisual();
    }

    /**
     * The swap's rendered main stack takes precedence whenever a swap is animating either hand;
     * otherwise the select machine answers from its display or last-known item.
     */
    class_1799 previousMainOr(class_1799 fallback) {
        if (swapState.isActiveFor(class_1268.field_5808) || swapState.isActiveFor(class_1268.field_5810)) {
            return swapState.previousMainOr(fallback);
        }
        return mainHandSelectState.previousMainOr(fallback);
    }

    /**
     * Only the swap machine tracks the off hand, so the select machine is not consulted here.
     */
    class_1799 previousOffOr(class_1799 fallback) {
        return swapState.previousOffOr(fallback);
    }

    /**
     * Select cycle: IDLE to HAND_OUT on a change, HAND_OUT to HAND_IN at the deadline, HAND_IN
     * back to IDLE at the next deadline.
     */
    private enum MainHandSelectPhase {
        IDLE,
        HAND_OUT,
        HAND_IN
    }

    /**
     * Phase values of the swap machine; the shown code moves between IDLE, HAND_OUT and HAND_IN in
     * startHandOut, finishHandOut and finishSwap.
     */
    private enum SwapPhase {
        IDLE,
        WAITING_OUT,
        HAND_OUT,
        HAND_IN
    }

    /**
     * Tracks both hands. It compares this tick's items against the last tick's to decide which
     * hands animate, keeps the outgoing items shown through hand-out, then switches to the
     * incoming items for hand-in.
     */
    private final class SwapAnimationState {
        private SwapPhase phase = SwapPhase.IDLE;
        /**
         * False until the first tick or seed call records the baselines; while false, tick only
         * records and never animates.
         */
        private boolean seeded = false;

        /**
         * Items as of the end of the previous tick; hand-in clip lookup, commit visuals and the
         * override restore read these.
         */
        private net.minecraft.class_1799 inventoryMain = class_1799.field_8037;
        private net.minecraft.class_1799 inventoryOff = class_1799.field_8037;
        /**
         * Selected inventory index at the last tick, -1 until seeded; a difference counts as a
         * main-hand change even if the item is equal.
         */
        private int inventorySlot = -1;
        /**
         * Baselines for hasItemChanged. tick writes these and the inventory pair from the same
         * current stacks, so they match after every tick.
         */
        private net.minecraft.class_1799 lastInventoryMain = class_1799.field_8037;
        private net.minecraft.class_1799 lastInventoryOff = class_1799.field_8037;
        /**
         * Stacks pushed to the hand overrides while animating. During HAND_OUT they still hold the
         * outgoing items; finishHandOut replaces them with the incoming ones.
         */
        private net.minecraft.class_1799 renderedMain = class_1799.field_8037;
        private net.minecraft.class_1799 renderedOff = class_1799.field_8037;
        /**
         * Which hands take part in the running swap; both are false whenever the phase is IDLE
         * after finishSwap.
         */
        private boolean animateMain = false;
        private boolean animateOff = false;

        /**
         * True between captureOverrides and restoreOverrides. It stops a second capture from
         * backing up this machine's own override values instead of the originals.
         */
        private boolean overridesArmed = false;
        private net.minecraft.class_1799 backupMainOverride = class_1799.field_8037;
        private net.minecraft.class_1799 backupOffOverride = class_1799.field_8037;
        private boolean backupMainHidden = false;
        private boolean backupOffHidden = false;
        private float backupMainForce = 0.0F;
        private float backupOffForce = 0.0F;
        /**
         * Tick value at which the current phase ends; -1 makes tickPhase end the phase on its next
         * run.
         */
        private long phaseDeadline = -1L;
        private boolean offhandHiddenForHandOut = false;
        /**
         * Set when the off hand received an item in the same tick as a main change. The off hand
         * then stays hidden through hand-out and only animates on hand-in.
         */
        private boolean offhandJoinInOnly = false;
        /**
         * Lets applySwapVisualForHand leave field_5810 visible during HAND_OUT even when the stack
         * it is given is empty.
         */
        private boolean offhandEmptyVisibleDuringOut = false;

        /**
         * Touches only the override stack backup; the hidden and force backups are left as
         * captured.
         */
        void clearBackups(class_1268 hand) {
            if (hand == class_1268.field_5808) {
                backupMainOverride = class_1799.field_8037;
            } else {
                backupOffOverride = class_1799.field_8037;
            }
        }

        /**
         * restoreOverrides must run first, while overridesArmed and the backups are intact; it
         * also reads inventoryOff to decide whether to hide the off hand, which is cleared
         * afterwards.
         */
        void reset() {
            restoreOverrides();
            phase = SwapPhase.IDLE;
            seeded = false;
            phaseDeadline = -1L;
            inventoryMain = class_1799.field_8037;
            inventoryOff = class_1799.field_8037;
            lastInventoryMain = class_1799.field_8037;
            lastInventoryOff = class_1799.field_8037;
            renderedMain = class_1799.field_8037;
            renderedOff = class_1799.field_8037;
            inventorySlot = -1;
            animateMain = false;
            animateOff = false;
            offhandJoinInOnly = false;
            offhandEmptyVisibleDuringOut = false;
        }

        void tick(class_746 player) {
            // With no player, the whole machine resets, which also releases any captured
            // overrides.
            if (player == null) {
                reset();
                return;
            }

            net.minecraft.class_1799 currentMain = HandHelper.getConfiguredMainHandItem(player);
            net.minecraft.class_1799 currentOff = HandHelper.getConfiguredOffHandItem(player);
            int currentSlot = ((InventoryAccessor) player.method_31548()).getSelected();

            // The first observed tick only records the items and slot, so items already held at
            // startup never trigger an animation.
            if (!seeded) {
                inventoryMain = PunchyClient.copyStack(currentMain);
                inventoryOff = PunchyClient.copyStack(currentOff);
                lastInventoryMain = PunchyClient.copyStack(currentMain);
                lastInventoryOff = PunchyClient.copyStack(currentOff);
                renderedMain = PunchyClient.copyStack(currentMain);
                renderedOff = PunchyClient.copyStack(currentOff);
                inventorySlot = currentSlot;
                seeded = true;
                return;
            }

            boolean slotChanged = currentSlot != inventorySlot;
            boolean mainChanged = hasItemChanged(lastInventoryMain, currentMain);
            boolean offChanged = hasItemChanged(lastInventoryOff, currentOff);
            // While the trident machine reports a hand busy, changes on that hand are ignored and
            // its rendered copy simply follows the live item; a busy main hand also ignores slot
            // changes.
            boolean suppressMain = client.tridentStateMachine != null && client.tridentStateMachine.isBusy(class_1268.field_5808);
            boolean suppressOff = client.tridentStateMachine != null && client.tridentStateMachine.isBusy(class_1268.field_5810);

            // hasItemChanged skips two component types. When it reports no change but
            // class_1799.method_31577 returns false, the rendered copy is refreshed so the shown
            // stack picks up the difference without starting an animation.
            if (!mainChanged && !net.minecraft.class_1799.method_31577(lastInventoryMain, currentMain)) {
                renderedMain = PunchyClient.copyStack(currentMain);
            }
            if (!offChanged && !net.minecraft.class_1799.method_31577(lastInventoryOff, currentOff)) {
                renderedOff = PunchyClient.copyStack(currentOff);
            }

            if (suppressMain) {
                slotChanged = false;
                mainChanged = false;
                renderedMain = PunchyClient.copyStack(currentMain);
            }
            if (suppressOff) {
                offChanged = false;
                renderedOff = PunchyClient.copyStack(currentOff);
            }

            boolean shouldAnimateMain = slotChanged || mainChanged;
            // Example: the main slot changes in the same tick that the off hand goes from empty to
            // holding an item. The off change is then not animated out; it only joins the hand-in.
            boolean offReceivedFromMain = offChanged
                && lastInventoryOff.method_7960()
                && !currentOff.method_7960()
                && (slotChanged || mainChanged);
            // Re-evaluated only while idle, so a swap already running keeps the join-in-only
            // choice it started with.
            if (phase == SwapPhase.IDLE) {
                offhandJoinInOnly = offReceivedFromMain;
            }
            boolean shouldAnimateOff = offChanged && !offReceivedFromMain;

            // An off-hand change during a running swap makes the off hand a full participant and
            // lifts any hiding set for join-in-only or an emptied off hand.
            if (phase != SwapPhase.IDLE && offChanged) {
                animateOff = true;
                offhandJoinInOnly = false;
                offhandHiddenForHandOut = false;
                offhandEmptyVisibleDuringOut = false;
                HandItemOverrides.setHiddenForced(class_1268.field_5810, false);
                ArmAnimationOverrides.setHidden(class_1268.field_5810, false);
            }

            // A running swap merges new requests into its flags, while an idle one replaces them.
            // Example: main animating and off changes mid-swap leaves both flags true.
            if (shouldAnimateMain || shouldAnimateOff) {
                if (phase != SwapPhase.IDLE) {
                    animateMain = animateMain || shouldAnimateMain;
                    animateOff = animateOff || shouldAnimateOff;
                } else {
                    animateMain = shouldAnimateMain;
                    animateOff = shouldAnimateOff;
                }
                // handleSwapRequest restarts only from IDLE or HAND_IN; during HAND_OUT the merged
                // flags simply ride along with the current hand-out.
                handleSwapRequest(player);
            }
            // Suppression can arrive after a swap started; suppressed hands drop out, and if none
            // remain the swap ends at once with overrides restored.
            if ((suppressMain || suppressOff) && phase != SwapPhase.IDLE) {
                if (suppressMain) {
                    animateMain = false;
                }
                if (suppressOff) {
                    animateOff = false;
                }
                if (!animateMain && !animateOff) {
                    finishSwap(player);
                }
            }

            // finishHandOut, reached from here, reads inventoryMain and inventoryOff before the
            // update below, so it sees the items as of the previous tick.
            tickPhase(player);

            // Baselines are updated last, so the next tick compares against this tick's items and
            // a lasting change triggers only once.
            lastInventoryMain = PunchyClient.copyStack(currentMain);
            lastInventoryOff = PunchyClient.copyStack(currentOff);
            inventoryMain = PunchyClient.copyStack(currentMain);
            inventoryOff = PunchyClient.copyStack(currentOff);
            inventorySlot = currentSlot;
        }

        /**
         * Identity and empty (method_7960) checks come first. Next, a failed method_31574 test
         * against newStack.method_7909() counts as a change. Then components are compared while
         * skipping class_9334.field_49629 and field_49649. Example: same item differing only in
         * one of those two types gives false.
         */
        private boolean hasItemChanged(net.minecraft.class_1799 oldStack, net.minecraft.class_1799 newStack) {
            if (oldStack == newStack) {
                return false;
            }
            if (oldStack.method_7960() && newStack.method_7960()) {
                return false;
            }
            if (oldStack.method_7960() || newStack.method_7960()) {
                return true;
            }
            if (!oldStack.method_31574(newStack.method_7909())) {
                return true;
            }

            // Each non-skipped component of the new stack must exist in the old one with an equal
            // value (Objects.equals tolerates null).
            for (net.minecraft.class_9336<?> component : newStack.method_57353()) {
                if (component.comp_2443() == net.minecraft.class_9334.field_49629 || component.comp_2443() == net.minecraft.class_9334.field_49649) {
                    continue;
                }
                if (!oldStack.method_57353().method_57832(component.comp_2443())) {
                    return true;
                }
                if (!Objects.equals(oldStack.method_58694(component.comp_2443()), component.comp_2444())) {
                    return true;
                }
            }

            // The reverse pass only checks presence, since the values of shared types were already
            // compared above; it catches components the new stack lost.
            for (net.minecraft.class_9336<?> component : oldStack.method_57353()) {
                if (component.comp_2443() == net.minecraft.class_9334.field_49629 || component.comp_2443() == net.minecraft.class_9334.field_49649) {
                    continue;
                }
                if (!newStack.method_57353().method_57832(component.comp_2443())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * A request during HAND_OUT is not restarted; the current hand-out continues with the
         * merged flags.
         */
        private void handleSwapRequest(class_746 player) {
            if (phase == SwapPhase.IDLE || phase == SwapPhase.HAND_IN) {
                startHandOut(player);
            }
        }

        /**
         * Overrides are captured before anything writes to them. Then the "Activation" clips on
         * the animated hands are stopped and the deadline is set. The hand-out clip is then
         * resolved from the rendered, outgoing stacks.
         */
        private void startHandOut(class_746 player) {
            captureOverrides();
            if (animateMain) {
                BoneAnimationController.stop(player, class_1268.field_5808, "Activation", null);
            }
            if (animateOff) {
                BoneAnimationController.stop(player, class_1268.field_5810, "Activation", null);
            }
            phase = SwapPhase.HAND_OUT;
            phaseDeadline = estimateSwapDeadline(player, false);
            triggerSwapClip(player, false);
            updateVisuals();
            // In join-in-only mode the off hand and arm are hidden during hand-out, so the item it
            // just received does not appear early.
            if (offhandJoinInOnly) {
                offhandHiddenForHandOut = true;
                HandItemOverrides.setHiddenForced(class_1268.field_5810, true);
                ArmAnimationOverrides.setHidden(class_1268.field_5810, true);
            } else if (animateOff) {
                // When the off hand was emptied but still shows the old item, it is kept visible
                // so that item can animate out.
                net.minecraft.class_1799 currentOff = HandHelper.getConfiguredOffHandItem(player);
                if (currentOff.method_7960() && !renderedOff.method_7960()) {
                    offhandHiddenForHandOut = false;
                    offhandEmptyVisibleDuringOut = true;
                    HandItemOverrides.setHiddenForced(class_1268.field_5810, false);
                    ArmAnimationOverrides.setHidden(class_1268.field_5810, false);
                } else {
                    offhandHiddenForHandOut = false;
                    offhandEmptyVisibleDuringOut = false;
                }
            } else {
                offhandHiddenForHandOut = false;
                offhandEmptyVisibleDuringOut = false;
            }
        }

        private void tickPhase(class_746 player) {
            if (phase == SwapPhase.HAND_OUT) {
                // A negative deadline ends the phase now. If method_73183() is null while a
                // deadline is set, the phase waits until that clock is available again.
                if (phaseDeadline < 0L || (player.method_73183() != null && player.method_73183().method_75260() >= phaseDeadline)) {
                    finishHandOut(player);
                }
            } else if (phase == SwapPhase.HAND_IN) {
                if (phaseDeadline < 0L || (player.method_73183() != null && player.method_73183().method_75260() >= phaseDeadline)) {
                    finishSwap(player);
                }
            }
            // Overrides are re-applied on every tick of an active phase, so other writers cannot
            // replace the shown stack for long.
            if (phase != SwapPhase.IDLE) {
                updateVisuals();
            }
        }

        /**
         * Hand-out is over, so the shown stacks switch to the incoming items before the hand-in
         * clip is resolved from them.
         */
        private void finishHandOut(class_746 player) {
            renderedMain = PunchyClient.copyStack(inventoryMain);
            renderedOff = PunchyClient.copyStack(inventoryOff);
            // An off hand that is now empty has nothing to bring in: it leaves the animation and
            // stays hidden.
            boolean offhandRemoved = animateOff && renderedOff.method_7960();
            if (offhandRemoved) {
                animateOff = false;
                offhandHiddenForHandOut = true;
                offhandEmptyVisibleDuringOut = false;
                HandItemOverrides.setHiddenForced(class_1268.field_5810, true);
                ArmAnimationOverrides.setHidden(class_1268.field_5810, true);
            } else if (animateOff) {
                HandItemOverrides.setHiddenForced(class_1268.field_5810, false);
                ArmAnimationOverrides.setHidden(class_1268.field_5810, false);
                backupOffHidden = false;
            }

            // If no hand remains to animate, the swap ends here without a hand-in clip and
            // overrides are restored.
            if (!animateMain && !animateOff) {
                phase = SwapPhase.IDLE;
                phaseDeadline = -1L;
                restoreOverrides();
                stopSwapClips(player);
            } else {
                // The off hand held back in join-in-only mode now becomes visible and animates in
                // with the main hand.
                if (offhandJoinInOnly) {
                    animateOff = true;
                    HandItemOverrides.setHiddenForced(class_1268.field_5810, false);
                    ArmAnimationOverrides.setHidden(class_1268.field_5810, false);
                }

                phase = SwapPhase.HAND_IN;
                // The deadline is recomputed from the hand-in clips of the incoming items, so
                // hand-in can last a different number of ticks than hand-out.
                phaseDeadline = estimateSwapDeadline(player, true);
                triggerSwapClip(player, true);
            }

            if (offhandHiddenForHandOut) {
                offhandHiddenForHandOut = false;
            }
            offhandEmptyVisibleDuringOut = false;
            updateVisuals();
        }

        /**
         * Also used for early endings from suppression and interruption. It stops the backpack
         * clip variants and every regular swap clip on both hands before clearing the flags.
         */
        private void finishSwap(class_746 player) {
            phase = SwapPhase.IDLE;
            phaseDeadline = -1L;
            restoreOverrides();
            if (player != null) {
                BoneAnimationController.stop(player, class_1268.field_5808, "Select", "hand_in_backpack");
                BoneAnimationController.stop(player, class_1268.field_5808, "Select", "hand_out_backpack");
                BoneAnimationController.stop(player, class_1268.field_5810, "Select", "hand_in_backpack");
                BoneAnimationController.stop(player, class_1268.field_5810, "Select", "hand_out_backpack");
            }
            stopSwapClips(player);
            animateMain = false;
            animateOff = false;
            offhandJoinInOnly = false;
            offhandEmptyVisibleDuringOut = false;
        }

        /**
         * Stops both the hand-out and hand-in clips on every hand, whether or not that hand was
         * animating.
         */
        private void stopSwapClips(class_746 player) {
            if (player == null) {
                return;
            }
            for (class_1268 hand : class_1268.values()) {
                stopSwapClipForHand(player, hand, false);
                stopSwapClipForHand(player, hand, true);
            }
        }

        /**
         * Stops the item-specific clip resolved from the current stacks as well as the plain
         * default name, so a clip started under either name is covered.
         */
        private void stopSwapClipForHand(class_746 player, class_1268 hand, boolean handInPhase) {
            String clip = resolveSwapClipForHand(hand, handInPhase);
            if (clip != null && !clip.isEmpty()) {
                BoneAnimationController.stop(player, hand, "Select", clip);
            }
            BoneAnimationController.stop(player, hand, "Select", handInPhase ? "hand_in" : "hand_out");
        }

        /**
         * Only hands flagged for animation are written; the other hand keeps whatever override
         * state it had.
         */
        private void updateVisuals() {
            if (!overridesArmed) {
                return;
            }
            if (animateMain) {
                applySwapVisualForHand(class_1268.field_5808, renderedMain);
                ArmAnimationOverrides.setForceRender(class_1268.field_5808, true);
            }
            if (animateOff) {
                applySwapVisualForHand(class_1268.field_5810, renderedOff);
                ArmAnimationOverrides.setForceRender(class_1268.field_5810, true);
            }
        }

        /**
         * The phase and deadline stay the same; only the shown stacks jump to the current items.
         */
        void applyCommitVisual() {
            renderedMain = PunchyClient.copyStack(inventoryMain);
            renderedOff = PunchyClient.copyStack(inventoryOff);
            updateVisuals();
        }

        /**
         * Does nothing once seeded, so calling it mid-swap cannot overwrite the baselines.
         */
        void seed(class_746 player) {
            if (player == null) {
                return;
            }
            if (!seeded) {
                inventoryMain = PunchyClient.copyStack(HandHelper.getConfiguredMainHandItem(player));
                inventoryOff = PunchyClient.copyStack(HandHelper.getConfiguredOffHandItem(player));
                inventorySlot = ((InventoryAccessor) player.method_31548()).getSelected();
                lastInventoryMain = PunchyClient.copyStack(inventoryMain);
                lastInventoryOff = PunchyClient.copyStack(inventoryOff);
                renderedMain = PunchyClient.copyStack(inventoryMain);
                renderedOff = PunchyClient.copyStack(inventoryOff);
                seeded = true;
                animateMain = false;
                animateOff = false;
            }
        }

        /**
         * Jumps the display to the current items before finishing, so no outgoing item stays shown
         * once the overrides are restored.
         */
        void interruptForAction(class_746 player) {
            if (phase == SwapPhase.IDLE) {
                return;
            }
            renderedMain = PunchyClient.copyStack(inventoryMain);
            renderedOff = PunchyClient.copyStack(inventoryOff);
            finishSwap(player);
        }

        /**
         * A null hand counts as field_5808; a hand value other than the two handled ones returns
         * false.
         */
        boolean isActiveFor(class_1268 hand) {
            if (phase == SwapPhase.IDLE) {
                return false;
            }
            class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
            if (resolved == class_1268.field_5808) {
                return animateMain;
            }
            if (resolved == class_1268.field_5810) {
                return animateOff;
            }
            return false;
        }

        boolean isHandInPhase() {
            return phase == SwapPhase.HAND_IN;
        }

        /**
         * Cases are checked in order: idle, then join-in-only off hand during hand-out (shown as
         * field_8037), then non-animated hands, which get the fallback. A null fallback becomes
         * field_8037; an animated hand gets a method_7972 result of its rendered stack.
         */
        class_1799 renderStackFor(class_1268 hand, class_1799 fallback) {
            class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
            if (phase == SwapPhase.IDLE) {
                return fallback == null ? class_1799.field_8037 : fallback;
            }
            if (phase == SwapPhase.HAND_OUT && offhandJoinInOnly && resolved == class_1268.field_5810) {
                return class_1799.field_8037;
            }
            if (resolved == class_1268.field_5808 && !animateMain) {
                return fallback == null ? class_1799.field_8037 : fallback;
            }
            if (resolved == class_1268.field_5810 && !animateOff) {
                return fallback == null ? class_1799.field_8037 : fallback;
            }
            net.minecraft.class_1799 chosen = resolved == class_1268.field_5810 ? renderedOff : renderedMain;
            return chosen == null || chosen.method_7960() ? class_1799.field_8037 : chosen.method_7972();
        }

        /**
         * While idle, this predicts a change tick has not processed yet. If the slot or item
         * differs from the baseline, it returns the still-old rendered stack so callers keep
         * showing it until tick starts the animation. Unlike tick, it ignores trident suppression.
         */
        class_1799 pendingSwapStackFor(class_746 player, class_1268 hand, class_1799 fallback) {
            if (phase != SwapPhase.IDLE) {
                return renderStackFor(hand, fallback);
            }
            if (player == null || hand == null || !seeded) {
                return fallback == null ? class_1799.field_8037 : fallback;
            }
            net.minecraft.class_1799 currentMain = HandHelper.getConfiguredMainHandItem(player);
            net.minecraft.class_1799 currentOff = HandHelper.getConfiguredOffHandItem(player);
            int currentSlot = ((InventoryAccessor) player.method_31548()).getSelected();
            boolean slotChanged = currentSlot != inventorySlot;
            boolean mainChanged = hasItemChanged(lastInventoryMain, currentMain);
            boolean offChanged = hasItemChanged(lastInventoryOff, currentOff);
            // Main-hand detection counts slot changes as well as item changes, matching
            // shouldAnimateMain in tick.
            if (hand == class_1268.field_5808 && (slotChanged || mainChanged)) {
                return renderedMain.method_7960() ? class_1799.field_8037 : renderedMain.method_7972();
            }
            if (hand == class_1268.field_5810 && offChanged) {
                return renderedOff.method_7960() ? class_1799.field_8037 : renderedOff.method_7972();
            }
            return fallback == null ? class_1799.field_8037 : fallback;
        }

        /**
         * Returns the stored field itself, not a copy, when it is not empty.
         */
        class_1799 previousMainOr(class_1799 fallback) {
            return renderedMain.method_7960() ? (fallback == null ? class_1799.field_8037 : fallback) : renderedMain;
        }

        class_1799 previousOffOr(class_1799 fallback) {
            return renderedOff.method_7960() ? (fallback == null ? class_1799.field_8037 : fallback) : renderedOff;
        }

        /**
         * markNextActionHand runs right before each trigger so the clip is attributed to that
         * hand; no clip starts for a null player or an empty clip name.
         */
        private void triggerSwapClip(class_746 player, boolean handInPhase) {
            if (player == null) {
                return;
            }
            if (animateMain) {
                String clip = resolveSwapClipForHand(class_1268.field_5808, handInPhase);
                if (clip != null && !clip.isEmpty()) {
                    AnimatedTool.markNextActionHand(class_1268.field_5808);
                    BoneAnimationController.trigger(player, class_1268.field_5808, "Select", clip);
                }
            }
            if (animateOff) {
                String clip = resolveSwapClipForHand(class_1268.field_5810, handInPhase);
                if (clip != null && !clip.isEmpty()) {
                    AnimatedTool.markNextActionHand(class_1268.field_5810);
                    BoneAnimationController.trigger(player, class_1268.field_5810, "Select", clip);
                }
            }
        }

        /**
         * Returns -1 without a player or clock, which makes tickPhase end the phase on its next
         * run.
         */
        private long estimateSwapDeadline(class_746 player, boolean handInPhase) {
            if (player == null || player.method_73183() == null) {
                return -1L;
            }
            int ticks = swapClipDurationTicks(handInPhase);
            return player.method_73183().method_75260() + ticks;
        }

        /**
         * Uses the longest clip among the animated hands, with a floor of 2 ticks, so the phase
         * does not end before either hand's clip.
         */
        private int swapClipDurationTicks(boolean handInPhase) {
            int ticks = 2;
            if (animateMain) {
                ticks = Math.max(ticks, swapClipDurationTicksForHand(class_1268.field_5808, handInPhase));
            }
            if (animateOff) {
                ticks = Math.max(ticks, swapClipDurationTicksForHand(class_1268.field_5810, handInPhase));
            }
            return ticks;
        }

        /**
         * Example: a 17-second clip becomes 17 / 8.5 = 2.0 seconds, times 20 gives 40 ticks; the
         * 0.25-second fallback gives 5 ticks.
         */
        private int swapClipDurationTicksForHand(class_1268 hand, boolean handInPhase) {
            String clip = resolveSwapClipForHand(hand, handInPhase);
            double seconds = swapClipSeconds(clip);
            int ticks = (int) Math.ceil(seconds * 20.0);
            return Math.max(2, ticks);
        }

        /**
         * Hand-in uses the inventory stacks (incoming items), and hand-out uses the rendered
         * stacks (outgoing items); the default name doubles as the clip type.
         */
        private String resolveSwapClipForHand(class_1268 hand, boolean handInPhase) {
            String fallback = handInPhase ? "hand_in" : "hand_out";
            String type = handInPhase ? "hand_in" : "hand_out";
            net.minecraft.class_1799 stack;
            if (hand == class_1268.field_5810) {
                stack = handInPhase ? inventoryOff : renderedOff;
            } else {
                stack = handInPhase ? inventoryMain : renderedMain;
            }
            return PunchyClient.resolveCustomHandClip(stack, type, fallback);
        }

        /**
         * Reported durations are divided by 8.5; a missing proxy, an empty name or a non-positive
         * duration falls back to 0.25 seconds.
         */
        private double swapClipSeconds(String clip) {
            AnimatedBoneProxy proxy = Punchy.boneProxy();
            if (proxy != null && clip != null && !clip.isEmpty()) {
                double seconds = proxy.getAnimationDurationSeconds(clip);
                if (seconds > 0.0D) {
                    return seconds / Math.max(0.001D, 8.5D);
                }
            }
            return 0.25D;
        }

        /**
         * Backs up override, hidden and force values for both hands before locking them, so
         * restoreOverrides can return them exactly.
         */
        private void captureOverrides() {
            if (overridesArmed) {
                return;
            }
            backupMainOverride = HandItemOverrides.getOverride(class_1268.field_5808);
            backupOffOverride = HandItemOverrides.getOverride(class_1268.field_5810);
            backupMainHidden = HandItemOverrides.isHidden(class_1268.field_5808);
            backupOffHidden = HandItemOverrides.isHidden(class_1268.field_5810);
            backupMainForce = ArmAnimationOverrides.forceStrength(class_1268.field_5808);
            backupOffForce = ArmAnimationOverrides.forceStrength(class_1268.field_5810);
            HandItemOverrides.setLocked(class_1268.field_5808, true);
            HandItemOverrides.setLocked(class_1268.field_5810, true);
            overridesArmed = true;
        }

        /**
         * Unlocks both hands, then writes the backups back with the forced setters. An empty
         * off-hand item overrides the hidden backup and also hides the off arm. The backups are
         * cleared once restored.
         */
        private void restoreOverrides() {
            if (!overridesArmed) {
                return;
            }
            HandItemOverrides.setLocked(class_1268.field_5808, false);
            HandItemOverrides.setLocked(class_1268.field_5810, false);
            HandItemOverrides.setOverrideForced(class_1268.field_5808, backupMainOverride);
            HandItemOverrides.setOverrideForced(class_1268.field_5810, backupOffOverride);
            HandItemOverrides.setHiddenForced(class_1268.field_5808, backupMainHidden);
            if (inventoryOff != null && inventoryOff.method_7960()) {
                HandItemOverrides.setHiddenForced(class_1268.field_5810, true);
                ArmAnimationOverrides.setHidden(class_1268.field_5810, true);
            } else {
                HandItemOverrides.setHiddenForced(class_1268.field_5810, backupOffHidden);
            }
            ArmAnimationOverrides.setForceRender(class_1268.field_5808, backupMainForce);
            ArmAnimationOverrides.setForceRender(class_1268.field_5810, backupOffForce);
            overridesArmed = false;
            backupMainOverride = class_1799.field_8037;
            backupOffOverride = class_1799.field_8037;
            backupMainHidden = false;
            backupOffHidden = false;
            backupMainForce = 0.0F;
            backupOffForce = 0.0F;
        }

        /**
         * Works on a method_7972 copy of the stack. An empty stack clears the override and hides
         * the hand, unless it is field_5810 during HAND_OUT with offhandEmptyVisibleDuringOut set.
         */
        private void applySwapVisualForHand(class_1268 hand, net.minecraft.class_1799 stack) {
            net.minecraft.class_1799 safe = stack == null ? class_1799.field_8037 : stack.method_7972();
            if (safe.method_7960()) {
                HandItemOverrides.setOverrideForced(hand, class_1799.field_8037);
                if (hand == class_1268.field_5810 && phase == SwapPhase.HAND_OUT && offhandEmptyVisibleDuringOut) {
                    HandItemOverrides.setHiddenForced(hand, false);
                } else {
                    HandItemOverrides.setHiddenForced(hand, true);
                }
            } else {
                HandItemOverrides.setOverrideForced(hand, safe);
                HandItemOverrides.setHiddenForced(hand, false);
            }
        }
    }

    /**
     * Handles main-hand changes between items that need a proxy: it shows the old item for
     * hand-out, then the new one for hand-in, and can cut a swap's hand-in short when the main
     * item changes.
     */
    private final class MainHandSelectState {
        private MainHandSelectPhase phase = MainHandSelectPhase.IDLE;
        private boolean seeded = false;
        /**
         * Main-hand item seen on the last tick, and whether it needed a proxy; together they
         * decide whether the next change may animate.
         */
        private net.minecraft.class_1799 lastKnown = class_1799.field_8037;
        private boolean lastKnownProxy = false;
        /**
         * display is what the main hand shows; target is the item being switched to. display
         * becomes target only through applyCommitVisual.
         */
        private net.minecraft.class_1799 display = class_1799.field_8037;
        private net.minecraft.class_1799 target = class_1799.field_8037;
        /**
         * Keeps applyCommitVisual from running twice during one select.
         */
        private boolean commitApplied = false;
        private long phaseDeadline = -1L;
        private boolean overridesArmed = false;
        private net.minecraft.class_1799 backupOverride = class_1799.field_8037;
        private boolean backupHidden = false;
        private float backupForce = 0.0F;

        /**
         * Overwrites lastKnown on every call, even when already seeded.
         */
        void seed(class_746 player) {
            if (player == null) {
                return;
            }
            net.minecraft.class_1799 current = PunchyClient.copyStack(HandHelper.getConfiguredMainHandItem(player));
            lastKnown = current;
            lastKnownProxy = ProxyItemHelper.requiresProxy(current);
            seeded = true;
        }

        /**
         * Restores overrides first, while overridesArmed and the backups are still valid.
         */
        void reset() {
            restoreOverrides();
            phase = MainHandSelectPhase.IDLE;
            commitApplied = false;
            phaseDeadline = -1L;
            display = net.minecraft.class_1799.field_8037;
            target = net.minecraft.class_1799.field_8037;
            lastKnown = net.minecraft.class_1799.field_8037;
            lastKnownProxy = false;
            seeded = false;
        }

        void tick(class_746 player) {
            if (player == null) {
                reset();
                return;
            }
            // The first tick only records the current item, so an item already held never
            // animates.
            if (!seeded) {
                seed(player);
                return;
            }

            net.minecraft.class_1799 current = PunchyClient.copyStack(HandHelper.getConfiguredMainHandItem(player));
            boolean proxy = ProxyItemHelper.requiresProxy(current);

            // While a swap animates either hand, the select only acts if the swap is in HAND_IN
            // and the main item changed since last tick; otherwise it just tracks the item.
            if (NativeHandStateMachine.this.swapState.isActiveFor(class_1268.field_5808) || NativeHandStateMachine.this.swapState.isActiveFor(class_1268.field_5810)) {
                boolean changed = !PunchyClient.itemsMatchForSelect(current, lastKnown);
                if (!NativeHandStateMachine.this.swapState.isHandInPhase() || !changed) {
                    lastKnown = current;
                    lastKnownProxy = proxy;
                    return;
                }
                // The swap is finished with its overrides restored. A non-proxy item then cancels
                // any running select, while a proxy item falls through and is handled like an idle
                // change.
                NativeHandStateMachine.this.swapState.interruptForAction(player);
                if (!proxy) {
                    if (phase != MainHandSelectPhase.IDLE) {
                        restoreOverrides();
                        phase = MainHandSelectPhase.IDLE;
                        commitApplied = false;
                        phaseDeadline = -1L;
                        display = net.minecraft.class_1799.field_8037;
                        target = net.minecraft.class_1799.field_8037;
                    }
                    lastKnown = current;
                    lastKnownProxy = false;
                    return;
                }
            }

            // Non-proxy items never animate here; a running select is cancelled and its overrides
            // restored.
            if (!proxy) {
                if (phase != MainHandSelectPhase.IDLE) {
                    restoreOverrides();
                    phase = MainHandSelectPhase.IDLE;
                    commitApplied = false;
                    phaseDeadline = -1L;
                    display = net.minecraft.class_1799.field_8037;
                    target = net.minecraft.class_1799.field_8037;
                }
                lastKnown = current;
                lastKnownProxy = false;
                return;
            }

            if (phase == MainHandSelectPhase.IDLE) {
                if (!PunchyClient.itemsMatchForSelect(current, lastKnown)) {
                    // Animates only from a proxy item or an empty hand. Example: switching from a
                    // plain item to a proxy item just records it without a clip.
                    boolean canAnimate = lastKnownProxy || lastKnown == null || lastKnown.method_7960();
                    if (!canAnimate) {
                        lastKnown = current;
                        lastKnownProxy = true;
                        return;
                    }
                    startSelect(player, lastKnown, current);
                }
            } else {
                // A new item during a running select restarts hand-out toward it; tickPhase then
                // checks the fresh deadline set by the restart.
                if (!PunchyClient.itemsMatchForSelect(current, target)) {
                    restartSelect(player, current);
                }
                tickPhase(player);
            }
            lastKnown = current;
            lastKnownProxy = true;
        }

        /**
         * Overrides are captured before applySelectVisual writes to them, and the old item is
         * shown for hand-out.
         */
        private void startSelect(class_746 player, net.minecraft.class_1799 prev, net.minecraft.class_1799 next) {
            captureOverrides();
            display = PunchyClient.copyStack(prev);
            target = PunchyClient.copyStack(next);
            commitApplied = false;
            applySelectVisual(display);
            beginHandOut(player);
        }

        private void restartSelect(class_746 player, net.minecraft.class_1799 next) {
            if (player == null) {
                return;
            }
            // Keeps showing whatever is on screen; falls back to lastKnown only when display is
            // empty.
            net.minecraft.class_1799 base = (display != null && !display.method_7960()) ? display : lastKnown;
            display = PunchyClient.copyStack(base);
            target = PunchyClient.copyStack(next);
            commitApplied = false;
            applySelectVisual(display);
            beginHandOut(player);
        }

        private void tickPhase(class_746 player) {
            if (phase == MainHandSelectPhase.HAND_OUT) {
                // A negative deadline moves on at once; a null clock with a deadline set keeps the
                // phase waiting.
                if (phaseDeadline < 0L
                    || (player.method_73183() != null && player.method_73183().method_75260() >= phaseDeadline)) {
                    beginHandIn(player);
                }
            } else if (phase == MainHandSelectPhase.HAND_IN) {
                if (phaseDeadline < 0L
                    || (player.method_73183() != null && player.method_73183().method_75260() >= phaseDeadline)) {
                    finish(player);
                }
            }
        }

        boolean isActive() {
            return phase != MainHandSelectPhase.IDLE;
        }

        /**
         * The hand-out clip is resolved from the displayed, outgoing item, and its length sets the
         * deadline.
         */
        private void beginHandOut(class_746 player) {
            phase = MainHandSelectPhase.HAND_OUT;
            String clip = PunchyClient.resolveCustomHandClip(display, "hand_out", "hand_out");
            phaseDeadline = estimateSelectDeadline(player, clip);
            triggerSelectClip(player, clip);
        }

        /**
         * The hand-in clip comes from the target, but display still shows the old item until
         * applyCommitVisual runs.
         */
        private void beginHandIn(class_746 player) {
            phase = MainHandSelectPhase.HAND_IN;
            String clip = PunchyClient.resolveCustomHandClip(target, "hand_in", "hand_in");
            phaseDeadline = estimateSelectDeadline(player, clip);
            triggerSelectClip(player, clip);
        }

        /**
         * Always plays on field_5808, marking that hand first so the clip is attributed to it.
         */
        private void triggerSelectClip(class_746 player, String clip) {
            if (player == null || clip == null || clip.isEmpty()) {
                return;
            }
            AnimatedTool.markNextActionHand(class_1268.field_5808);
            BoneAnimationController.trigger(player, class_1268.field_5808, "Select", clip);
        }

        private long estimateSelectDeadline(class_746 player, String clip) {
            if (player == null || player.method_73183() == null) {
                return -1L;
            }
            // Same timing as the swap machine. Example: a 17-second clip gives 17 / 8.5 × 20 = 40
            // ticks, and the fallback gives 5.
            int ticks = selectClipDurationTicks(clip);
            return player.method_73183().method_75260() + ticks;
        }

        private int selectClipDurationTicks(String clip) {
            double seconds = selectClipSeconds(clip);
            int ticks = (int) Math.ceil(seconds * 20.0D);
            return Math.max(2, ticks);
        }

        private double selectClipSeconds(String clip) {
            AnimatedBoneProxy proxy = Punchy.boneProxy();
            if (proxy != null && clip != null && !clip.isEmpty()) {
                double seconds = proxy.getAnimationDurationSeconds(clip);
                if (seconds > 0.0D) {
                    return seconds / Math.max(0.001D, 8.5D);
                }
            }
            return 0.25D;
        }

        /**
         * Commits the target if not done yet, then restores the backed-up overrides and asks the
         * client to return the main hand to idle.
         */
        private void finish(class_746 player) {
            if (!commitApplied) {
                applyCommitVisual();
            }
            phase = MainHandSelectPhase.IDLE;
            phaseDeadline = -1L;
            restoreOverrides();
            if (player != null) {
                NativeHandStateMachine.this.client.ensureIdleAfterAction(player, class_1268.field_5808);
            }
        }

        /**
         * Copies target into display and pushes it to the hand override once per select.
         */
        void applyCommitVisual() {
            if (commitApplied) {
                return;
            }
            display = PunchyClient.copyStack(target);
            applySelectVisual(display);
            commitApplied = true;
        }

        boolean isHandInPhase() {
            return phase == MainHandSelectPhase.HAND_IN;
        }

        /**
         * If not seeded, returns the fallback. While active it returns a method_7972 result of
         * display. While idle it returns lastKnown only if it was a proxy item that does not match
         * the fallback, else the fallback.
         */
        class_1799 previousMainOr(class_1799 fallback) {
            net.minecraft.class_1799 safeFallback = fallback == null ? class_1799.field_8037 : fallback;
            if (!seeded) {
                return safeFallback;
            }
            if (phase != MainHandSelectPhase.IDLE) {
                return display == null || display.method_7960() ? safeFallback : display.method_7972();
            }
            if (!lastKnownProxy) {
                return safeFallback;
            }
            net.minecraft.class_1799 previous = lastKnown == null ? class_1799.field_8037 : lastKnown;
            if (!PunchyClient.itemsMatchForSelect(previous, safeFallback)) {
                return previous;
            }
            return safeFallback;
        }

        /**
         * Only HAND_IN is cut short. Committing first means the target item is shown before the
         * overrides are restored and clips are stopped.
         */
        void interruptForAction(class_746 player) {
            if (phase != MainHandSelectPhase.HAND_IN) {
                return;
            }
            applyCommitVisual();
            phase = MainHandSelectPhase.IDLE;
            commitApplied = true;
            phaseDeadline = -1L;
            restoreOverrides();
            if (player != null) {
                stopSelectClips(player);
                NativeHandStateMachine.this.client.ensureIdleAfterAction(player, class_1268.field_5808);
            }
        }

        /**
         * Stops both select clips on field_5808, the only hand this machine drives.
         */
        private void stopSelectClips(class_746 player) {
            if (player == null) {
                return;
            }
            stopSelectClipForHand(player, class_1268.field_5808, false);
            stopSelectClipForHand(player, class_1268.field_5808, true);
        }

        /**
         * Stops the clip resolved from the current display or target as well as the plain default
         * name.
         */
        private void stopSelectClipForHand(class_746 player, class_1268 hand, boolean handInPhase) {
            String clip = resolveSelectClipForHand(hand, handInPhase);
            if (clip != null && !clip.isEmpty()) {
                BoneAnimationController.stop(player, hand, "Select", clip);
            }
            BoneAnimationController.stop(player, hand, "Select", handInPhase ? "hand_in" : "hand_out");
        }

        /**
         * Hand-in resolves from the target, and hand-out from the display.
         */
        private String resolveSelectClipForHand(class_1268 hand, boolean handInPhase) {
            String fallback = handInPhase ? "hand_in" : "hand_out";
            String type = handInPhase ? "hand_in" : "hand_out";
            net.minecraft.class_1799 stack = handInPhase ? target : display;
            return PunchyClient.resolveCustomHandClip(stack, type, fallback);
        }

        /**
         * Backs up and locks only field_5808; the off hand is never touched by this machine.
         */
        private void captureOverrides() {
            if (overridesArmed) {
                return;
            }
            backupOverride = HandItemOverrides.getOverride(class_1268.field_5808);
            backupHidden = HandItemOverrides.isHidden(class_1268.field_5808);
            backupForce = ArmAnimationOverrides.forceStrength(class_1268.field_5808);
            HandItemOverrides.setLocked(class_1268.field_5808, true);
            overridesArmed = true;
        }

        /**
         * Unlocks before the forced writes, then clears the backups so a later capture starts
         * fresh.
         */
        private void restoreOverrides() {
            if (!overridesArmed) {
                return;
            }
            HandItemOverrides.setLocked(class_1268.field_5808, false);
            HandItemOverrides.setOverrideForced(class_1268.field_5808, backupOverride);
            HandItemOverrides.setHiddenForced(class_1268.field_5808, backupHidden);
            ArmAnimationOverrides.setForceRender(class_1268.field_5808, backupForce);
            overridesArmed = false;
            backupOverride = class_1799.field_8037;
            backupHidden = false;
            backupForce = 0.0F;
        }

        /**
         * An empty stack clears and hides the override; a non-empty one shows a method_7972 copy.
         * Force render is set in both cases so the arm stays drawn during the clip.
         */
        private void applySelectVisual(net.minecraft.class_1799 stack) {
            net.minecraft.class_1799 safe = stack == null ? class_1799.field_8037 : stack.method_7972();
            if (safe.method_7960()) {
                HandItemOverrides.setOverrideForced(class_1268.field_5808, class_1799.field_8037);
                HandItemOverrides.setHiddenForced(class_1268.field_5808, true);
            } else {
                HandItemOverrides.setOverrideForced(class_1268.field_5808, safe);
                HandItemOverrides.setHiddenForced(class_1268.field_5808, false);
            }
            ArmAnimationOverrides.setForceRender(class_1268.field_5808, true);
        }
    }
}
