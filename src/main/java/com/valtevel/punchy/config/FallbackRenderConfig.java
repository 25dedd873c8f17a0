/*
 * Holds process-wide render-bypass rules and view offsets, copied out of a PunchyConfig by reload
 * and then read through shouldBypass and the static accessors. All state is static and is replaced
 * in full on each reload. Until reload has run, every set is empty and every offset is zero, so no
 * stack is bypassed.
 */
package com.valtevel.punchy.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class FallbackRenderConfig {
    /**
     * Mod entries are lowercased when stored, and shouldBypass lowercases its side too, so
     * matching ignores case.
     */
    private static final Set<String> modBypass = new HashSet<>();
    private static final Set<class_2960> itemBypass = new HashSet<>();
    /**
     * Holds patterns built from entries that contain * or ?. Each one must match the whole string
     * form of the item's class_2960, not just a part of it.
     */
    private static final List<Pattern> wildcardItems = new ArrayList<>();

    private static double offsetX;
    private static double offsetY;
    private static double offsetZ;
    private static boolean compatMode;

    private FallbackRenderConfig() {
    }

    public static void reload(PunchyConfig config) {
        // Clearing first makes reload a full replacement, so an entry removed from the config
        // stops applying.
        modBypass.clear();
        itemBypass.clear();
        wildcardItems.clear();

        offsetX = config.getFallbackViewOffsetX();
        offsetY = config.getFallbackViewOffsetY();
        offsetZ = config.getFallbackViewOffsetZ();
        compatMode = config.isFallbackCompatMode();

        for (String modId : config.getRenderBypassMods()) {
            if (modId.isEmpty()) continue;
            modBypass.add(modId.toLowerCase(Locale.ROOT));
        }

        for (String entry : config.getRenderBypassItems()) {
            if (entry.isEmpty()) continue;
            // The dots are escaped before * becomes .*, so the dot that step adds is not escaped
            // again. For example, "mymod:*_sword" becomes "mymod:.*_sword", which matches
            // "mymod:iron_sword".
            if (entry.contains("*") || entry.contains("?")) {
                String pattern = entry
                        .replace(".", "\\.")
                        .replace("*", ".*")
                        .replace("?", ".");
                // An entry that fails to compile is dropped silently, and the other entries still
                // load.
                try {
                    wildcardItems.add(Pattern.compile(pattern));
                } catch (Exception ignored) {
                }
            } else {
                // Entries without wildcards become exact class_2960 values. An entry for which
                // method_12829 returns null is skipped.
                class_2960 id = class_2960.method_12829(entry);
                if (id != null) {
                    itemBypass.add(id);
                }
            }
        }
    }

    public static boolean shouldBypass(class_1799 stack) {
        // A null stack never bypasses, and neither does a stack for which method_7960 is true.
        if (stack == null || stack.method_7960()) {
            return false;
        }
        class_1792 item = stack.method_7909();
        class_2960 id = class_7923.field_41178.method_10221(item);
        if (id == null) {
            return false;
        }
        // The set lookups run before the linear scan of the patterns, and the first hit returns
        // true.
        if (modBypass.contains(id.method_12836().toLowerCase(Locale.ROOT))) {
            return true;
        }
        if (itemBypass.contains(id)) {
            return true;
        }
        String full = id.toString();
        for (Pattern pattern : wildcardItems) {
            if (pattern.matcher(full).matches()) {
                return true;
            }
        }
        return false;
    }

    public static double offsetX() {
        return offsetX;
    }

    public static double offsetY() {
        return offsetY;
    }

    public static double offsetZ() {
        return offsetZ;
    }

    public static boolean compatModeEnabled() {
        return compatMode;
    }

    /**
     * Returns a copy, so later reloads don't change it. Its order follows HashSet iteration, not
     * the order in the config.
     */
    public static List<String> snapshotBypassMods() {
        return Collections.unmodifiableList(new ArrayList<>(modBypass));
    }
}
