package com.valtevel.punchy.client.render;

import com.valtevel.punchy.PunchyClient;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_7833;

public final class FirstPersonPoseStack {

    private FirstPersonPoseStack() {}

    /**
     * Forwards the current camera tilt to the hand offset matrix. This adds a
     * subtle rotation around Z so the held item leans slightly with the view.
     */
    public static void apply(
            class_742 player,
            class_1268 hand,
            class_1799 stack,
            float partialTicks,
            float equipProgress,
            float swingProgress,
            class_4587 matrices
    ) {
        // Any null argument, or a stack for which method_7960 holds, leaves the matrices
        // untouched.
        if (player == null || hand == null || stack == null || stack.method_7960() || matrices == null) {
            return;
        }
        float springTilt = PunchyClient.cameraTiltRadians(hand);
        // A zero tilt pushes nothing. Any other tilt is scaled to a fifth, so 0.1 rad becomes 0.02
        // rad.
        if (springTilt != 0f) {
            matrices.method_22907(class_7833.field_40718.rotation(springTilt * 0.2f));
        }
    }
}
