/*
 * Chooses a mining clip for a stack from the first custom animation entry whose type is exactly
 * mining. It picks at random among that entry's non-empty var_1 to var_3 variants, and otherwise
 * uses the entry name. No state is kept between calls, so repeat avoidance depends on the caller
 * passing the previous clip in.
 */
package com.valtevel.punchy.client.custom;

import com.valtevel.punchy.client.render.ToolTuning;
import com.valtevel.punchy.config.PunchyTuningConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1799;

/**
 * Returns the mining clip for tools with custom animations.
 */
public final class CustomMiningStateMachine {
    public String resolve(class_1799 stack) {
        return resolveNext(stack, "");
    }

    /**
     * Returns empty when the stack has no custom animations or no mining entry; only the first
     * mining entry is consulted, because every path inside the loop returns.
     */
    public String resolveNext(class_1799 stack, String avoidRepeat) {
        List<PunchyTuningConfig.CustomAnimationEntry> customAnims = ToolTuning.getCustomAnimation(stack);
        if (customAnims == null) {
            return "";
        }

        for (PunchyTuningConfig.CustomAnimationEntry entry : customAnims) {
            if (entry == null || entry.type == null || !"mining".equals(entry.type)) {
                continue;
            }

            List<String> variants = collectVariants(entry);
            if (!variants.isEmpty()) {
                // A random pick equal to avoidRepeat is replaced by the next variant in list
                // order, wrapping around; with variants [a, b, c] and avoidRepeat c, a pick of c
                // moves to index 0, giving a.
                String pick = variants.get(ThreadLocalRandom.current().nextInt(variants.size()));
                if (avoidRepeat != null && !avoidRepeat.isEmpty() && variants.size() > 1 && avoidRepeat.equals(pick)) {
                    pick = variants.get((variants.indexOf(pick) + 1) % variants.size());
                }
                return pick;
            }

            return entry.name != null ? entry.name : "";
        }
        return "";
    }

    /**
     * Keeps the var_1, var_2, var_3 order and skips null or empty values, so the indices used in
     * resolveNext refer to this compacted list.
     */
    private static List<String> collectVariants(PunchyTuningConfig.CustomAnimationEntry entry) {
        List<String> valid = new ArrayList<>();
        if (entry.var_1 != null && !entry.var_1.isEmpty()) {
            valid.add(entry.var_1);
        }
        if (entry.var_2 != null && !entry.var_2.isEmpty()) {
            valid.add(entry.var_2);
        }
        if (entry.var_3 != null && !entry.var_3.isEmpty()) {
            valid.add(entry.var_3);
        }
        return valid;
    }
}
