/*
 * Drives the client-side spear charge animation for the local player, advanced once per tick by
 * tick(). tick() decides whether a spear use is in progress, either from real item use or from a
 * held key binding with a spear in a configured hand. It then starts, advances or ends a charge,
 * whose SpearChargeState moves through three hold stages by elapsed ticks. Reaching stage three
 * can bring in the other hand as a support arm. Ending a charge plays timed release clips on both
 * arms, and later tick calls stop those clips once their stop tick passes. Hold-hit shake,
 * keyframe item hiding and busy-hand queries all read the same unsynchronized instance fields.
 */
package com.valtevel.punchy.client.spear;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.BoneSnapshotBridge;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.client.render.HandSwayPhysics;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.item.AnimatedTool;

import java.util.Locale;

public class SpearStateMachine {

    /**
     * Holds the most recently constructed machine; getInstance() returns null until the
     * constructor has run once.
     */
    private static SpearStateMachine INSTANCE;

    private static final String SPEAR_STAGE_ONE = "spear_hold_1";
    private static final String SPEAR_STAGE_TWO = "spear_hold_2";
    private static final String SPEAR_STAGE_THREE_HORSE = "spear_hold_3_horse";
    
    private static final String SPEAR_EXIT_CLIP = "spear_exit";
    /**
     * Length of the hold-hit shake in ticks; tickHoldHit divides age by it, so progress runs 0,
     * 0.2, 0.4, 0.6, 0.8 and the shake clears at age 5.
     */
    private static final int SPEAR_HOLD_HIT_TICKS = 5;
    /**
     * Peak pose offsets for the hold-hit shake, each scaled by the envelope-times-jitter strength;
     * the Z rotation is also mirrored for field_5810.
     */
    private static final float SPEAR_HOLD_HIT_ROT_X = -18f;
    private static final float SPEAR_HOLD_HIT_ROT_Z = 4f;
    private static final float SPEAR_HOLD_HIT_OFF_Z = -0.12f;
    private static final float SPEAR_HOLD_HIT_OFF_Y = -0.02f;
    /**
     * Controller name used for every trigger and stop here, support arm included; onKeyframe also
     * accepts SUPPORT_CONTROLLER.
     */
    private static final String CONTROLLER = "SpearCharge";
    private static final String SUPPORT_CONTROLLER = "SpearSupport";
    /**
     * Fallback thresholds in ticks since charge start, used when the item's component gives no
     * positive value; the timeout fallback is added on top of the stage-three threshold.
     */
    private static final int DEFAULT_SPEAR_STAGE_TWO_TICKS = 12;
    private static final int DEFAULT_SPEAR_STAGE_THREE_TICKS = 24;
    private static final int DEFAULT_SPEAR_STAGE_TIMEOUT_TICKS = 40;

    private boolean charging = false;
    /**
     * The hand the spear is shown in during a charge, after resolveVisualHand has swapped it for
     * other handedness.
     */
    private net.minecraft.class_1268 weaponHand = net.minecraft.class_1268.field_5808; // MAIN_HAND default
    /**
     * The other hand, chosen in startCharge; it only animates once startSupport sets
     * supportActive, and stopSupport clears it.
     */
    private net.minecraft.class_1268 supportHand = null;
    private SpearChargeState chargeState = null;
    private boolean supportActive = false;
    /**
     * Tick at which tick() stops the weapon-hand release clip; -1 means no release is playing.
     * supportReleaseStopTime works the same way for the support arm.
     */
    private long releaseStopTime = -1;
    private net.minecraft.class_1268 releaseHand = null;
    private long supportReleaseStopTime = -1;
    private net.minecraft.class_1268 supportReleaseHand = null;
    /**
     * Tick the current hold-hit shake began, or -1 when none runs.
     */
    private long holdHitStartTick = -1;
    private net.minecraft.class_1268 holdHitHand = null;
    private float holdHitJitterPhase = 0f;
    /**
     * Set after a timed-out charge auto-releases, so tick() ignores the still-held use until using
     * stops and no new charge starts straight away.
     */
    private boolean interactionLocked = false;
    /**
     * Release clip kept so stopRelease stops exactly the clip playRelease chose.
     */
    private String activeReleaseClip = null;

    public SpearStateMachine() {
        INSTANCE = this;
    }

    public static SpearStateMachine getInstance() {
        return INSTANCE;
    }

    /**
     * Labels are lowercased and an optional instr: prefix is removed, so "INSTR: hide_item"
     * becomes hide_item. Only clips starting with spear_hold_3 act: non-release ones hide the
     * support hand's item on hide_item, release ones such as spear_hold_3_horse_release show the
     * support-release hand's item on show_item; all other clips are ignored.
     */
    public void onKeyframe(String controller, String clip, String label) {
        if (!CONTROLLER.equals(controller)
                && !SUPPORT_CONTROLLER.equals(controller)) {
            return;
        }
        String instruction = label == null ? "" : label.toLowerCase(Locale.ROOT);
        if (instruction.startsWith("instr:")) {
            instruction = instruction.substring("instr:".length()).trim();
        }
        if (clip != null && clip.startsWith("spear_hold_3") && !clip.contains("release")) {
            if ("hide_item".equals(instruction) && supportHand != null) {
                HandItemOverrides.setHidden(supportHand, true);
            }
            return;
        }
        if (clip != null && clip.startsWith("spear_hold_3") && clip.contains("release")) {
            if ("show_item".equals(instruction) && supportReleaseHand != null) {
                HandItemOverrides.setHidden(supportReleaseHand, false);
            }
            return;
        }
    }

    public void tick(PunchyClient controller, net.minecraft.class_310 client) {
        net.minecraft.class_746 player = client.field_1724;
        if (player == null) {
            reset(null);
            return;
        }

        // Expire finished releases first, so a release ending this tick is cleaned up before a new
        // charge may start on the same hand.
        if (releaseStopTime > 0 && player.method_73183().method_75260() >= releaseStopTime) {
            stopRelease(player);
        }
        if (supportReleaseStopTime > 0 && player.method_73183().method_75260() >= supportReleaseStopTime) {
            stopSupportRelease(player);
        }

        // Real use counts only when the active stack passes the same test as isSpearInHand: the
        // class_3489.field_63257 tag and not a class_1835.
        boolean isUsingItem = player.method_6115();
        net.minecraft.class_1799 activeUseStack = player.method_6030();
        boolean needsProxy = activeUseStack.method_31573(net.minecraft.class_3489.field_63257)
                && !(activeUseStack.method_7909() instanceof net.minecraft.class_1835);
        net.minecraft.class_1268 fallbackHand = null;
        // With no real use but the key binding held, a spear in a configured hand counts as used.
        // The main hand wins; the off hand only counts when the main-hand stack passes
        // method_7960. Only the off-hand case sets fallbackHand, so a main-hand fallback takes its
        // hand from player.method_6058().
        if (!isUsingItem && client.field_1690.field_1904.method_1434()) {
            if (isSpearInHand(player, net.minecraft.class_1268.field_5808)) {
                activeUseStack = com.valtevel.punchy.util.HandHelper.getConfiguredHandItem(player, net.minecraft.class_1268.field_5808);
                needsProxy = true;
                isUsingItem = true;
            } else if (isSpearInHand(player, net.minecraft.class_1268.field_5810)
                    && com.valtevel.punchy.util.HandHelper.getConfiguredHandItem(player, net.minecraft.class_1268.field_5808).method_7960()) {
                activeUseStack = com.valtevel.punchy.util.HandHelper.getConfiguredHandItem(player, net.minecraft.class_1268.field_5810);
                fallbackHand = net.minecraft.class_1268.field_5810;
                needsProxy = true;
                isUsingItem = true;
            }
        }
        // Letting go of use always lifts the auto-release lock.
        if (!isUsingItem) {
            interactionLocked = false;
        }

        if (isUsingItem && needsProxy) {
            // After an auto-release, nothing runs until use stops.
            if (interactionLocked) {
                return;
            }

            net.minecraft.class_1268 activeHand = fallbackHand != null ? fallbackHand : player.method_6058();
            net.minecraft.class_1268 renderHand = resolveVisualHand(player, activeHand);
            // The first using tick starts stage one; a change of visual hand stops the old charge
            // without a release clip and starts again.
            if (!charging) {
                startCharge(player, renderHand, activeUseStack);
            } else if (renderHand != weaponHand) {
                // Hand switched: restart on the new hand.
                stopCharge(controller, player, false);
                startCharge(player, renderHand, activeUseStack);
            }
            // updateCharge can end the charge on timeout, so charging is tested again before the
            // hold-hit check.
            updateCharge(controller, player);
            if (charging && weaponHand != null) {
                float swing = player.method_75879(0f);
                // A swing value of exactly 1 starts a hold-hit shake; triggerHoldHit ignores it
                // once stage three is reached.
                if (swing == 1f) {
                    triggerHoldHit(player, weaponHand);
                }
            }
            tickHoldHit(player);
        } else {
            // Use ended: a charge ends with its release clip; without a charge, any support arm
            // still active is ended.
            if (charging) {
                stopCharge(controller, player, true);
            } else {
                stopSupport(player);
            }
            interactionLocked = false;
        }
    }

    /**
     * Ends everything at once: the charge stops without a release clip, running release timers are
     * cut short and any support arm is stopped. A null player makes this a no-op.
     */
    public void interrupt(net.minecraft.class_746 player) {
        if (player == null) {
            return;
        }
        if (charging) {
            stopCharge(PunchyClient.getInstance(), player, false);
        }
        if (releaseStopTime > 0) {
            stopRelease(player);
        }
        if (supportReleaseStopTime > 0) {
            stopSupportRelease(player);
        }
        stopSupport(player);
    }

    /**
     * True while the hand holds the charge, the active support arm or a playing weapon release; a
     * running support release does not count.
     */
    public boolean isBusy(net.minecraft.class_1268 hand) {
        if (charging && hand == weaponHand) {
            return true;
        }
        if (supportActive && hand == supportHand) {
            return true;
        }
        if (releaseStopTime > 0 && hand == releaseHand) {
            return true;
        }
        return false;
    }

    /**
     * Reflects only the support arm, not the charge itself.
     */
    public boolean isActive() {
        return supportActive;
    }

    public boolean isStageThreeActive() {
        return charging && chargeState != null && chargeState.stage() >= 3;
    }

    /**
     * The support hand keeps rendering through its release clip until supportReleaseStopTime is
     * cleared.
     */
    public boolean shouldRenderSupportHand() {
        return supportActive || supportReleaseStopTime > 0;
    }

    /**
     * Only the charging weapon hand in stage one or two can shake; a new call restarts the shake
     * with a fresh random phase between 0 and 2π.
     */
    public void triggerHoldHit(net.minecraft.class_746 player, net.minecraft.class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        if (!charging || chargeState == null || hand != weaponHand) {
            return;
        }
        if (chargeState.stage() >= 3) {
            return;
        }
        holdHitHand = hand;
        holdHitStartTick = player.method_73183().method_75260();
        holdHitJitterPhase = (float) (Math.random() * Math.PI * 2.0);
    }

    /**
     * Plays the spear_attack thrust on the swinging hand through the client controller and
     * triggers sway physics on the opposite hand; with no controller instance nothing happens.
     */
    public void onSwing(net.minecraft.class_746 player, net.minecraft.class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        PunchyClient controller = PunchyClient.getInstance();
        if (controller != null) {
            controller.startExternalSpearThrust(player, hand, "spear_attack");
            HandSwayPhysics.get().trigger(
                    hand == net.minecraft.class_1268.field_5808
                            ? net.minecraft.class_1268.field_5810
                            : net.minecraft.class_1268.field_5808);
        }
    }

    /**
     * Requires method_7261(0) to be at least 0.99; a null player cannot thrust.
     */
    public boolean canPerformThrust(net.minecraft.class_746 player) {
        if (player == null) {
            return false;
        }
        return player.method_7261(0.0F) >= 0.99F;
    }

    private boolean isSpearInHand(net.minecraft.class_746 player, net.minecraft.class_1268 hand) {
        net.minecraft.class_1799 handStack = com.valtevel.punchy.util.HandHelper.getConfiguredHandItem(player, hand);
        return handStack.method_31573(net.minecraft.class_3489.field_63257)
                && !(handStack.method_7909() instanceof net.minecraft.class_1835);
    }

    /**
     * For any handedness other than class_1306.field_6183 the hands swap, so an active field_5808
     * maps to field_5810 and the reverse.
     */
    private net.minecraft.class_1268 resolveVisualHand(net.minecraft.class_746 player, net.minecraft.class_1268 activeHand) {
        if (player.method_6068() == net.minecraft.class_1306.field_6183) {
            return activeHand; // Right-handed: item in active hand
        }
        // Left-handed: visually swap
        return activeHand == net.minecraft.class_1268.field_5808
                ? net.minecraft.class_1268.field_5810
                : net.minecraft.class_1268.field_5808;
    }

    /**
     * Stacks ProxyItemHelper does not flag leave charging false, so the next tick tries again.
     */
    private void startCharge(net.minecraft.class_746 player, net.minecraft.class_1268 hand, net.minecraft.class_1799 stack) {
        if (hand == null || !com.valtevel.punchy.util.ProxyItemHelper.requiresProxy(stack)) {
            return;
        }

        charging = true;
        weaponHand = hand;
        chargeState = buildSpearChargeState(hand, stack);

        // Snapshot the current pose and start the charge without a transition
        BoneSnapshotBridge.queueSnapshotForNextAnimation(hand);
        AnimatedTool.markNextActionHand(hand);
        PunchyClient.setTransitionOverride(hand, 0);

        if (chargeState != null) {
            chargeState.setCurrentClip(SPEAR_STAGE_ONE);
            // reset records the start tick that all three thresholds are measured from.
            chargeState.reset(player.method_73183().method_75260(), SPEAR_STAGE_ONE);
        }

        // Trigger initial clip on the weapon hand.
        BoneAnimationController.trigger(player, hand, CONTROLLER, SPEAR_STAGE_ONE);

        // The other hand will become the support hand if needed
        net.minecraft.class_1268 possibleSupport = hand == net.minecraft.class_1268.field_5808 ? net.minecraft.class_1268.field_5810 : net.minecraft.class_1268.field_5808;
        // Only tentative: startSupport animates this hand once stage three is reached.
        supportHand = possibleSupport;
    }

    private void updateCharge(PunchyClient controller, net.minecraft.class_746 player) {
        if (!charging || chargeState == null) {
            return;
        }

        chargeState.tick(player.method_73183().method_75260());
        // advanceIfNeeded reports each stage change once, so each new clip is triggered on a
        // single tick, from a fresh pose snapshot.
        if (chargeState.advanceIfNeeded()) {
            // New stage reached
            String newClip = resolveSpearStageClipForContext(chargeState.stage(), player, weaponHand);
            chargeState.setCurrentClip(newClip);
            BoneSnapshotBridge.queueSnapshotForNextAnimation(weaponHand);
            BoneAnimationController.trigger(player, weaponHand, CONTROLLER, newClip);

            // Stage three brings in the support arm.
            if (chargeState.stage() == 3) {
                startSupport(controller, player);
            }
        }

        if (chargeState.shouldAutoRelease()) {
            // Charge timed out: play the release and lock until the use key is let go
            stopCharge(controller, player, true);
            // The lock is set after stopCharge, which never touches it.
            interactionLocked = true;
        }
    }

    /**
     * finishUse chooses between a timed release clip and an immediate stop with a blend to idle.
     * playRelease must run before chargeState is cleared because it reads the stage, and
     * stopSupport reads weaponHand for the support release clip.
     */
    private void stopCharge(PunchyClient controller, net.minecraft.class_746 player, boolean finishUse) {
        if (!charging) {
            return;
        }

        if (finishUse) {
            playRelease(player);
        } else {
            // Snap out immediately
            BoneAnimationController.stop(player, weaponHand, CONTROLLER, chargeState != null ? chargeState.currentClip() : SPEAR_STAGE_ONE);
            BoneSnapshotBridge.queueBlendToIdle(weaponHand);
        }

        stopSupport(controller, player);
        clearHoldHit();
        
        charging = false;
        chargeState = null;
    }

    /**
     * Picks the release clip by the stage reached and converts its length to ticks at 20 per
     * second. Without a positive duration from the bone proxy it uses 0.25 s, so round(5.0)=5
     * ticks; a 0.02 s clip gives round(0.4)=0, raised to the minimum of 1.
     */
    private void playRelease(net.minecraft.class_746 player) {
        releaseHand = weaponHand;
        AnimatedTool.markNextActionHand(releaseHand);
        String clip = resolveReleaseClip(chargeState != null ? chargeState.stage() : 1, player, releaseHand);
        activeReleaseClip = clip;
        BoneAnimationController.trigger(player, releaseHand, CONTROLLER, clip);

        double releaseSeconds = 0.25D;
        com.valtevel.punchy.item.AnimatedBoneProxy proxy = com.valtevel.punchy.Punchy.boneProxy();
        if (proxy != null) {
            double duration = proxy.getAnimationDurationSeconds(clip);
            if (duration > 0.0D) {
                releaseSeconds = duration;
            }
        }

        releaseStopTime = player.method_73183().method_75260() + Math.max(1L, Math.round(releaseSeconds * 20.0D));
    }

    /**
     * The timer, hand and clip are always cleared, even when there was no clip to stop.
     */
    private void stopRelease(net.minecraft.class_746 player) {
        if (releaseHand != null && activeReleaseClip != null) {
            BoneAnimationController.stop(player, releaseHand, CONTROLLER, activeReleaseClip);
            BoneSnapshotBridge.queueBlendToIdle(releaseHand);
        }
        activeReleaseClip = null;
        releaseStopTime = -1;
        releaseHand = null;
    }

    /**
     * Runs at most once while supportActive is true; on a class_1309 vehicle it leaves
     * supportActive false. The arm is forced to render with its item force-hidden and plays the
     * weapon hand's current clip, so both arms hold the same stage-three pose.
     */
    private void startSupport(PunchyClient controller, net.minecraft.class_746 player) {
        if (supportHand == null || supportActive) {
            return;
        }
        if (isMountedOnHorse(player)) {
            return; // Mounted charges use no support hand
        }
        
        supportActive = true;
        ArmAnimationOverrides.setForceRender(supportHand, true);
        HandItemOverrides.setHiddenForced(supportHand, true);

        String clip = chargeState != null ? chargeState.currentClip() : "spear_hold_3_right";
        BoneAnimationController.trigger(player, supportHand, CONTROLLER, clip);
    }

    /**
     * Delegates to the player-only form.
     */
    private void stopSupport(PunchyClient controller, net.minecraft.class_746 player) {
        stopSupport(player);
    }

    /**
     * Stops the support clip, hands the arm over to a timed support release, then clears
     * supportHand; the hand is passed on before it is nulled.
     */
    private void stopSupport(net.minecraft.class_746 player) {
        if (!supportActive || supportHand == null) {
            return;
        }

        BoneAnimationController.stop(player, supportHand, CONTROLLER, SPEAR_STAGE_THREE_HORSE);
        playSupportRelease(player, supportHand);
        supportActive = false;
        supportHand = null;
    }

    /**
     * Used when there is no player; stopSupportRelease then skips stopping its clip but still
     * clears the overrides on supportReleaseHand.
     */
    private void reset(net.minecraft.class_746 player) {
        charging = false;
        stopSupport(player);
        stopSupportRelease(player);
        clearHoldHit();
        supportActive = false;
        chargeState = null;
        activeReleaseClip = null;
        releaseStopTime = -1;
    }

    private void tickHoldHit(net.minecraft.class_746 player) {
        if (holdHitStartTick < 0 || holdHitHand == null || player == null || player.method_73183() == null) {
            return;
        }
        long age = player.method_73183().method_75260() - holdHitStartTick;
        if (age >= SPEAR_HOLD_HIT_TICKS) {
            clearHoldHit();
            return;
        }
        float progress = (float) age / Math.max(1, SPEAR_HOLD_HIT_TICKS);
        float envelope;
        // Linear rise over the first 40% of the shake and fall over the remaining 60%, then
        // smoothed as 3e²−2e³. Traced: age 1 gives progress 0.2, envelope 0.5, smoothed 0.5; age 2
        // peaks at 1; age 3 gives 0.741; age 4 gives 0.259.
        if (progress < 0.4f) {
            envelope = progress / 0.4f;
        } else {
            envelope = 1f - ((progress - 0.4f) / 0.6f);
        }
        envelope = envelope * envelope * (3f - 2f * envelope);
        // Jitter moves strength by at most 5% over one sine period across the shake, starting at
        // the random phase.
        float jitter = 1f + 0.05f * (float) Math.sin(holdHitJitterPhase + progress * (float) Math.PI * 2.0f);
        float strength = envelope * jitter;
        // Mirror the Z roll for field_5810 so the two hands tilt opposite ways.
        float side = holdHitHand == net.minecraft.class_1268.field_5810 ? -1f : 1f;
        float rotX = SPEAR_HOLD_HIT_ROT_X * strength;
        float rotZ = SPEAR_HOLD_HIT_ROT_Z * strength * side;
        float offZ = SPEAR_HOLD_HIT_OFF_Z * strength;
        float offY = SPEAR_HOLD_HIT_OFF_Y * strength;
        ToolAnimationOverrides.setImpactRotationOffset(holdHitHand, rotX, 0f, rotZ);
        ToolAnimationOverrides.setImpactTranslationOffset(holdHitHand, 0f, offY, offZ);
    }

    private void clearHoldHit() {
        if (holdHitHand != null) {
            ToolAnimationOverrides.clearImpact(holdHitHand);
        }
        holdHitStartTick = -1;
        holdHitHand = null;
        holdHitJitterPhase = 0f;
    }

    /**
     * Like playRelease, but always uses the stage-three transition clip for weaponHand's side,
     * with the same 0.25 s fallback and 1-tick minimum.
     */
    private void playSupportRelease(net.minecraft.class_746 player, net.minecraft.class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        supportReleaseHand = hand;
        AnimatedTool.markNextActionHand(hand);

        String clip = resolveSpearReleaseClip(player, weaponHand);
        BoneAnimationController.trigger(player, hand, CONTROLLER, clip);

        double releaseSeconds = 0.25D;
        com.valtevel.punchy.item.AnimatedBoneProxy proxy = com.valtevel.punchy.Punchy.boneProxy();
        if (proxy != null) {
            double duration = proxy.getAnimationDurationSeconds(clip);
            if (duration > 0.0D) {
                releaseSeconds = duration;
            }
        }
        
        supportReleaseStopTime = player.method_73183().method_75260() + Math.max(1L, Math.round(releaseSeconds * 20.0D));
    }

    /**
     * Undoes what startSupport and the release applied to that hand: tool and arm overrides,
     * forced item hiding and swap backups. With no hand it only resets the timer.
     */
    private void stopSupportRelease(net.minecraft.class_746 player) {
        if (supportReleaseHand == null) {
             supportReleaseStopTime = -1;
             return;
        }
        if (player != null) {
            // The clip is derived again from weaponHand, the same lookup playSupportRelease used.
            String clip = resolveSpearReleaseClip(player, weaponHand);
            BoneAnimationController.stop(player, supportReleaseHand, CONTROLLER, clip);
            BoneSnapshotBridge.queueBlendToIdle(supportReleaseHand);
        }
        ToolAnimationOverrides.clear(supportReleaseHand);
        ArmAnimationOverrides.clear(supportReleaseHand);
        HandItemOverrides.setHiddenForced(supportReleaseHand, false);
        PunchyClient.clearSwapBackups(supportReleaseHand);
        
        supportReleaseStopTime = -1;
        supportReleaseHand = null;
    }

    /**
     * Without the class_12123 component the delay is 0 and all three conditions are empty, so the
     * defaults of 12, 24 and 24+40=64 ticks apply.
     */
    private SpearChargeState buildSpearChargeState(net.minecraft.class_1268 hand, net.minecraft.class_1799 stack) {
        net.minecraft.class_12123 kineticWeapon = stack.method_58694(net.minecraft.class_9334.field_63632);
        int delayTicks = kineticWeapon != null ? kineticWeapon.comp_4957() : 0;

        java.util.Optional<net.minecraft.class_12123.class_12124> dismount = kineticWeapon != null
                ? kineticWeapon.comp_4958()
                : java.util.Optional.empty();
        java.util.Optional<net.minecraft.class_12123.class_12124> knockback = kineticWeapon != null
                ? kineticWeapon.comp_4959()
                : java.util.Optional.empty();
        java.util.Optional<net.minecraft.class_12123.class_12124> damage = kineticWeapon != null
                ? kineticWeapon.comp_4960()
                : java.util.Optional.empty();

        int stageTwo = computeSpearStageThreshold(dismount, delayTicks, DEFAULT_SPEAR_STAGE_TWO_TICKS);
        int stageThree = computeSpearStageThreshold(knockback, delayTicks, DEFAULT_SPEAR_STAGE_THREE_TICKS);
        int timeout = computeSpearStageThreshold(damage, delayTicks, stageThree + DEFAULT_SPEAR_STAGE_TIMEOUT_TICKS);

        // Keeps the timeout after stage three; stageThree 30 with a computed timeout of 20 becomes
        // 31.
        timeout = Math.max(stageThree + 1, timeout);
        return new SpearChargeState(hand, stack.method_7909(), stageTwo, stageThree, timeout);
    }

    /**
     * Subtracts delayTicks from the condition's comp_4965 value and falls back when the result is
     * not positive. Delay 10 with value 30 gives 20; an empty condition gives 0−10=−10, so the
     * fallback is used.
     */
    private static int computeSpearStageThreshold(java.util.Optional<net.minecraft.class_12123.class_12124> condition, int delayTicks, int fallbackTicks) {
        int maxTicks = condition.map(net.minecraft.class_12123.class_12124::comp_4965).orElse(0) - delayTicks;
        return maxTicks > 0 ? maxTicks : fallbackTicks;
    }

    /**
     * Unmounted stage three picks a side clip, where right means the main hand with field_6183
     * handedness or the off hand with field_6182. Mounted stage three takes the horse clip; any
     * stage other than 1 or 2 reaches the default.
     */
    private String resolveSpearStageClipForContext(int stage, net.minecraft.class_746 player, net.minecraft.class_1268 hand) {
        if (stage == 3 && !isMountedOnHorse(player)) {
            // Pick the clip by the side the weapon is shown on
            boolean isRightHand = (player.method_6068() == net.minecraft.class_1306.field_6183 && hand == net.minecraft.class_1268.field_5808)
                    || (player.method_6068() == net.minecraft.class_1306.field_6182 && hand == net.minecraft.class_1268.field_5810);
            return isRightHand ? "spear_hold_3_right" : "spear_hold_3_left";
        }
        
        return switch (stage) {
            case 1 -> SPEAR_STAGE_ONE;
            case 2 -> SPEAR_STAGE_TWO;
            default -> isMountedOnHorse(player) ? SPEAR_STAGE_THREE_HORSE : "spear_hold_3_right";
        };
    }

    private String resolveSpearReleaseClip(net.minecraft.class_746 player, net.minecraft.class_1268 hand) {
        boolean isRightHand = (player.method_6068() == net.minecraft.class_1306.field_6183 && hand == net.minecraft.class_1268.field_5808)
                || (player.method_6068() == net.minecraft.class_1306.field_6182 && hand == net.minecraft.class_1268.field_5810);
        return isRightHand ? "transition_to_idle_spear_hold_3_right" : "transition_to_idle_spear_hold_3_left";
    }

    /**
     * Stage three follows the hold clip's side or mounted variant, stage two has its own
     * transition, and every other stage, 1 included, gets the stage-one transition.
     */
    private String resolveReleaseClip(int stage, net.minecraft.class_746 player, net.minecraft.class_1268 hand) {
        if (stage == 3) {
            if (isMountedOnHorse(player)) {
                return "spear_hold_3_horse_release";
            }
            boolean isRightHand = (player.method_6068() == net.minecraft.class_1306.field_6183 && hand == net.minecraft.class_1268.field_5808)
                    || (player.method_6068() == net.minecraft.class_1306.field_6182 && hand == net.minecraft.class_1268.field_5810);
            return isRightHand ? "transition_to_idle_spear_hold_3_right" : "transition_to_idle_spear_hold_3_left";
        }
        if (stage == 2) {
            return "transition_to_idle_spear_hold_2";
        }
        return "transition_to_idle_spear_hold_1";
    }

    /**
     * True for any vehicle that is a class_1309.
     */
    private boolean isMountedOnHorse(net.minecraft.class_746 player) {
        if (player == null) {
            return false;
        }
        net.minecraft.class_1297 vehicle = player.method_5854();
        if (vehicle instanceof net.minecraft.class_1309) {
            return true;
        }
        return false;
    }

    /**
     * Thresholds are elapsed ticks since reset, not since the previous stage.
     */
    private static class SpearChargeState {

        private final net.minecraft.class_1268 hand;
        private final Object item;
        private final int stageTwoThreshold;
        private final int stageThreeThreshold;
        private final int timeoutThreshold;
        private long startTick;
        private String currentClip;
        private int currentStage = 1;
        private boolean autoRelease = false;

        public SpearChargeState(net.minecraft.class_1268 hand, Object item, int stageTwoThreshold, int stageThreeThreshold, int timeout) {
            this.hand = hand;
            this.item = item;
            this.stageTwoThreshold = stageTwoThreshold;
            this.stageThreeThreshold = stageThreeThreshold;
            this.timeoutThreshold = timeout;
        }

        public void reset(long gameTime, String clip) {
            this.startTick = gameTime;
            this.currentClip = clip;
            this.currentStage = 1;
            this.autoRelease = false;
        }

        public void setCurrentClip(String clip) {
            this.currentClip = clip;
        }

        public String currentClip() {
            return currentClip;
        }

        public int stage() {
            return currentStage;
        }

        /**
         * At most one stage step per call: if elapsed passes both thresholds at once, the stage
         * moves 1→2 now and 2→3 on the next call. The timeout is checked on its own and stays set
         * once reached.
         */
        public void tick(long gameTime) {
            long elapsed = gameTime - startTick;
            if (currentStage == 1 && elapsed >= stageTwoThreshold) {
                currentStage = 2;
            } else if (currentStage == 2 && elapsed >= stageThreeThreshold) {
                currentStage = 3;
            }

            if (elapsed >= timeoutThreshold) {
                autoRelease = true;
            }
        }
        
        /**
         * Starts at 1, so stage one itself is never reported as a change.
         */
        private int lastReportedStage = 1;
        public boolean advanceIfNeeded() {
            if (currentStage != lastReportedStage) {
                lastReportedStage = currentStage;
                return true;
            }
            return false;
        }

        public boolean shouldAutoRelease() {
            return autoRelease;
        }
    }
}
