/*
 * At the head of class_636's method_2918, it calls PunchyClient.markNextAttackTarget(true, false).
 * It then cancels the original attack when Punchy.USE_IMPACT_TIMING is on and the configured
 * main-hand stack is non-empty and needs a proxy; otherwise the original runs.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_636.class)
public class ClientPlayerInteractionEntityAttackMixin {
    @Inject(method = "method_2918", at = @At("HEAD"), cancellable = true)
    private void punchy$cancelImmediateEntityAttack(class_1657 player, class_1297 target, CallbackInfo ci) {
        // The mark runs before the cancel check, so every attack records it, whether it is
        // cancelled or not.
        PunchyClient.markNextAttackTarget(true, false);
        class_1799 heldStack = HandHelper.getConfiguredMainHandItem(player);
        if (Punchy.USE_IMPACT_TIMING && !heldStack.method_7960() && ProxyItemHelper.requiresProxy(heldStack)) {
            ci.cancel();
        }
    }
}
