/*
 * Cancels method_30127 on class_1309 for players whose off hand OffhandMirrorGuard reports as
 * locked, after that guard notifies them. Non-player entities and unlocked players run the method
 * normally.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.util.OffhandMirrorGuard;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
abstract class PlayerEntitySwapOffhandMixin extends class_1297 {
    protected PlayerEntitySwapOffhandMixin(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Inject(
        method = "method_30127()V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void punchy$stopBlockedSwap(CallbackInfo ci) {
        // The mixin applies to every class_1309, so this pattern check limits it to class_1657
        // instances and binds each one as player.
        if (!((Object)this instanceof class_1657 player)) {
            return;
        }

        if (OffhandMirrorGuard.isOffhandLocked(player)) {
            OffhandMirrorGuard.notifyLocked(player);
            ci.cancel();
        }
    }
}
