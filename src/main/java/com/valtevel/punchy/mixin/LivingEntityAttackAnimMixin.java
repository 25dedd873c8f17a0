/*
 * Forces the local player's swing progress to zero in the field_26664 perspective while the
 * configured item in the swinging hand needs a proxy. For other entities, other perspectives or
 * ordinary items, the original method_6055 runs.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class LivingEntityAttackAnimMixin {

    @Inject(method = "method_6055", at = @At("HEAD"), cancellable = true)
    private void punchy$zeroFirstPersonSwing(float partialTick, CallbackInfoReturnable<Float> cir) {
        class_1309 self = (class_1309) (Object) this;
        // ensure self is a player
        if (!(self instanceof class_746 player)) {
            return;
        }
        // ensure is first person
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null
                || client.field_1690.method_31044() != class_5498.field_26664) {
            return;
        }
        // get hand
        class_1268 hand = player.field_6266 != null
                ? player.field_6266
                : class_1268.field_5808;
        // resolve stack for hand
        class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
        // if proxy needed, return 0.0f
        if (ProxyItemHelper.requiresProxy(stack)) {
            // Setting the return value cancels method_6055 at HEAD, so partialTick is not used in
            // this case.
            cir.setReturnValue(0.0f);
        }
    }
}
