package com.valtevel.punchy.mixin;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.util.HandHelper;

import net.minecraft.class_10468;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_10468.class)
public abstract class IsUsingItemPropertyMixin {

    /**
     * Gates only the local player in first person. Other cases fall through to vanilla.
     */
    @Inject(method = "method_65638", at = @At("HEAD"), cancellable = true)
    private void punchy$gateBowUsing(
            class_1799 stack,
            class_638 world,
            class_1309 entity,
            int seed,
            class_811 displayContext,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // ensure entity is a player
        if (!(entity instanceof class_1657 player)) {
            return;
        }
        // ensure is first person
        class_310 mc = class_310.method_1551();
        // Perspective field_26664 is treated as first person by the comments in this code.
        if (mc == null || mc.field_1690 == null
                || mc.field_1690.method_31044() != class_5498.field_26664) {
            return;
        }
        // ensure is local player
        if (player != mc.field_1724) {
            return;
        }
        // resolve hand for stack
        class_1268 hand = resolveHand(player, stack);
        // if hand is null, return
        if (hand == null) {
            return;
        }
        // suppress bow usage if active
        if (PunchyClient.isBowHandSuppressed(hand)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Identity is checked before item equality. Hands are tried in enum order, so if both hands
     * hold the same item the first hand wins. An empty held stack never matches by item.
     */
    private static class_1268 resolveHand(class_1657 player, class_1799 stack) {
        // if stack is null, return null
        if (stack == null) {
            return null;
        }
        // check each hand
        for (class_1268 hand : class_1268.values()) {
            // get hand item
            class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
            // if stacks are the same, return hand
            if (held == stack) {
                return hand;
            }
            // if stacks are not empty and share the same item, return hand
            if (!held.method_7960() && class_1799.method_31577(held, stack)) {
                return hand;
            }
        }
        // no hand found
        return null;
    }
}
