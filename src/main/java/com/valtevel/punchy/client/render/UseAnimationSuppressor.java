package com.valtevel.punchy.client.render;

/**
 * Per-thread nesting counter; suppression is active while the depth is positive.
 * A depth counter (rather than a plain boolean) keeps nested push/pop pairs correct.
 */
public final class UseAnimationSuppressor {

    private static final ThreadLocal<Integer> DEPTH =
            ThreadLocal.withInitial(() -> 0);

    private UseAnimationSuppressor() {}

    public static void push() {
        DEPTH.set(DEPTH.get() + 1);
    }

    public static void pop() {
        int current = DEPTH.get();
        // An unmatched pop clamps the depth at zero, so it cannot go negative and mask a later
        // push.
        if (current <= 0) {
            DEPTH.set(0);
        } else {
            DEPTH.set(current - 1);
        }
    }

    public static boolean isSuppressed() {
        return DEPTH.get() > 0;
    }
}
