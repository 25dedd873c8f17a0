/*
 * Drives a two-handed crossbow loading animation on the client by polling player and input state
 * once per tick. tick decides whether a charge should start, restart on another hand, or stop;
 * startCharge plays the weapon clip in one hand and initializeArrowHand plays the arrow clip in
 * the opposite hand, hiding that hand's item. stopCharge hands the arrow hand to a timed release
 * clip, which tick later ends through finishArrowRelease once the world time passes
 * arrowReleaseStopTime. Keyframe labels from the same controller toggle item visibility mid-clip,
 * and isBusy reports which hands the animation currently owns.
 */
package com.valtevel.punchy.client.crossbow;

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
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

public final class CrossbowStateMachine {
    private static final String CONTROLLER = "CrossbowLoad";
    private static final String WEAPON_CLIP = "crossbow_load_crossbow_hand";
    private static final String ARROW_CLIP = "crossbow_load_arrow_hand";
    private static final String ARROW_RELEASE_CLIP = "crossbow_load_arrow_hand_release";

    private boolean charging = false;
    private class_1268 weaponHand = class_1268.field_5808;
    private class_1268 arrowHand = null;
    private class_1268 activeHandHint = null;
    /**
     * Counts consecutive ticks without any use signal while charging; reset to 0 whenever use
     * resumes or a charge starts or stops.
     */
    private int releaseGraceTicks = 0;
    /**
     * Recomputed every tick from whether the held crossbow is already charged; keeps the charge
     * alive and stops a new one from starting on a charged crossbow.
     */
    private boolean chargedLock = false;
    /**
     * World time at which the release clip ends; -1 means no release is pending.
     */
    private long arrowReleaseStopTime = -1L;
    private class_1268 arrowReleaseHand = null;

    public void onKeyframe(String controller, String clip, String label) {
        if (!CONTROLLER.equals(controller)) {
            return;
        }
        // A null label is treated as empty and the optional "instr:" prefix is stripped, so
        // "INSTR: Hide_Item" and "hide_item" match the same case.
        String normalized = label == null ? "" : label.toLowerCase(Locale.ROOT);
        if (normalized.startsWith("instr:")) {
            normalized = normalized.substring("instr:".length()).trim();
        }
        if (ARROW_CLIP.equals(clip)) {
            if ("hide_item".equals(normalized) && arrowHand != null) {
                HandItemOverrides.setHidden(arrowHand, true);
            }
        } else if (ARROW_RELEASE_CLIP.equals(clip)) {
            if ("show_item".equals(normalized) && arrowReleaseHand != null) {
                HandItemOverrides.setHidden(arrowReleaseHand, false);
            }
        }
    }

    public void tick(PunchyClient client, class_310 mc) {
        class_746 player = mc.field_1724;
        if (player == null) {
            // Without a player every charge flag is cleared and any pending release is finished
            // with a null player.
            reset(null);
            return;
        }

        // The use key binding, the mouse handler and a raw GLFW query are all checked, and any one
        // of them counts as use input; a window handle of 0 skips the raw query.
        boolean keyUseDown = mc.field_1690 != null && mc.field_1690.field_1904.method_1434();
        boolean rightPressed = mc.field_1729 != null && mc.field_1729.method_1609();
        boolean rawRightPressed = false;
        if (mc.method_22683() != null) {
            long handle = mc.method_22683().method_4490();
            if (handle != 0L) {
                rawRightPressed = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
            }
        }
        boolean useInputDown = keyUseDown || rightPressed || rawRightPressed;

        // The release is checked before the new tick's state, so a release that ends this tick
        // frees its hand before a new charge can claim it.
        if (arrowReleaseStopTime > 0L && player.method_73183().method_75260() >= arrowReleaseStopTime) {
            finishArrowRelease(player);
        }

        if (charging || arrowReleaseHand != null) {
            // The hand opposite the weapon is un-hidden every tick while charging or releasing,
            // undoing hides other code may apply to it.
            class_1268 supportHand = weaponHand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
            ArmAnimationOverrides.setHidden(supportHand, false);
            HandItemOverrides.setHiddenForced(supportHand, false);
        }

        boolean using = player.method_6115();
        class_1799 useStack = player.method_6030();
        boolean isCrossbow = useStack != null && useStack.method_7909() instanceof class_1764;

        class_1268 forcedHand = null;
        boolean forcedUse = false;
        // When the player is not using an item but use input is held, a crossbow that is charged
        // or has a result from method_18808 is treated as in use. The field_5810 crossbow is only
        // chosen if the field_5808 item is empty.
        if (!using && useInputDown) {
            class_1799 main = HandHelper.getConfiguredHandItem(player, class_1268.field_5808);
            if (main.method_7909() instanceof class_1764
                    && (class_1764.method_7781(main) || !player.method_18808(main).method_7960())) {
                using = true;
                useStack = main;
                isCrossbow = true;
                forcedHand = class_1268.field_5808;
                forcedUse = true;
            } else {
                class_1799 off = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
                if (off.method_7909() instanceof class_1764
                        && (class_1764.method_7781(off) || !player.method_18808(off).method_7960())
                        && main.method_7960()) {
                    using = true;
                    useStack = off;
                    isCrossbow = true;
                    forcedHand = class_1268.field_5810;
                    forcedUse = true;
                }
            }
        }

        class_1799 mainHand = HandHelper.getConfiguredHandItem(player, class_1268.field_5808);
        class_1799 offHand = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
        class_1799 crossbowStack = class_1799.field_8037;
        if (mainHand != null && mainHand.method_7909() instanceof class_1764) {
            crossbowStack = mainHand;
        } else if (offHand != null && offHand.method_7909() instanceof class_1764) {
            crossbowStack = offHand;
        }
        boolean charged = !crossbowStack.method_7960() && class_1764.method_7781(crossbowStack);
        chargedLock = charged;

        // Nothing to do when idle, with no input and no charged crossbow.
        if (!charging && !useInputDown && !chargedLock) {
            return;
        }

        if (charging) {
            boolean stillUsing = player.method_6115();
            if (stillUsing) {
                class_1799 currentUse = player.method_6030();
                stillUsing = currentUse != null && currentUse.method_7909() instanceof class_1764;
            }
            boolean useActive = useInputDown || stillUsing || chargedLock;
            if (!useActive) {
                releaseGraceTicks++;
                // The counter is at least 1 after the increment, so the charge stops on the first
                // tick with no input, no crossbow use and no charged crossbow.
                if (releaseGraceTicks >= 0) {
                    stopCharge(client, player);
                    return;
                }
            } else {
                releaseGraceTicks = 0;
            }
            using = true;
            isCrossbow = true;
        }

        if (!using || !isCrossbow) {
            if (charging) {
                stopCharge(client, player);
            }
            return;
        }

        class_1268 activeHand = player.method_6058();
        if (activeHand == null) {
            // With no active hand reported, the forced hand is used, else field_5808; a forced use
            // also overrides any reported hand.
            activeHand = forcedHand != null ? forcedHand : class_1268.field_5808;
        } else if (forcedUse && forcedHand != null) {
            activeHand = forcedHand;
        }
        class_1268 visualHand = resolveVisualHand(player, activeHand);
        // Mid-charge with no reported active hand, the last started hand is reused so the
        // animation does not jump to the default hand.
        if (charging && player.method_6058() == null && !forcedUse && activeHandHint != null) {
            visualHand = activeHandHint;
        }
        if (!charging) {
            // A crossbow that is already charged does not start a new load animation.
            if (chargedLock) {
                return;
            }
            startCharge(client, player, visualHand, useStack);
        } else if (visualHand != weaponHand) {
            stopCharge(client, player);
            startCharge(client, player, visualHand, useStack);
        } else if (arrowHand == null) {
            initializeArrowHand(client, player, visualHand);
        }
    }

    /**
     * When method_6068 differs from class_1306.field_6183 the two hands are swapped, so the
     * animation plays on the hand that appears on screen; a null hand becomes field_5808.
     */
    private class_1268 resolveVisualHand(class_746 player, class_1268 hand) {
        if (player != null && player.method_6068() != class_1306.field_6183) {
            return hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
        }
        return hand == null ? class_1268.field_5808 : hand;
    }

    private void startCharge(PunchyClient client, class_746 player, class_1268 visualHand, class_1799 stack) {
        // Only stacks that ProxyItemHelper.requiresProxy accepts get the animation.
        if (visualHand == null || stack == null || !ProxyItemHelper.requiresProxy(stack)) {
            return;
        }
        if (client != null) {
            client.forceShowOffhandForWater();
        }
        charging = true;
        releaseGraceTicks = 0;
        weaponHand = visualHand;
        activeHandHint = visualHand;
        // The snapshot and action hand are queued before trigger so the triggered clip blends from
        // the current pose on the intended hand.
        BoneSnapshotBridge.queueSnapshotForNextAnimation(weaponHand);
        AnimatedTool.markNextActionHand(weaponHand);
        BoneAnimationController.trigger(player, weaponHand, CONTROLLER, WEAPON_CLIP);
        if (client != null) {
            client.stopIdleForHand(player, weaponHand);
        }
        initializeArrowHand(client, player, visualHand);
    }

    private void stopCharge(PunchyClient client, class_746 player) {
        charging = false;
        releaseGraceTicks = 0;
        chargedLock = false;
        // chargedLock is cleared here but tick recomputes it on the next call.
        BoneAnimationController.stop(player, weaponHand, CONTROLLER, WEAPON_CLIP);
        BoneSnapshotBridge.queueBlendToIdle(weaponHand);
        beginArrowRelease(player);
    }

    private void initializeArrowHand(PunchyClient client, class_746 player, class_1268 weaponHand) {
        // The arrow hand is always the one opposite the weapon hand.
        class_1268 candidate = weaponHand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
        if (client != null) {
            client.stopIdleForHand(player, weaponHand);
        }
        // Returns before claiming the hand when client or player is null, leaving arrowHand null
        // so tick retries later.
        if (candidate == null || client == null || player == null) {
            return;
        }
        arrowHand = candidate;
        ArmAnimationOverrides.setForceRender(candidate, true);
        HandItemOverrides.setHiddenForced(candidate, true);
        PunchyClient.setBowAnimationHold(candidate, true);
        BoneSnapshotBridge.queueSnapshotForNextAnimation(candidate);
        AnimatedTool.markNextActionHand(candidate);
        BoneAnimationController.trigger(player, candidate, CONTROLLER, ARROW_CLIP);
        client.stopIdleForHand(player, candidate);
    }

    private void beginArrowRelease(class_746 player) {
        // A release already under way is not restarted, and nothing happens if no arrow hand was
        // set.
        if (arrowReleaseStopTime > 0L || arrowReleaseHand != null) {
            return;
        }
        if (arrowHand == null) {
            return;
        }
        BoneAnimationController.stop(player, arrowHand, CONTROLLER, ARROW_CLIP);
        BoneAnimationController.trigger(player, arrowHand, CONTROLLER, ARROW_RELEASE_CLIP);
        arrowReleaseHand = arrowHand;
        arrowHand = null;
        // Defaults to 0.25 seconds when the proxy or a positive clip duration is missing. Seconds
        // convert to ticks at 20 per second with a floor of 1: 0.25 gives 5 ticks, 0.02 rounds to
        // 0 and becomes 1.
        double seconds = 0.25;
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        if (proxy != null) {
            double duration = proxy.getAnimationDurationSeconds(ARROW_RELEASE_CLIP);
            if (duration > 0.0) {
                seconds = duration;
            }
        }
        arrowReleaseStopTime = player.method_73183().method_75260() + Math.max(1L, Math.round(seconds * 20.0));
    }

    private void finishArrowRelease(class_746 player) {
        if (arrowReleaseHand == null) {
            arrowReleaseStopTime = -1L;
            return;
        }
        // Undoes every override initializeArrowHand placed on the hand and clears its swap
        // backups.
        BoneAnimationController.stop(player, arrowReleaseHand, CONTROLLER, ARROW_RELEASE_CLIP);
        BoneSnapshotBridge.queueBlendToIdle(arrowReleaseHand);
        ArmAnimationOverrides.clear(arrowReleaseHand);
        HandItemOverrides.setHiddenForced(arrowReleaseHand, false);
        PunchyClient.setBowAnimationHold(arrowReleaseHand, false);
        PunchyClient.clearSwapBackups(arrowReleaseHand);
        arrowReleaseStopTime = -1L;
        arrowReleaseHand = null;
    }

    private void reset(class_746 player) {
        charging = false;
        releaseGraceTicks = 0;
        chargedLock = false;
        finishArrowRelease(player);
        weaponHand = class_1268.field_5808;
        activeHandHint = null;
    }

    public boolean isBusy(class_1268 hand) {
        if (hand == null) {
            return false;
        }
        // The hand is passed through HandHelper.resolve before comparing, so callers may pass
        // either form. The weapon and arrow hands count only while charging; the release hand
        // counts until its clip ends.
        class_1268 resolved = HandHelper.resolve(hand);
        if (charging && resolved == weaponHand) {
            return true;
        }
        if (charging && arrowHand != null && resolved == arrowHand) {
            return true;
        }
        if (arrowReleaseHand != null && resolved == arrowReleaseHand) {
            return true;
        }
        return false;
    }
}
