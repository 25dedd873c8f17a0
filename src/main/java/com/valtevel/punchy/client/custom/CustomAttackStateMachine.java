package com.valtevel.punchy.client.custom;

import com.valtevel.punchy.client.render.ToolTuning;
import com.valtevel.punchy.config.PunchyTuningConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

/**
 * Resolves attack-combo clips for custom-animated tools.
 *
 * <p>Owns per-hand combo counters and rollover/avoid-repeat logic. Stateless
 * with respect to actual animation playback.
 */
public final class CustomAttackStateMachine {
    private final Map<class_1268, Integer> comboIndex = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Long> lastComboTick = new EnumMap<>(class_1268.class);

    /**
     * Pick the next combo clip for {@code hand}.
     *
     * @param hand   swing hand
     * @param stack  item in that hand
     * @param entityTarget whether the swing is hitting an entity (true) or
     *                     mining (false). Determines which custom-animation
     *                     type to look up.
     * @param lastResolvedClip last clip used; used to avoid immediate repeats when
     *                         multiple variants exist
     * @param level   world whose game time is used for combo rollover detection
     */
    public String resolve(class_1268 hand, class_1799 stack, boolean entityTarget, String lastResolvedClip, class_1937 level) {
        List<PunchyTuningConfig.CustomAnimationEntry> customAnims = ToolTuning.getCustomAnimation(stack);
        if (customAnims == null) {
            return "";
        }

        String type = entityTarget ? "attack" : "mining";

        for (PunchyTuningConfig.CustomAnimationEntry entry : customAnims) {
            if (entry == null || entry.type == null || !type.equals(entry.type)) {
                continue;
            }

            // Mining swings take only the first variant, falling back to the entry name, and do
            // not touch combo state.
            if (!entityTarget) {
                return (entry.var_1 != null && !entry.var_1.isEmpty())
                    ? entry.var_1
                    : (entry.name != null ? entry.name : "");
            }

            List<String> variants = collectVariants(entry);
            if (variants.isEmpty()) {
                return entry.name != null ? entry.name : "";
            }

            // Without a level, time is 0, so rollover depends only on the stored tick.
            long now = level != null ? level.method_75260() : 0L;
            long lastTick = lastComboTick.getOrDefault(hand, 0L);
            int index = comboIndex.getOrDefault(hand, 0);
            // A gap of more than 40 game ticks since this hand's last combo swing restarts the
            // combo at the first variant.
            if (now - lastTick > 40L) {
                index = 0;
            }

            // Modulo keeps the ever-growing counter in range; e.g. index 4 with 3 variants picks
            // variant 1 (zero-based).
            String clip = variants.get(index % variants.size());
            // Steps one variant forward when the pick equals the last clip, so two variants never
            // play the same clip twice in a row.
            if (lastResolvedClip != null && variants.size() > 1 && lastResolvedClip.equals(clip)) {
                clip = variants.get((index + 1) % variants.size());
            }

            // The stored counter advances from the unadjusted index, even when the avoid-repeat
            // step picked index + 1.
            comboIndex.put(hand, index + 1);
            lastComboTick.put(hand, now);
            return clip;
        }
        return "";
    }

    /**
     * Keeps variant order var_1, var_2, var_3, skipping null or empty slots, so indices shift when
     * a slot is blank.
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
