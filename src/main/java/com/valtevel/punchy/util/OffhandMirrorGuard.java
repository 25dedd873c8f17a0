/*
 * Offers static entry points for offhand locking and mirror rendering whose results never change:
 * no player is ever reported locked or mirrored, no internal mutation is ever in progress, and
 * config setup returns 0 whatever directory is passed. No state is kept, so call order has no
 * effect.
 */
package com.valtevel.punchy.util;

import java.nio.file.Path;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class OffhandMirrorGuard {

    private OffhandMirrorGuard() {}

    // Inert stubs: every method is a no-op or returns a fixed default.
    public static int initConfig(Path configDir) {
        return 0;
    }

    public static void registerTickHandler() {
        // no-op
    }

    public static void addLocked(class_2960 id) {
        // no-op
    }

    public static boolean isOffhandLocked(class_1657 player) {
        return false;
    }

    public static boolean shouldRenderMirror(class_1657 player) {
        return false;
    }

    public static void handlePlayerTick(class_3222 player) {
        // no-op
    }

    public static boolean isPerformingInternalMutation() {
        return false;
    }

    public static void notifyLocked(class_1657 player) {
        // no-op
    }
}
