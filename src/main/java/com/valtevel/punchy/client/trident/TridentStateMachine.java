/*
 * Drives the trident charge and release clips on the "TridentCharge" controller by polling the
 * player's use state each tick. tick first ends a release whose stop tick has passed or whose hand
 * no longer holds a trident, clears trident overrides left on hands that no longer hold one, then
 * starts, moves or stops the charge. Stopping a charge always starts the release clip, which shows
 * a copy of the used stack through HandItemOverrides until stopRelease clears it. charging and
 * weaponHand track the charge, releaseHand, releaseStopTime and visualTridentStack track the
 * release, and isBusy and onKeyframe read that shared state.
 */
package com.valtevel.punchy.client.trident;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.BoneSnapshotBridge;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Controls the trident charge and release animations and associated item
 * overrides. The charge animation plays while the player uses the trident,
 * and a separate release animation plays when the use ends; a keyframe
 * instruction on the release clip can hide the item.
 */
public final class TridentStateMachine {

    private static final String CONTROLLER = "TridentCharge";
    private static final String THROW_CLIP = "trident_throw";
    private static final String RELEASE_CLIP = "trident_throw_release";

    private boolean charging = false;
    private class_1268 weaponHand = class_1268.field_5808;
    /**
     * -1 means no release is pending; tick only checks the stop time when it is above zero.
     */
    private long releaseStopTime = -1L;
    private class_1268 releaseHand = null;
    /**
     * Copy taken in startCharge, shown during the release, and set back to empty by stopRelease.
     */
    private class_1799 visualTridentStack = class_1799.field_8037;

    public void onKeyframe(String controller, String clip, String label) {
        if (!CONTROLLER.equals(controller)) {
            return;
        }
        // Matching ignores case and an optional 6-character "instr:" prefix, so "INSTR: Hide_Item"
        // becomes "hide_item".
        String normalized = label == null ? "" : label.toLowerCase(Locale.ROOT);
        if (normalized.startsWith("instr:")) {
            normalized = normalized.substring(6).trim();
        }
        // A keyframe arriving after stopRelease has cleared releaseHand has no effect.
        if (RELEASE_CLIP.equals(clip) && "hide_item".equals(normalized) && releaseHand != null) {
            HandItemOverrides.setHidden(releaseHand, true);
        }
    }

    public void tick(PunchyClient client, class_310 minecraft) {
        class_746 player = minecraft.field_1724;
        if (player == null) {
            reset(null);
            return;
        }

        if (releaseStopTime > 0 && player.method_73183().method_75260() >= releaseStopTime) {
            stopRelease(player);
        }
        // Ends the release early if the configured item in that hand is no longer a trident.
        if (releaseHand != null && !isTridentInHand(player, releaseHand)) {
            stopRelease(player);
        }
        clearStaleOverride(player, class_1268.field_5808);
        clearStaleOverride(player, class_1268.field_5810);

        boolean using = player.method_6115();
        class_1799 useStack = player.method_6030();
        boolean isTrident = useStack != null && useStack.method_7909() instanceof class_1835;

        if (using && isTrident) {
            class_1268 activeHand = player.method_6058();
            class_1268 visualHand = resolveVisualHand(player, activeHand);
            // A change of visual hand mid-charge stops the old charge, which plays the release on
            // the old hand, then starts a new charge on the new hand.
            if (!charging) {
                startCharge(client, player, visualHand, useStack);
            } else if (visualHand != weaponHand) {
                stopCharge(client, player);
                startCharge(client, player, visualHand, useStack);
            }
        } else if (charging) {
            stopCharge(client, player);
        }
    }

    private class_1268 resolveVisualHand(class_746 player, class_1268 hand) {
        // Keeps the hand when the main arm is field_6183 (null becomes field_5808); otherwise
        // swaps it, so field_5808 becomes field_5810 and null becomes field_5808.
        if (player == null || player.method_6068() == class_1306.field_6183) {
            return hand == null ? class_1268.field_5808 : hand;
        }
        return hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
    }

    private void startCharge(PunchyClient client, class_746 player, class_1268 hand, class_1799 stack) {
        // charging stays false here, so tick tries to start again on the next tick while the use
        // continues.
        if (hand == null || !ProxyItemHelper.requiresProxy(stack)) {
            return;
        }
        // A release still running on this hand is ended first, clearing its overrides before the
        // new charge begins.
        if (releaseHand != null && releaseHand == hand) {
            stopRelease(player);
        }

        charging = true;
        weaponHand = hand;
        visualTridentStack = stack.method_7972();

        if (client != null) {
            client.interruptSelectForAction(player);
        }

        BoneSnapshotBridge.queueSnapshotForNextAnimation(hand);
        AnimatedTool.markNextActionHand(hand);
        BoneAnimationController.trigger(player, hand, CONTROLLER, THROW_CLIP);
        if (client != null) {
            client.stopIdleForHand(player, hand);
        }
    }

    private void stopCharge(PunchyClient client, class_746 player) {
        charging = false;
        BoneAnimationController.stop(player, weaponHand, CONTROLLER, THROW_CLIP);
        playRelease(player, weaponHand);
    }

    private void playRelease(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        releaseHand = hand;
        // With an empty copy no override is set, but the release clip still plays.
        if (!visualTridentStack.method_7960()) {
            HandItemOverrides.setOverride(hand, visualTridentStack);
            HandItemOverrides.setHidden(hand, false);
            ArmAnimationOverrides.setForceRender(hand, true);
        }

        AnimatedTool.markNextActionHand(hand);
        BoneAnimationController.trigger(player, hand, CONTROLLER, RELEASE_CLIP);

        // Uses the clip length from the bone proxy when positive, else 0.25 seconds, converted at
        // 20 ticks per second and rounded with a floor of one tick: 0.25 gives 5 ticks, 0.02
        // rounds to 0 and becomes 1.
        double seconds = 0.25D;
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        if (proxy != null) {
            double duration = proxy.getAnimationDurationSeconds(RELEASE_CLIP);
            if (duration > 0.0D) {
                seconds = duration;
            }
        }
        releaseStopTime = player.method_73183().method_75260() + Math.max(1L, Math.round(seconds * 20.0D));
    }

    private void stopRelease(class_746 player) {
        if (releaseHand != null) {
            BoneAnimationController.stop(player, releaseHand, CONTROLLER, RELEASE_CLIP);
            BoneSnapshotBridge.queueBlendToIdle(releaseHand);
            // Puts the hand back to an empty, unhidden override and clears the arm override.
            HandItemOverrides.setOverrideForced(releaseHand, class_1799.field_8037);
            HandItemOverrides.setHiddenForced(releaseHand, false);
            ArmAnimationOverrides.clear(releaseHand);
        }
        releaseStopTime = -1L;
        releaseHand = null;
        visualTridentStack = class_1799.field_8037;
    }

    private boolean isTridentInHand(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return false;
        }
        class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
        return stack != null && stack.method_7909() instanceof class_1835;
    }

    private void clearStaleOverride(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        class_1799 override = HandItemOverrides.getOverride(hand);
        // Only overrides holding a trident are checked, so overrides of other items are left
        // alone.
        if (override == null || override.method_7960() || !(override.method_7909() instanceof class_1835)) {
            return;
        }
        class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
        if (held == null || !(held.method_7909() instanceof class_1835)) {
            HandItemOverrides.setOverrideForced(hand, class_1799.field_8037);
            HandItemOverrides.setHiddenForced(hand, false);
            ArmAnimationOverrides.clear(hand);
        }
    }

    /**
     * Runs when there is no player; it clears both the charge and the release state and restores
     * the default weaponHand.
     */
    private void reset(class_746 player) {
        charging = false;
        stopRelease(player);
        weaponHand = class_1268.field_5808;
    }

    /** True while the charge or release animation is playing on the given hand. */
    public boolean isBusy(class_1268 hand) {
        if (hand == null) {
            return false;
        }
        // Stored hands are visual hands from resolveVisualHand, so the argument goes through
        // HandHelper.resolve before comparing; the hand counts as busy during a charge or a
        // release.
        class_1268 resolved = HandHelper.resolve(hand);
        if (charging && resolved == weaponHand) {
            return true;
        }
        return releaseHand != null && resolved == releaseHand;
    }
}
