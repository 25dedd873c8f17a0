package com.valtevel.punchy.client.render;

/**
 * Contador por thread que indica quando o sneak pose do player deve ser suprimido
 * na renderização.
 */
public final class RenderSneakSuppressor {

    // Contagem de push ainda não pareados por pop.
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private RenderSneakSuppressor() {
    }

    public static void push() {
        int d = DEPTH.get();
        DEPTH.set(d + 1);
    }

    public static void pop() {
        int d = DEPTH.get();
        // Clamped at zero, so an extra pop cannot leave a negative count that would eat a later
        // push.
        DEPTH.set(Math.max(0, d - 1));
    }

    /**
     * {@code true} enquanto qualquer push não foi pareado por pop.
     */
    public static boolean active() {
        // The count is per thread, so a push on one thread is never seen by another.
        return DEPTH.get() > 0;
    }

    /**
     * Zera a contagem.
     */
    public static void clear() {
        DEPTH.set(0);
    }
}
