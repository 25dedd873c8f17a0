/*
 * Chooses which animation clip a hand plays when the player attacks or mines, and keeps that
 * hand's punch loop running or ends it. startPunch finds the attacking hand and hands off to
 * triggerPunchCycle, which resolves a clip, starts the bone activation, kicks sway on the opposite
 * hand and records the clip, hand, source and a PunchLoopState in the client's per-hand maps. Each
 * tickPunchLoops call advances that state, swapping to the next mining clip when it loops or
 * tearing the loop down when it ends. stopPunch also ends the loop. tickPunchLoops and stopPunch
 * act only while the client's activationSource is PUNCH.
 */
package com.valtevel.punchy;

import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandSwayPhysics;
import com.valtevel.punchy.compat.BetterCombatCompat;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.item.AnimationRandomizer;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;
import com.mojang.logging.LogUtils;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3965;
import net.minecraft.class_746;

import org.slf4j.Logger;

/**
 * Owns the native attack/mining clip decisions, punch loop timing, and sway
 * hand alternation.
 *
 * All mutable state stays in PunchyClient (punchLoops, lastActivationClip,
 * attackLoopArmed, attackHoldGraceTicks, etc.). This class operates on those
 * fields via direct access from within the same package.
 */
final class NativeAttackMiningStateMachine {
    /**
     * Used only to log sway_punch triggers, which makes that clip's hand, held item and target
     * flags visible in the log.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Shared owner of all mutable loop state; this class keeps none of its own.
     */
    private final PunchyClient client;

    NativeAttackMiningStateMachine(PunchyClient client) {
        this.client = client;
    }

    /**
     * No-op when the client, the minecraft instance or its player is null, or when findAttackHand
     * finds no hand.
     */
    void startPunch(class_310 mc) {
        if (client == null || mc == null) {
            return;
        }
        class_746 player = mc.field_1724;
        if (player == null) {
            return;
        }
        class_1268 hand = client.findAttackHand(player);
        if (hand == null) {
            return;
        }
        triggerPunchCycle(player, hand);
    }

    /**
     * Resolves and starts one clip for the given hand, then arms a looping PunchLoopState so
     * tickPunchLoops can repeat or end it.
     */
    void triggerPunchCycle(class_746 player, class_1268 hand) {
        if (client == null || player == null || hand == null) {
            return;
        }
        class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
        // Items whose left-action profile is IGNORE start no animation at all, leaving every loop
        // map untouched.
        if (PunchyClient.resolveLeftActionProfile(held) == PunchyClient.LeftActionProfile.IGNORE) {
            return;
        }

        // These markers are set before any activation is triggered, so the animated tool treats
        // the coming action as an attack from this hand.
        AnimatedTool.markNextActionHand(hand);
        AnimatedTool.markNextActionFromUse(false);
        class_1799 clipStack = client.stackForAttackResolution(held, hand);

        PunchyClient.AttackTarget target = PunchyClient.detectAttackTarget(player);
        boolean entityTarget = target.entity();
        boolean blockTarget = target.block();

        // A block mined within the last 3 ticks still counts as a block target, for example last
        // mining tick 100 and now 103 passes, while 104 does not, so a short gap in the crosshair
        // hit keeps the mining loop clip.
        boolean recentMiningTarget = false;
        if (!entityTarget && player.method_73183() != null && PunchyClient.lastMiningTargetTick > 0L) {
            long now = player.method_73183().method_75260();
            recentMiningTarget = now - PunchyClient.lastMiningTargetTick <= 3L && PunchyClient.lastMiningTargetPos != null;
            if (recentMiningTarget && !blockTarget) {
                blockTarget = true;
            }
        }

        // The previous clip is passed as the one to avoid, so consecutive cycles on the same hand
        // tend not to repeat a clip.
        String previousClip = client.lastActivationClip.get(hand);
        String clip = entityTarget
                ? resolveAttackClip(hand, clipStack, true, previousClip)
                : PunchyClient.randomizeLoopClip(resolveBlockLoopClip(hand, clipStack), previousClip);
        if (clip == null || clip.isEmpty()) {
            clip = entityTarget
                    ? resolveAttackClip(hand, clipStack, true, previousClip)
                    : PunchyClient.randomizeLoopClip(resolveBlockLoopClip(hand, clipStack), previousClip);
        }

        // The brush clip plays at 0.6 speed; every other clip resets the activation speed so a
        // slow brush speed does not carry over.
        boolean slowBrush = "usebrush".equals(clip);
        if (slowBrush) {
            AnimatedTool.markNextActivationSpeed(0.6);
        } else {
            AnimatedTool.resetActivationSpeed();
        }

        boolean spearAttack = "spear_attack".equals(clip);
        // A spear clip is dropped entirely while canTriggerSpearAttack refuses it, so no loop
        // state or activation is recorded.
        if (spearAttack && !client.canTriggerSpearAttack(player, hand)) {
            return;
        }

        // Transition override 0 makes the new clip start without blending from whatever played
        // before.
        PunchyClient.setTransitionOverride(hand, 0);
        BoneAnimationController.triggerActivation(player, hand, clip);
        if ("sway_punch".equals(PunchyClient.normalizeClipKey(clip))) {
            LOGGER.info("[Punchy/SwayPunch] trigger hand={} clip={} held={} targetEntity={} targetBlock={}",
                    hand,
                    PunchyClient.normalizeClipKey(clip),
                    held == null || held.method_7960() ? "empty" : held.method_7909().toString(),
                    entityTarget,
                    blockTarget);
        }
        // Sway is applied to the opposite hand: field_5808 maps to field_5810 and any other hand
        // maps to field_5808.
        HandSwayPhysics.get().trigger(hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
        client.lastActivationClip.put(hand, clip);
        client.activationHand = hand;
        client.activationSource = PunchyClient.ActivationSource.PUNCH;
        client.activationTargetIsEntity = entityTarget;
        // Converts seconds to ticks at 20 per second with a floor of 1, for example 0.4 s gives 8
        // ticks and 0.01 s rounds to 0 and becomes 1.
        int durationTicks = Math.max(1, (int) Math.round(client.clipDurationSeconds(player, hand, clip) * 20.0));
        if (spearAttack) {
            client.armSpearAttackCooldown(player, hand, durationTicks);
        }
        // Replaces any earlier loop for this hand; tickPunchLoops reads only the entry for
        // activationHand.
        client.punchLoops.put(hand, new PunchyClient.PunchLoopState(clip, durationTicks));
        client.miningActive.put(hand, true);
        client.lastKnownMiningClip.put(hand, clip);
    }

    /**
     * Ignored unless a punch is the active source, so use-driven activations are not stopped here.
     */
    void stopPunch(class_310 mc) {
        if (client.activationSource != PunchyClient.ActivationSource.PUNCH) {
            return;
        }
        class_746 player = mc.field_1724;
        // Without a player, only finalizePunch runs, using field_5808 as the hand.
        if (player == null) {
            client.finalizePunch(null, class_1268.field_5808);
            return;
        }
        class_1268 hand = client.findAttackHand(player);
        // Falls back to field_5808 when no attack hand is found, matching the default used by
        // tickPunchLoops.
        if (hand == null) {
            hand = class_1268.field_5808;
        }

        class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
        class_1799 clipStack = client.stackForAttackResolution(held, hand);
        String clip = client.lastActivationClip.get(hand);
        // If no clip was recorded, one is resolved again without an avoid value, only so
        // stopActivationLoop has a clip name to stop.
        if (clip == null || clip.isEmpty()) {
            PunchyClient.AttackTarget target = PunchyClient.detectAttackTarget(player);
            boolean entityTarget = target.entity();
            boolean blockTarget = target.block();
            clip = blockTarget
                    ? PunchyClient.randomizeLoopClip(resolveBlockLoopClip(hand, clipStack), null)
                    : resolveAttackClip(hand, clipStack, entityTarget, null);
        }

        client.stopActivationLoop(player, hand, clip, false);
        client.finalizePunch(player, hand);
    }

    /**
     * Advances the active hand's loop by one step, deciding whether it may repeat and which clip
     * plays next.
     */
    void tickPunchLoops(class_310 mc) {
        // Any other activation source discards every hand's loop state.
        if (client.activationSource != PunchyClient.ActivationSource.PUNCH){
            client.punchLoops.clear();
            return;
        }
        class_1268 hand = client.activationHand == null ? class_1268.field_5808 : client.activationHand;
        PunchyClient.PunchLoopState state = client.punchLoops.get(hand);
        if (state == null) {
            return;
        }
        class_746 player = mc == null ? null : mc.field_1724;
        // The hold counts as still held only while the grace counter is above zero.
        boolean stillHolding = client.attackHoldGraceTicks > 0;
        String clip = client.lastActivationClip.get(hand);
        boolean hasBlockTarget = false;
        if (mc != null) {
            class_239 target = mc.field_1765;
            // A crosshair block hit counts only when the hit type is field_1332 and the block
            // state there is not air by method_26215.
            if (target instanceof class_3965 blockHit && (target.method_17783() == class_239.class_240.field_1332) && mc.field_1687 != null) {
                hasBlockTarget = !mc.field_1687.method_8320(blockHit.method_17777()).method_26215();
            }
            // Falls back to the last mined position, so a briefly lost crosshair hit still counts
            // as a block target while that block stands.
            if (!hasBlockTarget
                    && PunchyClient.lastMiningTargetPos != null
                    && mc.field_1687 != null) {
                class_2680 lastTargetState = mc.field_1687.method_8320(PunchyClient.lastMiningTargetPos);
                hasBlockTarget = lastTargetState != null && !lastTargetState.method_26215();
            }
        }
        class_1799 heldForLoop = player == null ? class_1799.field_8037 : HandHelper.getConfiguredHandItem(player, hand);
        // Entity-targeted loops continue only for weapons the optional combat compat recognises,
        // and only when that compat is enabled and available.
        boolean allowEntityLoop = client.activationTargetIsEntity
                && Punchy.BETTER_COMPAT_ENABLED
                && BetterCombatCompat.isAvailable()
                && BetterCombatCompat.isBetterCombatWeapon(heldForLoop);
        // Every condition must hold for the loop to repeat: held attack, no stop request, armed
        // loop, a proxy item, a mining clip, and either a block target or an allowed entity loop.
        boolean baseCanLoop = stillHolding
                && !state.stopRequested()
                && client.attackLoopArmed
                && player != null
                && ProxyItemHelper.requiresProxy(heldForLoop)
                && PunchyClient.isMiningLoopClip(clip)
                && (!client.activationTargetIsEntity || allowEntityLoop);
        // Holding the attack alone also counts as a target, so loopTarget is true whenever
        // stillHolding is.
        boolean loopTarget = hasBlockTarget || stillHolding;
        // The state decides from both flags whether it continues; a false result ends the loop
        // below.
        if (state.tick(baseCanLoop, loopTarget)) {
            if (state.justLooped()) {
                HandSwayPhysics.get().trigger(hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
                class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
                // Custom mining sequences take priority; AnimationRandomizer is asked only when no
                // custom next clip exists.
                String nextClip = resolveNextCustomMiningClip(stack, state.clip);
                if (nextClip == null) {
                    nextClip = AnimationRandomizer.nextMiningClip(stack, state.clip);
                }
                state.clip = nextClip;
                PunchyClient.setTransitionOverride(hand, 0);
                BoneAnimationController.triggerActivation(player, hand, nextClip);
                client.lastActivationClip.put(hand, nextClip);
                client.lastKnownMiningClip.put(hand, nextClip);
                int newDuration = Math.max(1, (int) Math.round(client.clipDurationSeconds(player, hand, nextClip) * 20.0));
                state.updateDuration(newDuration);
            }
        } else {
            // Teardown clears this hand's loop and mining flags before stopping the animation, so
            // later reads see mining as inactive.
            client.punchLoops.remove(hand);
            client.miningActive.put(hand, false);
            client.lastKnownMiningClip.remove(hand);
            if (player != null) {
                if (clip == null || clip.isEmpty()) {
                    clip = "attack";
                }
                // The closing animation runs at double speed, with "attack" used when no clip was
                // recorded.
                AnimatedTool.markNextActivationSpeed(2.0);
                client.stopActivationLoop(player, hand, clip, false);
            } else {
                client.finalizePunch(null, hand);
            }
        }
    }

    /**
     * Custom attack definitions win; otherwise the item tag, then the left-action profile, choose
     * the clip, with null returned only for IGNORE.
     */
    String resolveAttackClip(class_1268 hand, class_1799 stack, boolean entityTarget, String avoid) {
        String custom = client.customAttackStateMachine.resolve(
                hand,
                stack,
                entityTarget,
                avoid,
                class_310.method_1551() == null ? null : class_310.method_1551().field_1687
        );
        if (!custom.isEmpty()) {
            return custom;
        }
        // Stacks with tag field_42612 use the client's rotating axe clip on entities and a
        // sideways sway otherwise.
        if (stack.method_31573(class_3489.field_42612)) {
            return entityTarget ? client.nextAxeClip(hand) : "sway_sideways";
        }
        PunchyClient.LeftActionProfile profile = PunchyClient.resolveLeftActionProfile(stack);
        return switch (profile) {
            case IGNORE -> null;
            case TOOL_SWAY -> "attack";
            case PUNCH_ONLY -> entityTarget ? "sway_punch" : "sway_punch";
            case SWORD -> client.nextSwordClip(hand);
            case MACE -> "attack_mace";
            case SPEAR -> "spear_attack";
            case TRIDENT -> "trident_attack";
            default -> "sway_punch";
        };
    }

    /**
     * Same priority order as resolveAttackClip but for mining: custom definitions, then the tag,
     * then the profile, and a null stack maps to sway_punch.
     */
    String resolveBlockLoopClip(class_1268 hand, class_1799 stack) {
        if (stack == null) {
            return "sway_punch";
        }
        String custom = client.customMiningStateMachine.resolve(stack);
        if (!custom.isEmpty()) {
            return custom;
        }
        if (stack.method_31573(class_3489.field_42612)) {
            return "sway_sideways";
        }
        PunchyClient.LeftActionProfile profile = PunchyClient.resolveLeftActionProfile(stack);
        return switch (profile) {
            // Tool profiles take their loop clip from the stack itself through
            // resolveToolLoopClip.
            case TOOL_SWAY -> PunchyClient.resolveToolLoopClip(stack);
            case PUNCH_ONLY -> "sway_punch";
            case SWORD -> client.nextSwordClip(hand);
            case MACE -> "attack_mace";
            case SPEAR -> "spear_attack";
            case TRIDENT -> "trident_attack";
            default -> "sway_punch";
        };
    }

    /**
     * Converts the custom state machine's empty-string result to null, so callers can fall back to
     * the randomizer.
     */
    String resolveNextCustomMiningClip(class_1799 stack, String currentClip) {
        String next = client.customMiningStateMachine.resolveNext(stack, currentClip);
        return next.isEmpty() ? null : next;
    }
}
