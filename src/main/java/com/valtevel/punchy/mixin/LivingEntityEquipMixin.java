/*
 * While OffhandMirrorGuard reports a player's field_6171 slot as locked, refuses to put a
 * non-empty stack there by notifying the player and cancelling method_5673 before the slot
 * changes.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.util.OffhandMirrorGuard;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
abstract class LivingEntityEquipMixin extends class_1297 {
    /**
     * Exists only so the class compiles while extending class_1297.
     */
    protected LivingEntityEquipMixin(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Inject(method = "method_5673", at = @At("HEAD"), cancellable = true)
    private void punchy$blockOffhandEquip(class_1304 slot, class_1799 stack, CallbackInfo ci) {
        // Empty stacks pass through, so clearing the slot still works while it is locked.
        if (slot != class_1304.field_6171 || stack.method_7960()) {
            return;
        }
        Object self = (Object) this;
        if (!(self instanceof class_1657 player)) {
            return;
        }
        if (OffhandMirrorGuard.isOffhandLocked(player)) {
            OffhandMirrorGuard.notifyLocked(player);
            ci.cancel();
        }
    }
}
