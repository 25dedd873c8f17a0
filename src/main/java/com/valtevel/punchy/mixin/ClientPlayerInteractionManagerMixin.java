/*
 * Takes over the head of startDestroyBlock. It always records the next attack target through
 * PunchyClient first. Then, when the client and both checked fields are non-null and tap mining is
 * enabled, it makes the method return false and skips its body.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.PunchyClient;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
public class ClientPlayerInteractionManagerMixin {
    @Inject(method = "startDestroyBlock", at = @At("HEAD"), cancellable = true)
    private void punchy$onAttackBlock(class_2338 pos, class_2350 direction, CallbackInfoReturnable<Boolean> cir) {
        // This runs before every guard, so the target is marked even when tap mining is off or the
        // client is not ready.
        PunchyClient.markNextAttackTarget(false, true);

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        if (!Punchy.TAP_MINING_ENABLED) {
            return;
        }

        // Prevent vanilla start-break logic while tap mining is enabled.
        cir.setReturnValue(false);
        cir.cancel();
    }
}
