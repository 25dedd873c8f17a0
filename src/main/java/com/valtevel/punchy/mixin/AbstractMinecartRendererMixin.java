/*
 * Applies two changes to class_925 rendering while MinecartInHandContext is active. It shifts the
 * block drawn by method_4064 along the second translation axis, but only when that block is
 * class_2246.field_10375 and the context offset is nonzero. It also lets a MinecartLightState
 * override the light passed to the model submit call in method_4063.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.client.render.MinecartInHandContext;
import com.valtevel.punchy.client.render.MinecartLightState;

import net.minecraft.class_10045;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_925;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_925.class)
public class AbstractMinecartRendererMixin {
	@Inject(method = "method_4064", at = @At("HEAD"))
	private void punchy$offsetTnt(class_10045 state, class_2680 blockState, class_4587 poseStack, class_11659 commandQueue, int packedLight, CallbackInfo ci) {
		if (!MinecartInHandContext.isActive()) {
			return;
		}
		// A null block state fails here before method_26204 is called.
		if (blockState == null || blockState.method_26204() != class_2246.field_10375) {
			return;
		}
		float offset = MinecartInHandContext.getTntOffset();
		if (offset == 0.0F) {
			return;
		}
		// Opens a pose level that the RETURN hook closes, so the shift applies only inside
		// method_4064.
		poseStack.method_22903();
		poseStack.method_46416(0.0F, offset, 0.0F);
	}

	/**
	 * Repeats all three HEAD checks so method_22909 runs exactly when method_22903 did. A RETURN
	 * injection covers every return point, and the context and offset must not change during the
	 * call, or the two hooks disagree.
	 */
	@Inject(method = "method_4064", at = @At("RETURN"))
	private void punchy$offsetTntTail(class_10045 state, class_2680 blockState, class_4587 poseStack, class_11659 commandQueue, int packedLight, CallbackInfo ci) {
		if (!MinecartInHandContext.isActive()) {
			return;
		}
		if (blockState == null || blockState.method_26204() != class_2246.field_10375) {
			return;
		}
		float offset = MinecartInHandContext.getTntOffset();
		if (offset == 0.0F) {
			return;
		}
		poseStack.method_22909();
	}

	@Redirect(method = "method_4063(Lnet/minecraft/class_10045;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
		at = @At(value = "INVOKE",
			target = "Lnet/minecraft/class_11659;method_73489(Lnet/minecraft/class_3879;Ljava/lang/Object;Lnet/minecraft/class_4587;Lnet/minecraft/class_1921;IIILnet/minecraft/class_11683$class_11792;)V"))
	private void punchy$redirectSubmitModel(
		class_11659 instance,
		class_3879 model,
		Object state,
		class_4587 stack,
		class_1921 renderType,
		int light,
		int overlay,
		int color,
		class_11683.class_11792 crumbling
	) {
		if (state instanceof MinecartLightState lightState) {
			int override = lightState.punchy$getLight();
			// Negative values, such as a -1 default, leave the vanilla light in place.
			if (override >= 0) {
				light = override;
			}
		}
		instance.method_73489(model, state, stack, renderType, light, overlay, color, crumbling);
	}
}
