/*
 * Generates read-only getters for the layer array field_55340 of class_10444 and for its int
 * field_55339, which is named as an active-layer count.
 */
package com.valtevel.punchy.mixin.accessor;

import net.minecraft.class_10444;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10444.class)
public interface ItemStackRenderStateAccessor {
    @Accessor("field_55340")
    class_10444.class_10446[] punchy$layers();

    @Accessor("field_55339")
    int punchy$activeLayerCount();
}
