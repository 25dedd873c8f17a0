/*
 * Cancels class_638's method_31595 at its head when the local player's configured main-hand item
 * needs a proxy and the given position equals PunchyClient.lastMiningTargetPos. A missing client
 * or player, a non-proxy item, or any other position leaves the original running.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_638.class)
public class ClientWorldParticlesMixin {
    @Inject(
            method = "method_31595",
            at = @At("HEAD"),
            cancellable = true
    )
    private void punchy$cancelBlockBreakParticles(
            class_2338 pos,
            class_2680 state,
            CallbackInfo ci
    ) {
        var mc = class_310.method_1551();
        // Both null checks come before the main-hand lookup, which needs a live player.
        if (mc == null || mc.field_1724 == null) return;
        class_1799 main = HandHelper.getConfiguredMainHandItem(mc.field_1724);
        if (!ProxyItemHelper.requiresProxy(main)) return;
        // The null check is needed because no mining target may have been recorded yet.
        if (PunchyClient.lastMiningTargetPos != null && PunchyClient.lastMiningTargetPos.equals(pos)) {
            ci.cancel();
        }
    }
}
