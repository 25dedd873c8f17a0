/*
 * Starts and stops triggered item animations for a player's hand through the bone proxy from
 * Punchy.boneProxy(). trigger and stop share one path: trim the clip name, classify the item held
 * in that hand, append the variant suffix only when the proxy reports such a clip, turn the result
 * into a per-hand trigger name, and address it by an instance id computed from player and hand.
 * After the proxy call, PunchyClient is told the same controller, name and id.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.render.anim.BoneAnimationIds;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;

/** Utility helper to trigger GeckoLib item animations via the bone proxy. */
public final class BoneAnimationController {
    private static final String ACTIVATION = "Activation";

    private BoneAnimationController() {
    }

    private static AnimatedBoneProxy boneProxy() {
        return Punchy.boneProxy();
    }

    private static boolean isBlankAnimation(String animation) {
        return animation == null || animation.trim().isEmpty();
    }

    private static long instanceId(class_1657 player, class_1268 hand) {
        return BoneAnimationIds.compute(player, hand);
    }

    /**
     * Rejects null or whitespace-only names with a warning; stopActivation has no such check and
     * relies on stop returning silently instead.
     */
    public static void triggerActivation(class_1657 player, class_1268 hand, String animation) {
        if (isBlankAnimation(animation)) {
            Punchy.LOGGER.warn("[BoneAnimationController] triggerActivation ignored empty animation for hand {}", hand);
            return;
        }
        trigger(player, hand, ACTIVATION, animation);
    }

    public static void stopActivation(class_1657 player, class_1268 hand, String animation) {
        stop(player, hand, ACTIVATION, animation);
    }

    public static void trigger(class_1657 player, class_1268 hand, String controller, String animation) {
        AnimatedBoneProxy proxy = boneProxy();
        // With no proxy or no player there is nothing to animate, so the call is dropped without
        // logging.
        if (proxy == null || player == null) {
            return;
        }
        String normalizedAnimation = animation == null ? "" : animation.trim();
        if (normalizedAnimation.isEmpty()) {
            Punchy.LOGGER.warn("[BoneAnimationController] trigger ignored empty animation for controller {} hand {}", controller, hand);
            return;
        }
        AnimationVariant variant = resolveVariant(player, hand);
        // Works on the trimmed name: with the BOW variant "draw" becomes "draw_bow" only if the
        // proxy reports that clip, otherwise plain "draw" is used.
        String triggerKeyBase = selectTriggerBase(proxy, normalizedAnimation, variant, hand);
        if (triggerKeyBase == null || triggerKeyBase.isEmpty()) {
            return;
        }
        long id = instanceId(player, hand);
        String resolved = resolvedAnimation(triggerKeyBase, hand);
        proxy.triggerAnim(player, id, controller, resolved);
        PunchyClient.onAnimationTriggered(player, hand, controller, resolved, id);
    }

    public static void stop(class_1657 player, class_1268 hand, String controller, String animation) {
        AnimatedBoneProxy proxy = boneProxy();
        if (proxy == null || player == null) {
            return;
        }
        String normalizedAnimation = animation == null ? "" : animation.trim();
        if (normalizedAnimation.isEmpty()) {
            return;
        }
        AnimationVariant variant = resolveVariant(player, hand);
        String triggerKeyBase = selectTriggerBase(proxy, normalizedAnimation, variant, hand);
        if (triggerKeyBase == null || triggerKeyBase.isEmpty()) {
            return;
        }
        // Same inputs give the same id and name as in trigger, so a stop issued while the same
        // item is held reaches the clip trigger started; if the held item changed in between, the
        // variant and therefore the name can differ.
        long id = instanceId(player, hand);
        String resolved = resolvedAnimation(triggerKeyBase, hand);
        proxy.stopTriggeredAnim(player, id, controller, resolved);
        PunchyClient.onAnimationStopped(player, hand, controller, resolved, id);
    }

    private static String resolvedAnimation(String animation, class_1268 hand) {
        return AnimatedTool.triggerName(animation, hand);
    }

    private enum AnimationVariant {
        DEFAULT("default"),
        BLOCK("block"),
        FOOD("food"),
        BOW("bow"),
        CROSSBOW("crossbow");

        private final String suffix;

        AnimationVariant(String suffix) {
            this.suffix = suffix;
        }

        public String suffix() {
            return suffix;
        }
    }

    /**
     * A null hand reads class_1268.field_5808. Class checks run in fixed order (class_1747 gives
     * BLOCK, class_1764 CROSSBOW, class_1753 BOW); only items matching none reach the method_7976
     * check for FOOD, and null or empty stacks give DEFAULT.
     */
    private static AnimationVariant resolveVariant(class_1657 player, class_1268 hand) {
        if (player == null) {
            return AnimationVariant.DEFAULT;
        }
        class_1799 stack = HandHelper.getConfiguredHandItem(player, hand == null ? class_1268.field_5808 : hand);
        if (stack == null || stack.method_7960()) {
            return AnimationVariant.DEFAULT;
        }

        class_1792 item = stack.method_7909();
        if (item instanceof class_1747) {
            return AnimationVariant.BLOCK;
        }
        if (item instanceof class_1764) {
            return AnimationVariant.CROSSBOW;
        }
        if (item instanceof class_1753) {
            return AnimationVariant.BOW;
        }

        class_1839 useAnim = stack.method_7976();
        if (useAnim == class_1839.field_8950 || useAnim == class_1839.field_8946) {
            return AnimationVariant.FOOD;
        }

        return AnimationVariant.DEFAULT;
    }

    /**
     * Other variants append an underscore and the suffix, e.g. "swing" with FOOD becomes
     * "swing_food".
     */
    private static String applyVariant(String animation, AnimationVariant variant) {
        if (variant == AnimationVariant.DEFAULT) {
            return animation;
        }
        return animation + "_" + variant.suffix();
    }

    /**
     * An empty result makes both callers return; for DEFAULT the proxy's hasVariantClip lookup is
     * never made.
     */
    private static String selectTriggerBase(AnimatedBoneProxy proxy, String animation, AnimationVariant variant, class_1268 hand) {
        if (animation == null || animation.isEmpty()) {
            return "";
        }
        if (variant == AnimationVariant.DEFAULT) {
            return animation;
        }
        if (proxy != null && proxy.hasVariantClip(animation, variant.suffix(), hand)) {
            return applyVariant(animation, variant);
        }
        return animation;
    }
}
