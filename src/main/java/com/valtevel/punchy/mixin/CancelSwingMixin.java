/*
 * Replaces class_746's method_6104 at its head. Unless the current swing is still in the first
 * half of its duration, it restarts the swing counter, marks a swing active with the given hand,
 * and sends a class_2879 for that hand through field_3944 when one exists. It then cancels the
 * original method in every case except a null hand.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.mixin.accessor.LivingEntityAccessor;

import net.minecraft.class_1268;
import net.minecraft.class_2879;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_746.class)
public class CancelSwingMixin {

    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "method_6104", at = @At("HEAD"), cancellable = true)
    private void punchy$proxySwing(class_1268 hand, CallbackInfo ci) {
        class_746 self = (class_746) (Object) this;
        // A null hand returns without cancelling, so the original method_6104 runs unchanged.
        if (hand == null) return;

        // Example: a duration of 6 halves to 3, so counter values 0, 1 and 2 drop the new swing.
        int swingDuration = ((LivingEntityAccessor)self).punchy$getCurrentSwingDuration();

        // Ignore repeated swings during the first half of the current one
        if (self.field_6252 && self.field_6279 >= 0 && self.field_6279 < swingDuration / 2) {
            ci.cancel();
            return;
        }

        self.field_6279 = -1;
        self.field_6252 = true;
        self.field_6266 = hand;

        if (self.field_3944 != null) {
            self.field_3944.method_52787(
                new class_2879(hand)
            );
        }

        ci.cancel();
    }
}
