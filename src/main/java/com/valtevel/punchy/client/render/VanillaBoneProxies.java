/*
 * Hands out two long-lived item stacks, one per hand, built once from Punchy.boneProxy(). proxy
 * records the hand in VanillaProxyContext before returning a stack, while peek returns the same
 * stack without recording.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.item.AnimatedBoneProxy;

import net.minecraft.class_1268;
import net.minecraft.class_1799;

/**
 * Shared per-hand proxy stacks built from the bone proxy item (empty stack if it is unavailable).
 */
public final class VanillaBoneProxies {

    /**
     * Built during class initialization; if boneProxy() is null at that point,
     * class_1799.field_8037 stays in place for the rest of the run.
     */
    private static final class_1799 RIGHT = createProxyStack();
    private static final class_1799 LEFT = createProxyStack();

    private VanillaBoneProxies() {
    }

    private static class_1799 createProxyStack() {
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        return proxy == null ? class_1799.field_8037 : new class_1799(proxy);
    }

    public static class_1799 proxy(class_1268 hand) {
        VanillaProxyContext.setActiveHand(hand);
        return hand == class_1268.field_5810 ? LEFT : RIGHT;
    }

    public static class_1799 peek(class_1268 hand) {
        return hand == class_1268.field_5810 ? LEFT : RIGHT;
    }
}
