/*
 * Exposes the vertices int array of class_777 through a generated getter.
 */
package com.valtevel.punchy.mixin.accessor;

import net.minecraft.class_777;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_777.class)
public interface BakedQuadAccessor {
    @Accessor("vertices")
    int[] punchy$vertices();
}
