/*
 * Makes method_31550 return false for the local client player (class_746) whenever
 * PunchyClient.shouldBlockSpyglassZoom says so, and otherwise leaves the original result
 * untouched.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.PunchyClient;

import net.minecraft.class_1657;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerSpyglassMixin {

    @Inject(method = "method_31550", at = @At("HEAD"), cancellable = true)
    private void punchy$gateSpyglass(CallbackInfoReturnable<Boolean> cir) {
        // Other class_1657 instances fail the pattern check first, so only the local player is
        // affected.
        if ((Object) this instanceof class_746 client && PunchyClient.shouldBlockSpyglassZoom(client)) {
            cir.setReturnValue(false);
        }
    }
}
