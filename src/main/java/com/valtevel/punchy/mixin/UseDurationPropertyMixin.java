package com.valtevel.punchy.mixin;

import com.valtevel.punchy.client.render.UseAnimationSuppressor;

import net.minecraft.class_10485;
import net.minecraft.class_11566;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gates the "use_duration" model property on {@link class_10485}.
 * Mirrors {@link CrossbowPullPropertyMixin}.
 *
 * <p>Returns 0 while use animations are suppressed. When the owner is a player
 * actively using a stack that matches the rendered one, returns 1. Otherwise
 * the vanilla value is left as is.
 */
@Mixin(class_10485.class)
public abstract class UseDurationPropertyMixin {

	/**
	 * Cancels only when a value is set; otherwise the vanilla property value is used.
	 */
	@Inject(method = "method_65644", at = @At("HEAD"), cancellable = true)
	private void punchy$gateUseDuration(class_1799 stack, class_638 world,
			class_11566 owner, int seed,
			CallbackInfoReturnable<Float> cir) {
		// Zero while suppressed, even when the player is actively using this stack.
		if (UseAnimationSuppressor.isSuppressed()) { cir.setReturnValue(0f); return; }
		class_1309 entity = owner != null ? owner.method_72393() : null;
		if (entity instanceof class_1657 player
				&& player.method_6115()) {
			class_1799 useStack = player.method_6030();
			// One only while this exact stack is in use, so the model shows a full use state
			// without any partial progress.
			if (class_1799.method_31577(useStack, stack)) {
				cir.setReturnValue(1f);
			}
		}
	}
}
