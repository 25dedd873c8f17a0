/*
 * A Mixin invoker that lets other code call method_4064 of class_925 directly.
 */
package com.valtevel.punchy.mixin.accessor;

import net.minecraft.class_10045;
import net.minecraft.class_11659;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_925;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_925.class)
public interface AbstractMinecartRendererAccessor {
	/**
	 * Each argument is passed unchanged to method_4064. Callers must supply the render state,
	 * block state, pose stack, collector and light themselves.
	 */
	@Invoker("method_4064")
	void punchy$submitMinecartContents(class_10045 renderState, class_2680 blockState, class_4587 poseStack, class_11659 collector, int light);
}
