/*
 * Runs one custom right-click activation at a time. start resolves the clip from the stack's
 * use-type entry, records the hand, clip and a tick countdown, and asks BoneAnimationController to
 * play it. tick is meant to run once per client tick: it counts down, and at zero it either
 * restarts a hold-loop clip while the use key is down or calls stop. onKeyframe can cut the
 * countdown short when the Activation controller reports an end marker for the current clip. stop
 * clears state, tells the controller to stop and, by default, clears tool overrides for that hand.
 */
package com.valtevel.punchy.client.custom;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.BoneSnapshotBridge;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.client.render.ToolTuning;
import com.valtevel.punchy.config.PunchyTuningConfig;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.valtevel.punchy.item.AnimatedTool;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Owns custom-tool right-click / item-use activation lifecycle.
 */
public final class CustomUseStateMachine {
    private static final String TRANSITION_PREFIX = "transition_to_idle_";
    private static final int MIN_TICKS = 8;

    /**
     * active gates tick, onKeyframe and stop; the remaining fields describe only the running
     * activation and return to their defaults in reset.
     */
    private boolean active;
    private class_1268 hand = class_1268.field_5808;
    private String clip = "";
    private int ticksRemaining = 0;
    private boolean holdLoop = false;

    public boolean isActive() {
        return active;
    }

    public String currentClip() {
        return clip;
    }

    public boolean canHandle(class_1799 stack) {
        return !resolveCustomUseClip(stack).isEmpty();
    }

    public void start(class_746 player, class_1268 hand, class_1799 stack, boolean interactingWithBlock) {
        if (player == null || hand == null) {
            return;
        }

        String customClip = resolveCustomUseClip(stack);
        if (customClip.isEmpty()) {
            return;
        }

        // A new start while one is already active first stops the previous clip through the global
        // client instance, so its controller activation and overrides are cleared before the new
        // one begins.
        if (active) {
            stop(class_310.method_1551());
        }

        active = true;
        this.hand = hand;
        this.clip = customClip;
        this.holdLoop = isHoldLoopClip(customClip);
        this.ticksRemaining = resolveDurationTicks(player, hand, customClip);

        // Marks the hand and the use origin for AnimatedTool before triggering the activation,
        // then queues a snapshot for that hand.
        AnimatedTool.markNextActionHand(hand);
        AnimatedTool.markNextActionFromUse(true);
        BoneAnimationController.triggerActivation(player, hand, customClip);
        BoneSnapshotBridge.queueQuickSnapshot(hand);
    }

    public void tick(class_310 client) {
        if (!active) {
            return;
        }

        // Losing the player resets state without calling the controller, since stopActivation is
        // only called with a non-null player.
        class_746 player = client == null ? null : client.field_1724;
        if (player == null) {
            reset();
            return;
        }

        // The countdown is decremented first and checked second, so a start with 1 tick remaining
        // ends on its first tick, and a zero set by onKeyframe ends on the next tick.
        if (ticksRemaining > 0) {
            ticksRemaining--;
        }
        if (ticksRemaining > 0) {
            return;
        }

        // Hold-loop clips restart while the use key stays pressed
        if (holdLoop && client != null && client.field_1690.field_1904.method_1434()) {
            ticksRemaining = resolveDurationTicks(player, hand, clip);
            BoneAnimationController.triggerActivation(player, hand, clip);
            return;
        }

        stop(client);
    }

    public void onKeyframe(String controller, String clipName, String userString) {
        if (!active || !"Activation".equals(controller)) {
            return;
        }

        // Both names drop an animation.<segment>. prefix and a _left or _right suffix, so
        // animation.tool.eat_right matches eat.
        String normalizedClipName = normalizeClipKey(clipName);
        String normalizedClip = normalizeClipKey(this.clip);
        if (!normalizedClipName.equals(normalizedClip)) {
            return;
        }

        // Zeroing the countdown means the next tick either restarts a hold-loop clip or stops the
        // activation.
        if ("instr:end".equals(userString) || "instr:instr:end".equals(userString) || "end".equals(userString)) {
            ticksRemaining = 0;
        }
    }

    public void stop(class_310 client) {
        stop(client, true);
    }

    public void stop(class_310 client, boolean clearOverrides) {
        if (!active) {
            return;
        }

        // Hand and clip are copied before reset so the controller and override calls still target
        // the activation that just ended; because reset runs first, active is already false during
        // those calls.
        class_1268 currentHand = hand;
        String currentClip = clip;
        reset();

        class_746 player = client == null ? null : client.field_1724;
        if (player != null) {
            BoneAnimationController.stopActivation(player, currentHand, currentClip);
        }
        if (clearOverrides) {
            ToolAnimationOverrides.clear(currentHand);
        }
    }

    public void reset() {
        active = false;
        hand = class_1268.field_5808;
        clip = "";
        ticksRemaining = 0;
        holdLoop = false;
    }

    /**
     * Uses the first entry whose trimmed type is one of the listed use types. A matching entry
     * with a null name yields insert, and no match yields empty, which canHandle treats as
     * unsupported.
     */
    public static String resolveCustomUseClip(class_1799 stack) {
        List<PunchyTuningConfig.CustomAnimationEntry> customAnims = ToolTuning.getCustomAnimation(stack);
        if (customAnims == null) {
            return "";
        }

        for (PunchyTuningConfig.CustomAnimationEntry entry : customAnims) {
            if (entry == null || entry.type == null) {
                continue;
            }

            String type = entry.type.trim();
            if ("use".equals(type) || "useItem".equals(type) || "unseItem".equals(type)) {
                return entry.name != null ? entry.name : "insert";
            }
        }
        return "";
    }

    private static boolean isHoldLoopClip(String clip) {
        return "usebrush".equals(clip) || "eat".equals(clip) || "drink".equals(clip);
    }

    /**
     * Uses PunchyClient's duration when an instance exists; otherwise it returns 40 ticks, which
     * is already above MIN_TICKS.
     */
    private static int resolveDurationTicks(class_746 player, class_1268 hand, String clip) {
        PunchyClient inst = PunchyClient.getInstance();
        if (inst != null) {
            return inst.resolveUseAnimationTicks(player, hand, clip);
        }
        return Math.max(MIN_TICKS, 40);
    }

    private static String findTransitionClipFor(String clip) {
        if (clip == null || clip.isEmpty()) {
            return "";
        }

        Set<String> transitions = PunchyClient.getTransitionAnimations();
        String sourceKey = clipKeyWithoutNamespace(clip);
        if (!sourceKey.isEmpty()) {
            String candidate = TRANSITION_PREFIX + sourceKey;
            if (transitions.contains(candidate) || hasTransitionAnimation(candidate)) {
                return candidate;
            }
        }

        String normalized = normalizeClipKey(clip);
        if (!normalized.isEmpty() && !normalized.equals(sourceKey)) {
            String candidate = TRANSITION_PREFIX + normalized;
            if (transitions.contains(candidate) || hasTransitionAnimation(candidate)) {
                return candidate;
            }
        }
        return "";
    }

    private static boolean hasTransitionAnimation(String name) {
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        return proxy != null && proxy.hasAnimation(name);
    }

    private static String clipKeyWithoutNamespace(String clip) {
        return stripAnimationPrefix(clip);
    }

    private static String normalizeClipKey(String clip) {
        if (clip == null || clip.isEmpty()) {
            return "";
        }
        String normalized = stripAnimationPrefix(clip);
        if (normalized.endsWith("_left")) {
            normalized = normalized.substring(0, normalized.length() - "_left".length());
        } else if (normalized.endsWith("_right")) {
            normalized = normalized.substring(0, normalized.length() - "_right".length());
        }
        return normalized;
    }

    /**
     * Removes only the first two segments: animation.tool.swing becomes swing, while
     * animation.tool and animation.tool. are returned unchanged because nothing follows the second
     * dot.
     */
    private static String stripAnimationPrefix(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        if (!name.startsWith("animation.")) {
            return name;
        }
        int nextDot = name.indexOf('.', "animation.".length());
        if (nextDot < 0 || nextDot + 1 >= name.length()) {
            return name;
        }
        return name.substring(nextDot + 1);
    }
}
