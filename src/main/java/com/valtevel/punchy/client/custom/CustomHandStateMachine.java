/*
 * Picks the hand-intro or hand-out clip for a held stack. It scans the stack's custom animation
 * entries for the first one whose normalized type equals the requested type. When nothing matches,
 * or the match has a blank name, it falls back to the last resolved clip.
 */
package com.valtevel.punchy.client.custom;

import com.valtevel.punchy.client.render.ToolTuning;
import com.valtevel.punchy.config.PunchyTuningConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1799;

/**
 * Owns custom-tool hand-intro / hand-out clip selection from tuning entries.
 */
public final class CustomHandStateMachine {
    /**
     * animType is compared verbatim against normalized entry types, so callers must pass lowercase
     * forms such as hand_in or hand_out; a null lastResolvedClip becomes an empty fallback.
     */
    public String resolve(class_1799 stack, String animType, String lastResolvedClip) {
        String fallback = lastResolvedClip == null ? "" : lastResolvedClip;
        List<PunchyTuningConfig.CustomAnimationEntry> customAnims = ToolTuning.getCustomAnimation(stack);
        if (customAnims == null) {
            return fallback;
        }

        for (PunchyTuningConfig.CustomAnimationEntry entry : customAnims) {
            if (entry == null || entry.type == null) {
                continue;
            }
            String type = normalizeCustomAnimType(entry.type);
            if (type.equals(animType)) {
                return entry.name != null && !entry.name.isBlank() ? entry.name : fallback;
            }
        }
        return fallback;
    }

    /**
     * Trims and lowercases with Locale.ROOT so the result does not depend on the default locale;
     * for example " HandOut " becomes handout, which is then mapped to hand_out.
     */
    private static String normalizeCustomAnimType(String type) {
        if (type == null) {
            return "";
        }
        String normalized = type.trim().toLowerCase(Locale.ROOT);
        if ("hand_ou".equals(normalized)) {
            return "hand_out";
        }
        if ("handin".equals(normalized)) {
            return "hand_in";
        }
        if ("handout".equals(normalized)) {
            return "hand_out";
        }
        return normalized;
    }
}
