/*
 * Decides whether an axe can change a block state and what the state becomes. getStrippedState
 * matches the state against a fixed list of blocks and builds the mapped block's default state,
 * copying one property across through stripTo. tryCopper covers seven other blocks and returns the
 * new state together with a sound. The class keeps no state, so its methods can be called in any
 * order.
 */
package com.valtevel.punchy.util;

import net.minecraft.class_2246;
import net.minecraft.class_2465;
import net.minecraft.class_2680;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/**
 * Helper estático para verificar se um bloco pode ser descascado/raspado por um machado.
 * Retorna true se houver um BlockState resultante (wood strip, copper un-oxidize, un-wax).
 */
public final class AxeStripHelper {

    private AxeStripHelper() {}

    /**
     * When getStrippedState finds a match, tryCopper is never called. A block that neither method
     * recognises gets null from both and so gives false.
     */
    public static boolean canStrip(class_2680 state) {
        return getStrippedState(state) != null || tryCopper(state) != null;
    }

    /**
     * Checks run top to bottom and the first match returns, so a block listed twice would only
     * ever use its first mapping. Any block not in the list gives null.
     */
    public static class_2680 getStrippedState(class_2680 state) {
        try {
            // each strippable block maps to its stripped variant, keeping the axis
            if (state.method_27852(class_2246.field_10431)) {
                return stripTo(class_2246.field_10519.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_10037)) {
                return stripTo(class_2246.field_10436.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_10511)) {
                return stripTo(class_2246.field_10366.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_10306)) {
                return stripTo(class_2246.field_10254.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_10533)) {
                return stripTo(class_2246.field_10622.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_10010)) {
                return stripTo(class_2246.field_10244.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_37545)) {
                return stripTo(class_2246.field_37548.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_42729)) {
                return stripTo(class_2246.field_42732.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_41072)) {
                return stripTo(class_2246.field_41073.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_10126)) {
                return stripTo(class_2246.field_10250.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_10155)) {
                return stripTo(class_2246.field_10558.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_10307)) {
                return stripTo(class_2246.field_10204.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_10303)) {
                return stripTo(class_2246.field_10084.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_9999)) {
                return stripTo(class_2246.field_10103.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_10178)) {
                return stripTo(class_2246.field_10374.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_37549)) {
                return stripTo(class_2246.field_37550.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_42733)) {
                return stripTo(class_2246.field_42730.method_9564(), state);
            }
            if (state.method_27852(class_2246.field_22118)) {
                return stripTo(class_2246.field_22119.method_9564(), state);
            }
            // The last entry uses an inverted test, so any state that has not matched by this
            // point ends the lookup with null.
            if (!state.method_27852(class_2246.field_22111)) {
                return null;
            }
            return stripTo(class_2246.field_22112.method_9564(), state);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Takes the target's default state and sets the property to the original's current value. Both
     * states must define that property, or the lookup throws and getStrippedState returns null.
     */
    private static class_2680 stripTo(class_2680 stripped, class_2680 original) {
        return stripped.method_11657(class_2465.field_11459,
                original.method_11654(class_2465.field_11459));
    }

    /**
     * Waxed checks come first and each maps into the non-waxed chain with one sound. Non-waxed
     * checks step one block along the chain with a different sound. Trace: field_27116 gives
     * field_27117, then field_27118, then field_27119, which matches nothing here and returns
     * null. Results are default states, so no property is carried over.
     */
    public static CopperResult tryCopper(class_2680 state) {
        // waxed: remove the wax
        if (state.method_27852(class_2246.field_27133)) return new CopperResult(class_2246.field_27119.method_9564(), class_3417.field_29542);
        if (state.method_27852(class_2246.field_27135)) return new CopperResult(class_2246.field_27118.method_9564(), class_3417.field_29542);
        if (state.method_27852(class_2246.field_27134)) return new CopperResult(class_2246.field_27117.method_9564(), class_3417.field_29542);
        if (state.method_27852(class_2246.field_33407)) return new CopperResult(class_2246.field_27116.method_9564(), class_3417.field_29542);
        // non-waxed: scrape off one oxidation stage
        if (state.method_27852(class_2246.field_27116)) return new CopperResult(class_2246.field_27117.method_9564(), class_3417.field_29541);
        if (state.method_27852(class_2246.field_27117)) return new CopperResult(class_2246.field_27118.method_9564(), class_3417.field_29541);
        if (state.method_27852(class_2246.field_27118)) return new CopperResult(class_2246.field_27119.method_9564(), class_3417.field_29541);
        return null;
    }

    public record CopperResult(class_2680 state, class_3414 sound) {}
}
