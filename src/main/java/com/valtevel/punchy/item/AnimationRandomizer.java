package com.valtevel.punchy.item;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1799;

/**
 * Utility class for randomizing animation clips with 80% probability for first variant.
 */
public final class AnimationRandomizer {
    private AnimationRandomizer() {}

    // Animation variants for mining actions
    private static final String[] MINING_VARIANTS = {
        "mining",           // Base mining animation
        "sway_digging",
        "sway_sideways",
        "sway_forward"
    };

    // Animation variants for attack actions
    private static final String[] ATTACK_VARIANTS = {
        "attack",           // Base attack
        "attack_2",         // Alternative attack
        "attack_3"          // Third attack variant
    };

    // Animation variants for sway forward
    private static final String[] SWAY_FORWARD_VARIANTS = {
        "sway_forward",
        "sway_forward_2",
        "sway_forward_3"
    };

    // Animation variants for sway sideways
    private static final String[] SWAY_SIDEWAYS_VARIANTS = {
        "sway_sideways",
        "sway_sideways_2",
        "sway_sideways_3"
    };

    /**
     * Get a random mining animation clip.
     * 80% probability for the first variant.
     */
    public static String nextMiningClip(class_1799 stack, String currentClip) {
        // A null clip starts with the base mining clip.
        if (currentClip == null) {
            return "mining";
        }

        // Find the base clip name (e.g., "sway_forward" from "sway_forward_2")
        String base = getBaseClipName(currentClip);
        String[] variants = getVariantsForBase(base);

        // Clips without a variant group, like "mining" or "sway_digging", repeat unchanged.
        if (variants.length <= 1) {
            return currentClip;
        }

        // 80% chance for first variant
        if (ThreadLocalRandom.current().nextFloat() < 0.8f) {
            return variants[0];
        }

        // Otherwise pick any variant uniformly
        return variants[ThreadLocalRandom.current().nextInt(variants.length)];
    }

    /**
     * Extract base clip name from variant (e.g., "sway_forward_2" -> "sway_forward").
     */
    private static String getBaseClipName(String clip) {
        if (clip.startsWith("sway_forward")) return "sway_forward";
        if (clip.startsWith("sway_sideways")) return "sway_sideways";
        if (clip.startsWith("attack")) return "attack";
        return clip;
    }

    /**
     * Get variants array for a base clip name.
     */
    private static String[] getVariantsForBase(String base) {
        return switch (base) {
            case "sway_forward" -> SWAY_FORWARD_VARIANTS;
            case "sway_sideways" -> SWAY_SIDEWAYS_VARIANTS;
            case "attack" -> ATTACK_VARIANTS;
            // A one-element array makes the caller keep the current clip.
            default -> new String[]{base};
        };
    }
}
