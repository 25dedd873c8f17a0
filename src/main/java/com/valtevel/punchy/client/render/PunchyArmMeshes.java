package com.valtevel.punchy.client.render;

import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

/**
 * Cached layer definitions for the Punchy replacement arm.
 *
 * <p>Two cached layers per skin model:
 * <ul>
 *   <li><b>wide</b> — 4×12×4 cubes (Steve-style)</li>
 *   <li><b>slim</b> — 3×12×4 cubes (Alex-style)</li>
 * </ul>
 */
public final class PunchyArmMeshes {

    // Cube UV offset (40, 16) in a 64×64 player skin texture.
    private static final class_5607 WIDE_LAYER  = createLayer(false);
    private static final class_5607 SLIM_LAYER  = createLayer(true);

    private PunchyArmMeshes() {}

    /**
     * Returns the {@code arm} part sized for the matching skin geometry.
     *
     * @param slimBody {@code true} for Alex-geometry (3-wide arm), {@code false}
     *                 for Steve-geometry (4-wide arm).
     * @param leftArm  mirrors the part (negates {@code x}) for left-hand rendering.
     */
    public static class_630 arm(boolean slimBody, boolean leftArm) {
        // Layers are built once in static fields; each call bakes a new part from them.
        class_5607 layer = slimBody ? SLIM_LAYER : WIDE_LAYER;
        class_630 root = layer.method_32109();
        class_630 arm = root.method_32086("arm");
        if (leftArm) {
            // The part is baked on each call, so the cached layer stays untouched.
            arm.field_3657 = -arm.field_3657;
        }
        return arm;
    }

    private static class_5607 createLayer(boolean slim) {
        class_5609 mesh = new class_5609();
        class_5610 root = mesh.method_32111();
        // wide → 4×12×4 ; slim → 3×12×4, centered on X.
        float w = slim ? 3.0f : 4.0f;
        float h = 12.0f;
        float d = 4.0f;
        // Centres the cube on the pivot: a width of 3 gives an origin of -1.5, so it spans -1.5 to
        // 1.5.
        float originX = -w / 2.0f;
        root.method_32117("arm",
                class_5606.method_32108()
                        .method_32101(40, 16)
                        .method_32097(originX, -2.0f, -2.0f, w, h, d),
                class_5603.field_27701);
        return class_5607.method_32110(mesh, 64, 64);
    }
}
