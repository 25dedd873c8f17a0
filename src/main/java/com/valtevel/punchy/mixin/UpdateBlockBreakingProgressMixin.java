/*
 * Cancels continueDestroyBlock at its head and makes it return true whenever tap mining is enabled
 * and the client and its checked field are present, so the method's own body does not run in that
 * mode.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.Punchy;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
public class UpdateBlockBreakingProgressMixin {
    @Inject(method = "continueDestroyBlock", at = @At("HEAD"), cancellable = true)
    private void punchy$onUpdateBlockBreakingProgress(class_2338 pos, class_2350 direction, CallbackInfoReturnable<Boolean> cir) {
        // Unlike the startDestroyBlock hook, which returns false, this one returns true when it
        // cancels.
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return;
        }

        if (!Punchy.TAP_MINING_ENABLED) {
            return;
        }

        // Prevent vanilla continue-destroy logic while tap mining is enabled.
        cir.setReturnValue(true);
        cir.cancel();
    }
}
