/*
 * Cancels method_74254 when its position equals PunchyClient.lastMiningTargetPos and the local
 * player's configured main-hand stack needs a proxy. Calls with no player, for ordinary items, or
 * at other positions go through.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_638.class)
public class ParticleManagerMixin {

    /**
     * cancels block breaking particles at the current mining target while the
     * player holds an item that requires a proxy.
     */
    @Inject(
            method = "method_74254",
            at = @At("HEAD"),
            cancellable = true
    )
    private void punchy$cancelBlockBreakingParticles(
            class_2338 pos,
            class_2350 direction,
            CallbackInfo ci
    ) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return;
        }
        // Only the configured main hand is checked, never the other hand.
        class_1799 stack = HandHelper.getConfiguredMainHandItem(client.field_1724);
        if (!ProxyItemHelper.requiresProxy(stack)) {
            return;
        }
        // A null lastMiningTargetPos never matches, so nothing is cancelled before a mining target
        // has been recorded.
        if (PunchyClient.lastMiningTargetPos != null
                && PunchyClient.lastMiningTargetPos.equals(pos)) {
            ci.cancel();
        }
    }
}
