package com.valtevel.punchy.mixin;

import com.valtevel.punchy.client.render.UseAnimationSuppressor;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_5498;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class LivingEntityUseAnimMixin {

    /**
     * While suppressed, every living entity reads as not using an item, but only in first person.
     * If the client or options are missing, it still reports false.
     */
    @Inject(method = "method_6115", at = @At("HEAD"), cancellable = true)
    private void punchy$suppressUseAnim(CallbackInfoReturnable<Boolean> cir) {
        // if use animation is not suppressed, return
        if (!UseAnimationSuppressor.isSuppressed()) {
            return;
        }

        // obtém instância do cliente
        class_310 client = class_310.method_1551();

        // se o cliente existe e está fora da primeira pessoa, retorna
        if (client != null && client.field_1690 != null) {
            if (client.field_1690.method_31044() != class_5498.field_26664) {
                return;
            }
        }

        // sets return value to false to indicate player is not using an item
        cir.setReturnValue(false);
    }
}
