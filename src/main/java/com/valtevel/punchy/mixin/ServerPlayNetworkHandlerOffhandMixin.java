/*
 * On the server, intercepts handlePlayerAction for packets whose action equals the checked
 * constant. When OffhandMirrorGuard reports the player as locked, it notifies the player, calls
 * method_7623 on the player's field_7498, and skips the rest of the handler. Other actions and
 * unlocked players pass through.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.util.OffhandMirrorGuard;

import net.minecraft.class_2846;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
abstract class ServerPlayNetworkHandlerOffhandMixin {
    @Shadow
    public class_3222 field_14140;

    @Inject(method = "handlePlayerAction", at = @At("HEAD"), cancellable = true)
    private void punchy$blockOffhandSwap(class_2846 packet, CallbackInfo ci) {
        if (packet.method_12363() != class_2846.class_2847.field_12969) {
            return;
        }
        boolean locked = OffhandMirrorGuard.isOffhandLocked(field_14140);

        if (!locked) {
            return;
        }

        OffhandMirrorGuard.notifyLocked(field_14140);
        field_14140.field_7498.method_7623();
        ci.cancel();
    }
}
