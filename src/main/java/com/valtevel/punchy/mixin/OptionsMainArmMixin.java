/*
 * Overrides the main-arm option while ArmRenderMirror.shouldForceRightHand() is true: reads report
 * RIGHT whatever is stored, and attempts to store LEFT are dropped. When the flag is false, both
 * methods run unchanged.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.client.render.ArmRenderMirror;

import net.minecraft.client.Options;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Options.class)
public abstract class OptionsMainArmMixin {

    @Inject(method = "getMainArm", at = @At("HEAD"), cancellable = true)
    private void punchy$forceRightArm(CallbackInfoReturnable<HumanoidArm> cir) {
        if (ArmRenderMirror.shouldForceRightHand()) {
            cir.setReturnValue(HumanoidArm.RIGHT);
        }
    }

    @Inject(method = "setMainArm", at = @At("HEAD"), cancellable = true)
    private void punchy$blockLeftArm(HumanoidArm arm, CallbackInfo ci) {
        // Setting RIGHT still goes through because it matches the forced value, so the stored
        // option keeps its earlier value only for LEFT.
        if (ArmRenderMirror.shouldForceRightHand() && arm == HumanoidArm.LEFT) {
            ci.cancel();
        }
    }
}
