/*
 * Holds a per-thread flag: push sets it, pop clears it and isActive reads it. Calls do not nest,
 * because a single pop clears it.
 */
package com.valtevel.punchy.client.render;

public final class BoatInHandContext {
    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private BoatInHandContext() {
    }

    public static void push() {
        ACTIVE.set(Boolean.TRUE);
    }

    public static void pop() {
        ACTIVE.set(Boolean.FALSE);
    }

    public static boolean isActive() {
        return ACTIVE.get();
    }
}
