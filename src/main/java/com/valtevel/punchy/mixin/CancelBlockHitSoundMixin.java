/*
 * Cancels sounds at the head of play when all of these hold: tap mining is on, the sound's
 * category equals the checked constant, its identifier path ends in ".hit", and the local client
 * has a configured hand item that ProxyItemHelper says requires a proxy. Any sound failing one of
 * these checks plays normally.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1144.class)
public class CancelBlockHitSoundMixin {
    @Inject(method = "play", at = @At("HEAD"), cancellable = true)
    private void punchy$cancelBlockHitWhenUsingAnimatedPick(class_1113 sound, CallbackInfo ci) {
        if (!Punchy.TAP_MINING_ENABLED) {
            return;
        }
        if (sound == null) {
            return;
        }

        // Only target block sounds
        if (sound.method_4774() != class_3419.field_15245) {
            return;
        }

        class_2960 id = sound.method_4775();
        // Matching uses only the path suffix. For example, a path "block.stone.hit" is cancelled
        // but "block.stone.break" is not. A null identifier lets the sound play.
        if (id == null || !id.method_12832().endsWith(".hit")) {
            return; // not a block hit
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return;
        }

        // The two listed hand values are checked in order, and the first proxy-requiring item
        // cancels. HandHelper decides which stack counts for each hand.
        for (class_1268 hand : new class_1268[]{class_1268.field_5808, class_1268.field_5810}) {
            class_1799 stack = HandHelper.getConfiguredHandItem(client.field_1724, hand);
            if (ProxyItemHelper.requiresProxy(stack)) {
                ci.cancel();
                return;
            }
        }
    }
}
