package com.valtevel.punchy.mixin;

import com.valtevel.punchy.client.render.UseAnimationSuppressor;

import net.minecraft.class_10477;
import net.minecraft.class_11566;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gates the crossbow "pull" model property on {@link class_10477}.
 *
 * <p>Returns 0 while use animations are suppressed. When the owner is a player
 * actively using a stack that matches the rendered one, returns the pull
 * progress computed from the player's use time and the crossbow's pull time.
 * Otherwise the vanilla value is left as is.
 */
@Mixin(class_10477.class)
public abstract class CrossbowPullPropertyMixin {

	/**
	 * Runs at HEAD and cancels only when a value is set, so any case left unhandled falls through
	 * to the vanilla computation.
	 */
	@Inject(method = "method_65644", at = @At("HEAD"), cancellable = true)
	private void punchy$gateCrossbowPull(class_1799 stack, class_638 world,
			class_11566 owner, int seed,
			CallbackInfoReturnable<Float> cir) {
		// Suppression wins over every other check, so a player mid-use still renders with zero
		// pull.
		if (UseAnimationSuppressor.isSuppressed()) { cir.setReturnValue(0f); return; }
		class_1309 entity = owner != null ? owner.method_72393() : null;
		if (entity instanceof class_1657 player
				&& player.method_6115()) {
			class_1799 useStack = player.method_6030();
			// Only the stack actually being used gets the computed pull; other copies the player
			// holds keep the vanilla value.
			if (class_1799.method_31577(useStack, stack)) {
				// Elapsed use ticks divided by the crossbow's pull time, e.g. 12 elapsed of 25
				// gives 0.48; the result is not clamped to 1.
				float pull = (float) (stack.method_7935(player) - player.method_6014())
						/ class_1764.method_7775(stack, player);
				cir.setReturnValue(pull);
			}
		}
	}
}
