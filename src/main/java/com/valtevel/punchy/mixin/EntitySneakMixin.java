package com.valtevel.punchy.mixin;

import com.valtevel.punchy.client.render.RenderSneakSuppressor;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes all entities report that they are not sneaking or crouching while
 * {@link RenderSneakSuppressor} is active.
 */
@Mixin(class_1297.class)
public class EntitySneakMixin {

    /**
     * Both hooks read RenderSneakSuppressor.active() on every call; while it is false, the
     * original method's answer is kept.
     */
    @Inject(method = "method_5715", at = @At("HEAD"), cancellable = true)
    private void punchy$cancelShift(CallbackInfoReturnable<Boolean> cir) {
        // On a cancellable callback, setting a return value also cancels, so the original
        // method_5715 body never runs.
        if (RenderSneakSuppressor.active()) cir.setReturnValue(false);
    }

    @Inject(method = "method_18276", at = @At("HEAD"), cancellable = true)
    private void punchy$cancelCrouch(CallbackInfoReturnable<Boolean> cir) {
        // Same rule as the method_5715 hook: an active suppressor forces false and skips the
        // original method_18276.
        if (RenderSneakSuppressor.active()) cir.setReturnValue(false);
    }
}
