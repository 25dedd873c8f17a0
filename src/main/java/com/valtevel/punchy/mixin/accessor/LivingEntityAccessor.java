/*
 * Calls method_6028 of class_1309 and writes its field_6222 through generated members. The setter
 * only stores the given tick count.
 */
package com.valtevel.punchy.mixin.accessor;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1309.class)
public interface LivingEntityAccessor {
    @Invoker("method_6028")
    int punchy$getCurrentSwingDuration();

    @Accessor("field_6222")
    void punchy$setUseItemRemainingTicks(int remainingTicks);
}
