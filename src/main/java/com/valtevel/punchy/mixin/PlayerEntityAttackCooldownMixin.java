/*
 * Forces method_7261 on class_1657 to return 1.0 whenever Punchy.REMOVE_ATTACK_COOLDOWN is set,
 * answering before the method body runs; otherwise the original computation proceeds.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.Punchy;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerEntityAttackCooldownMixin {

    @Inject(method = "method_7261", at = @At("HEAD"), cancellable = true, require = 0)
    private void punchy$alwaysChargedStrength(float tickDelta, CallbackInfoReturnable<Float> cir) {
        // The flag is read on every call, so toggling it takes effect immediately.
        if (Punchy.REMOVE_ATTACK_COOLDOWN) {
            cir.setReturnValue(1.0F);
        }
    }
}
