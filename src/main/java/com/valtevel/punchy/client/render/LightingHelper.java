package com.valtevel.punchy.client.render;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_765;

public final class LightingHelper {

    private LightingHelper() {}

    /**
     * Returns the given packed block+sky light value unless it is zero or
     * full-bright; in that case the light is sampled from the world at the
     * player's eye position so the hand still respects the world's lighting.
     * Without a world or player, full-bright is returned.
     */
    public static int resolveLight(
            class_1937 world,
            class_1309 player,
            int packedLight
    ) {
        // Zero or negative values are resampled just like full-bright. Any other value is returned
        // unchanged.
        if (packedLight > 0 && packedLight != 15728880) {
            return packedLight;
        }
        if (world == null || player == null) {
            return 15728880;
        }
        class_243 eye = player.method_33571();
        class_2338 pos = class_2338.method_49637(eye.field_1352, eye.field_1351, eye.field_1350);
        int block = world.method_8314(class_1944.field_9282, pos);
        // Each channel is clamped to 0..15 before packing. Sky light is first lowered by the
        // world's method_8594, so the result stops at 0 and never goes negative.
        block = class_3532.method_15340(block, 0, 15);
        int sky = world.method_8314(class_1944.field_9284, pos) - world.method_8594();
        sky = class_3532.method_15340(sky, 0, 15);
        return class_765.method_23687(block, sky);
    }
}
