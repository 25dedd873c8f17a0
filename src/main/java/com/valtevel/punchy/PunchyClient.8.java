package com.valtevel.punchy;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.client.render.ToolKindResolver;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Client-side animation state machine for both hands; each handler keeps its own flags and
 * per-hand sets, and isHandBusy reads all of them to decide whether idle may run.
 */
public class PunchyClient {
    private static class_304 inspectKey;
    private boolean offhandHoldActive = false;
    private boolean needsOffhandLowerBootstrap = true;
    private int offhandAnimationDepth = 0;
    private final EnumSet<class_1268> idleHands = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, String> idleClips = new EnumMap<>(class_1268.class);
    private boolean consuming = false;
    private String consumingAnim = null;
    private class_1268 consumeHand = class_1268.field_5808; // Track which hand is consuming
    private class_1268 activationHand = class_1268.field_5808;
    private boolean transitionActive = false;
    private class_1268 transitionHand = class_1268.field_5808;
    private long transitionStopGameTime = -1L;
    private Runnable transitionCleanup = null;
    private boolean rangedChargeActive = false;
    private class_1268 rangedChargeWeaponHand = class_1268.field_5808;
    private class_1268 rangedChargeArrowHand = null;
    private final Map<class_1268, Long> rangedReleaseStopTimes = new EnumMap<>(class_1268.class);
    private boolean spyglassActive = false;
    private class_1268 spyglassHand = class_1268.field_5808;
    private final EnumSet<class_1268> fallToWaterHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> swimmingHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> fallingHands = EnumSet.noneOf(class_1268.class);
    private boolean shieldActive = false;
    private class_1268 shieldHand = class_1268.field_5808;
    private int shieldHurtTime = 0;
    private int shieldItemDamage = -1;
    private final EnumSet<class_1268> walkingHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> selectHands = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, Long> selectStopDeadlines = new EnumMap<>(class_1268.class);
    private final Map<class_1268, String> activeSelectClips = new EnumMap<>(class_1268.class);
    private boolean offhandRenderOverrideActive = false;
    private final EnumSet<class_1268> jumpHands = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, Long> jumpStopTimes = new EnumMap<>(class_1268.class);
    private boolean walkActive = false;
    private boolean jumpActive = false;
    private final Map<class_1268, Long> landingStopTimes = new EnumMap<>(class_1268.class);
    private boolean idlePrimedThisSession = false;

    private ActivationSource activationSource = ActivationSource.NONE;
    private boolean inspectActive = false;
    private class_1799 inspectStack = class_1799.field_8037;
    private long inspectStopGameTime = -1L;
    private int inspectBlendTicks = 0;
    private class_1268 useAnimationHand = class_1268.field_5808;
    private boolean flintAndSteelDualActive = false;
    private class_1268 flintAndSteelProxyHand = null;
    private boolean walkOnWaterActive = false;
    private final EnumSet<class_1268> walkOnWaterHands = EnumSet.noneOf(class_1268.class);
    private int walkOnWaterBlendTicks = 0;

    private void stopOffhandHold(class_746 player) {
        if (!offhandHoldActive) {
            return;
        }
        Punchy.LOGGER.info("[Select Sequence] offhand hold stop gameTime={} holdActive={}", gameTimeStamp(player),
                Boolean.valueOf(offhandHoldActive));
        offhandHoldActive = false;
        class_1268 offHand = class_1268.field_5810;
        ArmAnimationOverrides.clear(offHand);
        HandItemOverrides.setHidden(offHand, false);
        selectHands.remove(offHand);
        selectStopDeadlines.remove(offHand);
        activeSelectClips.remove(offHand);
        if (player != null) {
            BoneAnimationController.stop(player, offHand, "Select", "hand_out");
            ensureIdleAfterAction(player, offHand);
        }
    }

    private void startOffhandAnimation(class_746 player) {
        // The first nested offhand animation ends any offhand hold in progress
        if (offhandAnimationDepth++ == 0) {
            needsOffhandLowerBootstrap = false;
            if (player != null && offhandHoldActive) {
                stopOffhandHold(player);
            }
        }
    }

    private void endOffhandAnimation() {
        // Guarded so an unmatched end cannot push the depth below zero, which would stop the next
        // start from taking the first-nest branch.
        if (offhandAnimationDepth > 0) {
            offhandAnimationDepth--;
        }
    }

    private void handleConsume(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopConsume(null);
            return;
        }

        // Only handle consumables if the item actually needs a proxy animation
        class_1799 mainHand = HandHelper.getConfiguredHandItem(player, class_1268.field_5808);
        class_1799 offHand = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
        if (!ProxyItemHelper.requiresProxy(mainHand) && !ProxyItemHelper.requiresProxy(offHand)) {
            stopConsume(player);
            return;
        }

        if (player.method_6115()) {
            class_1268 hand = resolveVisualHand(player, player.method_6058());
            final class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
            if (!ProxyItemHelper.requiresProxy(stack)) {
                // The item in the resolved visual hand may not need a proxy even when the other
                // hand does; in that case nothing is triggered and consuming stays as it was.
                return;
            }
            class_1799 activeStack = player.method_6030();
            class_1839 useAction = activeStack.method_7976();
            String anim = switch (useAction) {
                case field_8946 -> "drink";
                case field_8950 -> "eat";
                default -> null;
            };

            // Triggered only once per use; while consuming is set, later ticks of the same use do
            // nothing.
            if (anim != null && !consuming) {
                prioritizeMovementAnimation(player, hand);
                AnimatedTool.markNextActionHand(hand);
                BoneAnimationController.trigger(player, hand, "Consume", anim);
                consuming = true;
                consumingAnim = anim;
                consumeHand = hand;
            }

        } else if (consuming) {
            class_1268 finishedHand = stopConsume(player);
            // The player is known to be non-null here, so only a null finished hand can skip the
            // release transition.
            if (player != null && finishedHand != null) {
                class_1799 stack = HandHelper.getConfiguredHandItem(player, finishedHand);
                if (ProxyItemHelper.requiresProxy(stack)) {
                    playReleaseTransition(player, finishedHand);
                }
            }
        }
    }

    private class_1268 stopConsume(class_1657 player) {
        // Returns null when nothing was being consumed, so callers can tell that no release
        // transition is due.
        if (!consuming) return null;

        class_1268 finishedHand = consumeHand;

        // Stop consume animation using the correct hand and set the stop speed
        if (player != null && consumingAnim != null) {
            // The stop speed is marked just before the stop call, then reset below so it does not
            // carry over to later activations.
            AnimatedTool.markNextActivationSpeed(5.0);
            BoneAnimationController.stop(player, finishedHand, "Consume", consumingAnim);
        }

        consuming = false;
        consumingAnim = null;
        consumeHand = class_1268.field_5808;
        AnimatedTool.resetActivationSpeed();
        return finishedHand;
    }

    private void handleInspect(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) return;

        class_1799 mainStack = HandHelper.getConfiguredHandItem(player, class_1268.field_5808);

        // An inspect is dropped as soon as the main-hand item stops being eligible or no longer
        // matches the copy taken when it started.
        if (inspectActive && (!isInspectEligible(mainStack) || !inspectStacksMatch(mainStack, inspectStack))) {
            stopInspect(player);
        }

        if (inspectKey == null || !inspectKey.method_1436()) {
            return;
        }

        if (!isInspectEligible(mainStack)) {
            return;
        }

        // Any running inspect is stopped first, so a repeated key press restarts the clip.
        stopInspect(player);
        stopWalkForHands(player, EnumSet.of(class_1268.field_5808));
        AnimatedTool.markNextActionHand(class_1268.field_5808);
        this.inspectActive = true;
        this.inspectBlendTicks = 0;
        // A copy is kept because the live stack in the hand can change; the match check compares
        // against this snapshot.
        this.inspectStack = mainStack.method_7972();
        BoneAnimationController.trigger(player, class_1268.field_5808, "Inspect", "inspect_my_item");
        if (player.method_73183() != null) {
            double inspectDuration = clipDurationSeconds(player, class_1268.field_5808, "inspect_my_item");
            // Clip length in seconds becomes whole game ticks at 20 per second, at least one tick;
            // a 1.3 s clip rounds to 26 ticks, and a zero-length clip still stops one tick later.
            long durationTicks = Math.max(1L, Math.round(inspectDuration * 20.0));
            inspectStopGameTime = player.method_73183().method_75260() + durationTicks;
        } else {
            // Without a level there is no game time, so -1 means no timed stop and tickInspect
            // never completes the inspect on its own.
            inspectStopGameTime = -1L;
        }
    }

    private void tickInspect(class_310 client) {
        if (client == null || client.field_1687 == null) return;

        // The stop time must be positive, so -1 (no level at start) never matches here.
        if (inspectActive && inspectStopGameTime > 0L && client.field_1687.method_75260() >= inspectStopGameTime) {
            completeInspect(client.field_1724);
        }

        if (inspectBlendTicks > 0) {
            inspectBlendTicks--;
            if (inspectBlendTicks == 0 && client.field_1724 != null) {
                ensureIdleAfterAction(client.field_1724, class_1268.field_5808);
            }
        }

        if (walkOnWaterBlendTicks > 0) {
            walkOnWaterBlendTicks--;
            if (walkOnWaterBlendTicks == 0 && client.field_1724 != null) {
                stopWalkOnWater(client.field_1724);
                ensureIdleAfterAction(client.field_1724, class_1268.field_5808);
            }
        }
    }

    private void handleShieldUse(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopShieldUse(null);
            return;
        }

        if (!player.method_6115()) {
            stopShieldUse(player);
            return;
        }

        class_1799 active = player.method_6030();
        if (!isShield(active)) {
            stopShieldUse(player);
            return;
        }

        // This runs before the hand is resolved, so it happens on every tick a shield is in use.
        ensureHandsRaised(player);

        class_1268 hand = resolveVisualHand(player, player.method_6058());
        if (hand == null) {
            stopShieldUse(player);
            return;
        }

        // Only keep the blocking animation while the hand still needs a proxy animation
        class_1799 handStack = HandHelper.getConfiguredHandItem(player, hand);
        if (!ProxyItemHelper.requiresProxy(handStack)) {
            stopShieldUse(player);
            return;
        }

        // Set override for the shield hand
        HandItemOverrides.setOverride(hand, HandHelper.getConfiguredHandItem(player, hand));

        // The active hand changed, so the old hand's shield state is stopped before the new hand
        // starts.
        if (shieldActive && shieldHand != hand) {
            stopShieldUse(player);
        }

        if (!shieldActive) {
            startShieldUse(player, hand);
        }

        // Checked again after start-up work so a use that has ended does not leave the shield pose
        // on.
        if (shieldActive && !player.method_6115()) {
            stopShieldUse(player);
            return;
        }

        int currentHurt = player.field_6235;
        // The hurt timer only rises on a new hit; any increase since the last tick plays the
        // impact clip once.
        if (shieldActive && currentHurt > shieldHurtTime) {
            handleShieldImpact(player);
        }
        shieldHurtTime = currentHurt;

        monitorShieldDamage(player, hand);
    }

    private void monitorShieldDamage(class_746 player, class_1268 hand) {
        if (!shieldActive || player == null || hand == null) {
            return;
        }

        class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
        if (!isShield(stack)) {
            return;
        }

        int damage = stack.method_7919();
        // A shield taking durability damage also counts as a hit, catching blocks that do not
        // raise the hurt timer.
        if (damage > shieldItemDamage) {
            handleShieldImpact(player);
        }
        shieldItemDamage = damage;
    }

    private void startShieldUse(class_1657 player, class_1268 hand) {
        class_1268 resolvedHand = hand != null ? hand : class_1268.field_5808;
        prioritizeMovementAnimation(player, resolvedHand);
        AnimatedTool.markNextActionHand(resolvedHand);
        BoneAnimationController.trigger(player, resolvedHand, "Shield", "rise_shield");
        class_1799 stack = HandHelper.getConfiguredHandItem(player, resolvedHand);
        HandItemOverrides.setOverride(resolvedHand, stack);
        shieldActive = true;
        shieldHand = resolvedHand;
        // Starting values are taken now so that the current hurt timer and damage are not counted
        // as a fresh impact on the next tick.
        shieldHurtTime = player instanceof class_746 local ? local.field_6235 : 0;
        shieldItemDamage = stack.method_7919();
        stopIdleForHand(player, resolvedHand);
    }

    private void stopShieldUse(class_1657 player) {
        if (!shieldActive) {
            return;
        }

        if (player != null) {
            // Stop the shield raise pose and hold the idle_stop pose for its duration
            AnimatedTool.markNextActionHand(shieldHand);
            BoneAnimationController.trigger(player, shieldHand, "Shield", "idle_stop");
            // Any running transition is stopped, and its cleanup run, before this shield
            // transition takes its place.
            stopTransition(player);
            transitionActive = true;
            transitionHand = shieldHand;
            // The hand is copied into a local because shieldHand is reset to the main hand below,
            // before the cleanup runs.
            final class_1268 stoppedHand = shieldHand;
            transitionCleanup = () -> {
                BoneAnimationController.stop(player, stoppedHand, "Shield", "idle_stop");
                HandItemOverrides.clear(stoppedHand);
                // Resume normal offhand rendering after shield override ends
                if (stoppedHand == class_1268.field_5810 && offhandRenderOverrideActive) {
                    endOffhandRenderOverride();
                }
            };
            if (player.method_73183() != null) {
                double idleStopDuration = clipDurationSeconds(player, shieldHand, "idle_stop");
                long durationTicks = Math.max(1L, Math.round(idleStopDuration * 20.0));
                transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
            } else {
                transitionStopGameTime = -1L;
            }
            // Ensure the rise pose is stopped once idle_stop begins
            BoneAnimationController.stop(player, shieldHand, "Shield", "rise_shield");
        } else {
            HandItemOverrides.clear(shieldHand);
            if (shieldHand == class_1268.field_5810 && offhandRenderOverrideActive) {
                endOffhandRenderOverride();
            }
        }

        shieldActive = false;
        shieldHand = class_1268.field_5808;
        shieldHurtTime = 0;
        shieldItemDamage = -1;
    }

    private void handleShieldImpact(class_746 player) {
        if (!shieldActive || player == null) {
            return;
        }

        AnimatedTool.markNextActionHand(shieldHand);
        BoneAnimationController.trigger(player, shieldHand, "ShieldImpact", "shield_hit");
        shieldHurtTime = player.field_6235;
    }

    private boolean playReleaseTransition(class_746 player, class_1268 hand) {
        if (player == null || hand == null) return false;
        class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
        if (!ProxyItemHelper.requiresProxy(stack)) {
            stopTransition(player);
            return false;
        }

        // No release transition is played during a jump or while a landing is still timed; false
        // tells the caller nothing was started.
        if (jumpActive || !landingStopTimes.isEmpty()) {
            return false;
        }

        // The same hand already has a transition running, so it is not restarted.
        if (transitionActive && transitionHand == hand) {
            return true;
        }

        stopTransition(player);

        AnimatedTool.markNextActionHand(hand);
        BoneAnimationController.triggerActivation(player, hand, "transition_to_idle_punch");
        transitionActive = true;
        transitionHand = hand;
        if (player.method_73183() != null) {
            double transitionDuration = clipDurationSeconds(player, hand, "transition_to_idle_punch");
            long durationTicks = Math.max(1L, Math.round(transitionDuration * 20.0));
            transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
        } else {
            transitionStopGameTime = -1L;
        }
        return true;
    }

    private void stopTransition(class_1657 player) {
        if (!transitionActive) {
            return;
        }

        if (player != null) {
            stopActivationLoop(player, transitionHand, "transition_to_idle_punch", false);
            ToolAnimationOverrides.clear(transitionHand);
        }

        // The cleanup is cleared after it runs so it cannot run twice, for example if
        // handleTransitionStopped comes next.
        if (transitionCleanup != null) {
            transitionCleanup.run();
            transitionCleanup = null;
        }

        transitionActive = false;
        transitionHand = class_1268.field_5808;
        transitionStopGameTime = -1L;
    }

    private void handleTransitionStopped(class_1268 hand) {
        if (!transitionActive) {
            return;
        }

        // A null hand means the transition's own hand; a stop reported for another hand is
        // ignored.
        class_1268 effective = hand != null ? hand : transitionHand;
        if (effective != transitionHand) {
            return;
        }

        if (transitionCleanup != null) {
            transitionCleanup.run();
            transitionCleanup = null;
        }

        transitionActive = false;
        transitionHand = class_1268.field_5808;
        transitionStopGameTime = -1L;

        ToolAnimationOverrides.clear(effective);

        class_310 client = class_310.method_1551();
        ensureIdleAfterAction(client.field_1724, effective);
    }

    private void ensureIdle(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopIdle(null);
            return;
        }

        for (class_1268 hand : class_1268.values()) {
            // The offhand is skipped while a hold is active so idle does not override the held
            // select pose.
            if (hand == class_1268.field_5810 && offhandHoldActive) {
                continue;
            }

            tryStartIdle(player, hand);
        }
    }

    private void primeIdleState(class_746 player) {
        if (player == null) {
            return;
        }

        idlePrimedThisSession = true;

        storeLastStack(class_1268.field_5808, HandHelper.getConfiguredMainHandItem(player));
        // The offhand stack is read directly from the player while the main hand uses the
        // configured item.
        storeLastStack(class_1268.field_5810, player.method_6079());

        tryStartIdle(player, class_1268.field_5808);
        tryStartIdle(player, class_1268.field_5810);
    }

    private void stopIdle(class_1657 player) {
        if (player != null) {
            for (class_1268 hand : idleHands) {
                BoneAnimationController.stop(player, hand, "Idle", idleClipName(hand));
            }
        }
        idleHands.clear();
        idleClips.clear();
    }

    private void stopIdleForHand(class_1657 player, class_1268 hand) {
        if (hand == null) {
            return;
        }

        String clip = idleClips.remove(hand);
        // The procedural "idle" clip is never triggered explicitly, so only named clips are
        // stopped here; the entry is dropped from both collections either way.
        if (idleHands.remove(hand) && player != null && clip != null && !"idle".equals(clip)) {
            BoneAnimationController.stop(player, hand, "Idle", clip);
        }
    }

    /**
     * A null hand counts as busy so idle is never started for it.
     */
    private boolean isHandBusy(class_1268 hand) {
        if (hand == null) {
            return true;
        }

        if (flintAndSteelDualActive && hand == flintAndSteelProxyHand) {
            return true;
        }

        // PUNCH and LOOP tie up the activation hand, USE ties up the use-animation hand; other
        // sources tie up neither.
        switch (activationSource) {
            case PUNCH:
            case LOOP:
                if (hand == activationHand) {
                    return true;
                }
                break;
            case USE:
                if (hand == useAnimationHand) {
                    return true;
                }
                break;
            default:
                break;
        }

        if (consuming && hand == consumeHand) {
            return true;
        }

        if (shieldActive && hand == shieldHand) {
            return true;
        }

        if (spyglassActive && hand == spyglassHand) {
            return true;
        }

        if (rangedChargeActive) {
            if (hand == rangedChargeWeaponHand) {
                return true;
            }
            // The arrow hand may be null when no second hand is involved in the charge.
            if (rangedChargeArrowHand != null && hand == rangedChargeArrowHand) {
                return true;
            }
        }

        if (rangedReleaseStopTimes.containsKey(hand)) {
            return true;
        }

        if (fallingHands.contains(hand)) {
            return true;
        }

        if (walkOnWaterActive && walkOnWaterHands.contains(hand)) {
            return true;
        }

        if (walkActive && walkingHands.contains(hand)) {
            return true;
        }

        // A jump keeps the hand busy both while running and while a stop time is still pending.
        if (jumpHands.contains(hand) || jumpStopTimes.containsKey(hand)) {
            return true;
        }

        if (landingStopTimes.containsKey(hand)) {
            return true;
        }

        if (swimmingHands.contains(hand) || fallToWaterHands.contains(hand)) {
            return true;
        }

        return false;
    }

    private void ensureIdleAfterAction(class_746 player, class_1268 hand) {
        if (player == null) {
            return;
        }

        if (hand != null && !(hand == class_1268.field_5810 && offhandHoldActive)) {
            tryStartIdle(player, hand);
        }

        // After the given hand, every hand is checked again, since ending one action may free the
        // other.
        ensureIdle(class_310.method_1551());
    }

    // Intentionally does nothing
    private void applyIdleSpringImpulse(class_1268 hand) {}

    private void applyIdleSpringImpulse(class_1268 hand, float strength) {
        if (hand == null) {
            return;
        }

        IdleSpringState state = idleSpringState(hand);
        if (state != null) {
            state.impulse(strength);
        }
    }

    private void applyWalkSpringImpulse(class_1268 hand, double speed) {
        if (hand == null) {
            return;
        }

        WalkSpringState state = walkSpringState(hand);
        if (state != null) {
            state.impulse(speed);
        }
    }

    private void tryStartIdle(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }

        if (hand == class_1268.field_5810 && offhandHoldActive) {
            return;
        }

        // Idle waits while a transition to idle is still running for this hand.
        if (hasIdleTransitionInFlight(hand)) {
            return;
        }

        class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
        // Only play idle if item requires proxy animation
        if (stack == null || !ProxyItemHelper.requiresProxy(stack)) {
            stopIdleForHand(player, hand);
            return;
        }

        if (isHandBusy(hand)) {
            stopIdleForHand(player, hand);
            return;
        }

        String nextClip = idleClipForHand(stack);

        boolean nextIsProceduralIdle = "idle".equals(nextClip);

        // The hand already idles; only a change of clip, such as taking or putting away a lantern,
        // needs work.
        if (idleHands.contains(hand)) {
            String currentClip = idleClips.get(hand);
            if (!nextClip.equals(currentClip)) {
                AnimatedTool.markNextActionHand(hand);
                // Only non-procedural clips are triggered explicitly
                if (!nextIsProceduralIdle) {
                BoneAnimationController.triggerActivation(player, hand, nextClip);
                } else {
                    // If we're switching from a one-shot clip back to procedural idle, stop the previous clip
                    if (currentClip != null && !"idle".equals(currentClip)) {
                        BoneAnimationController.stopActivation(player, hand, currentClip);
                    }
                }
                idleClips.put(hand, nextClip);
            }
            return;
        }

        AnimatedTool.markNextActionHand(hand);
        // Same rule: only trigger explicit clips
        if (!nextIsProceduralIdle) {
        BoneAnimationController.triggerActivation(player, hand, nextClip);
        }
        idleHands.add(hand);
        idleClips.put(hand, nextClip);
    }

    private String idleClipName(class_1268 hand) {
        // A null hand reads the main-hand entry; a hand with no entry reports the procedural
        // "idle".
        return idleClips.getOrDefault(hand == null ? class_1268.field_5808 : hand, "idle");
    }

    private String idleClipForHand(class_1799 stack) {
        if (isLantern(stack)) {
            return "idle_lantern";
        }
        return "idle";
    }

    private String walkClipForHand(class_1799 stack) {
        if (isLantern(stack)) {
            return "walk_lantern";
        }
        return "walk";
    }

    private static boolean isLantern(class_1799 stack) {
        if (stack == null) {
            return false;
        }
        if (stack.method_31574(class_1802.field_16539) || stack.method_31574(class_1802.field_22016)) {
            return true;
        }
        // Items that are neither lantern count as lanterns when the resolver marks them as
        // pendulum flowers, so they get the lantern idle and walk clips.
        return ToolKindResolver.isPendulumFlower(stack);
    }
}
