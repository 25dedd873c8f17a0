/*
 * Decides whether a single stack, or the item in a player's logical hand, needs the bone proxy.
 * Each answer comes from the bypass config, the registered proxy item and GeckoLib's GeoItem
 * interface, and checks are made in that order so earlier checks override later ones.
 */
package com.valtevel.punchy.util;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.config.FallbackRenderConfig;
import com.valtevel.punchy.item.AnimatedBoneProxy;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1773;
import net.minecraft.class_1799;
import net.minecraft.class_1806;

import software.bernie.geckolib.animatable.GeoItem;

/**
 * Decides whether a held item needs the {@link AnimatedBoneProxy},
 * and exposes a few item-type checks.
 */
public final class ProxyItemHelper {

    private ProxyItemHelper() {}

    /**
     * Returns true if the item should be replaced with the bone proxy.
     * Empty stacks and the proxy itself always qualify; GeckoLib items and
     * bypassed items do not.
     */
    public static boolean requiresProxy(class_1799 stack) {
        // A null stack gives false, but an empty stack gives true before the bypass config is
        // consulted.
        if (stack == null) {
            return false;
        }
        if (stack.method_7960()) {
            return true;
        }
        if (FallbackRenderConfig.shouldBypass(stack)) {
            return false;
        }

        AnimatedBoneProxy boneProxy = Punchy.boneProxy();
        // This check comes before the GeoItem test, so the proxy item qualifies whatever
        // interfaces it has.
        if (boneProxy != null && stack.method_7909() == boneProxy) {
            return true;
        }

        boolean result = !(stack.method_7909() instanceof GeoItem);
        Punchy.LOGGER.info("[ProxyItemHelper] requiresProxy for {} (item={}) -> {}", stack.method_7909().toString(),
                stack.method_7909().getClass().getName(), result);
        return result;
    }

    /**
     * A null player gives false, and a null hand counts as field_5808. The stack is read through
     * HandHelper's logical-to-physical mapping. Only a bypassed item or a GeoItem other than the
     * proxy returns false, so an empty hand gives true because isGeo rejects empty stacks.
     */
    public static boolean requiresProxy(class_1657 player, class_1268 hand) {
        if (player == null) {
            return false;
        }

        class_1268 resolvedHand = hand == null ? class_1268.field_5808 : hand;
        class_1799 held = HandHelper.getConfiguredHandItem(player, resolvedHand);
        if (FallbackRenderConfig.shouldBypass(held)) {
            return false;
        }

        AnimatedBoneProxy boneProxy = Punchy.boneProxy();
        if (isGeo(held) && (boneProxy == null || held.method_7909() != boneProxy)) {
            return false;
        }

        return true;
    }

    public static boolean isGeo(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_7909() instanceof GeoItem;
    }

    public static boolean isMap(class_1799 stack) {
        // Null and empty stacks give false. Any other stack gives true only if its item is an
        // instance of either of the two item classes.
        return stack != null && !stack.method_7960()
                && (stack.method_7909() instanceof class_1806 || stack.method_7909() instanceof class_1773);
    }
}
