/*
 * Vetoes writes into inventory slot 40 through method_5447 when OffhandMirrorGuard reports the
 * owning player locked, and notifies that player instead. Writes made by the guard itself, and
 * writes where stack.method_7960() is true, always go through.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.util.OffhandMirrorGuard;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1661.class)
abstract class PlayerInventorySetStackMixin {
    @Shadow
    @Final
    public class_1657 field_7546;

    @Inject(
        method = "method_5447",
        at = @At("HEAD"),
        cancellable = true
    )
    private void punchy$blockOffhandInventorySet(int slot, class_1799 stack, CallbackInfo ci) {
        if (slot != 40) {
            return;
        }

        // This check comes before the lock test so that the guard's own mutations are never
        // blocked by its lock.
        if (OffhandMirrorGuard.isPerformingInternalMutation()) {
            return;
        }

        if (stack.method_7960()) {
            return;
        }

        if (OffhandMirrorGuard.isOffhandLocked(this.field_7546)) {
            OffhandMirrorGuard.notifyLocked(this.field_7546);
            ci.cancel();
        }
    }
}
