/*
 * After method_48922 runs, calls PunchyClient.onShieldImpact when the entity is a class_746 whose
 * world's method_8608 is true and which is using an item whose active stack is a class_1819.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.PunchyClient;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntityDamageEventMixin {

    @Inject(method = "method_48922", at = @At("TAIL"))
    private void punchy$handleShieldHit(class_1282 source, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;

        if (!(self instanceof class_746 local)) {
            return;
        }

        if (!local.method_73183().method_8608()) {
            return;
        }

        // method_6115 must be true, and the stack from method_6030 must be non-null, non-empty and
        // a class_1819 item; any failing check returns without notifying.
        if (!local.method_6115()) {
            return;
        }

        // get active item
        class_1799 stack = local.method_6030();

        // ensure stack is valid
        if (stack == null || stack.method_7960()) {
            return;
        }

        // ensure item is a shield
        if (!(stack.method_7909() instanceof class_1819)) {
            return;
        }

        // trigger shield impact
        PunchyClient.onShieldImpact(local);
    }
}
