/*
 * Wraps class_636's method_2896 and method_2919 in HEAD/TAIL pairs that share two per-instance
 * fields. Each HEAD hook caches the calling hand and the configured hand item taken through
 * method_7972. Each TAIL hook runs only when the returned class_1269 passes method_23665 and the
 * item now in the chosen hand needs a proxy. In that case it calls PunchyClient.onUseHandLocked
 * with the cached stack, then queueUseAnimation, and clears the cache. The TAIL hooks rely on HEAD
 * having run first for the same call.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
abstract class ClientPlayerInteractionUseMixin {
    /**
     * Cached hand and stack, written at HEAD. They are reset only by a successful TAIL or a hand
     * mismatch; other early returns leave them until the next HEAD overwrites them.
     */
    private class_1268 punchy$storedUseHand = null;
    private class_1799 punchy$storedUseStack = class_1799.field_8037;
    @Inject(
            method = "method_2896",
            at = @At("TAIL")
    )
    private void punchy$triggerInsert(class_746 player, class_1268 hand, class_3965 hit, CallbackInfoReturnable<class_1269> cir) {
        if (player == null || hand == null) return;
        class_1269 stackActionResult = cir.getReturnValue();
        if (stackActionResult == null || !stackActionResult.method_23665()) return;

        // The cached hand wins. resolveUseHand is consulted only when nothing was cached.
        class_1268 actualHand = punchy$storedUseHand != null ? punchy$storedUseHand : resolveUseHand(player, hand, punchy$storedUseHand, punchy$storedUseStack);
        class_1799 stackAtUse = punchy$storedUseStack;
        // The proxy test uses the item in the hand after the use, while stackAtUse is the one
        // cached at HEAD.
        if (!ProxyItemHelper.requiresProxy(HandHelper.getConfiguredHandItem(player, actualHand))) {
            return;
        }
        // A cached hand that differs from the chosen hand clears the cache and skips the
        // animation.
        if (punchy$storedUseHand != null && punchy$storedUseHand != actualHand) {
            punchy$storedUseHand = null;
            punchy$storedUseStack = class_1799.field_8037;
            return;
        }

        if (punchy$storedUseHand != null && punchy$storedUseHand != actualHand) {
            punchy$storedUseHand = null;
            punchy$storedUseStack = class_1799.field_8037;
            return;
        }
        // Passes the stack captured before the use, so it still reflects the item as it was when
        // the use began.
        PunchyClient.onUseHandLocked(actualHand, stackAtUse);
        // true marks the method_2896 path; the method_2919 path passes false.
        PunchyClient.queueUseAnimation(actualHand, true);
        punchy$storedUseHand = null;
        punchy$storedUseStack = class_1799.field_8037;
    }
    @Inject(
            method = "method_2919",
            at = @At("TAIL")
    )
    private void punchy$triggerAirUse(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        if (player == null || hand == null) return;
        class_1269 airActionResult = cir.getReturnValue();
        if (airActionResult == null || !airActionResult.method_23665()) return;

        // Same hand choice as the method_2896 path, but this path has no hand-mismatch check
        // before the animation is queued.
        class_1268 actualHand = punchy$storedUseHand != null ? punchy$storedUseHand : resolveUseHand(player, hand, punchy$storedUseHand, punchy$storedUseStack);
        class_1799 stackAtUse = punchy$storedUseStack;
        if (!ProxyItemHelper.requiresProxy(HandHelper.getConfiguredHandItem(player, actualHand))) {
            return;
        }
        PunchyClient.onUseHandLocked(actualHand, stackAtUse);
        PunchyClient.queueUseAnimation(actualHand, false);
        punchy$storedUseHand = null;
        punchy$storedUseStack = class_1799.field_8037;

    }

    @Inject(
            method = "method_2896",
            at = @At("HEAD")
    )
    private void punchy$cacheUseOn(class_746 player, class_1268 hand, class_3965 hit, CallbackInfoReturnable<class_1269> cir) {
        // Caching before the original runs lets TAIL see the hand's item as it was before the use
        // changed it.
        punchy$storedUseHand = hand;
        // A null player or hand caches field_8037 instead of reading an item.
        punchy$storedUseStack = player == null || hand == null
                ? class_1799.field_8037
                : HandHelper.getConfiguredHandItem(player, hand).method_7972();
    }

    @Inject(
            method = "method_2919",
            at = @At("HEAD")
    )
    private void punchy$cacheAirUse(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        punchy$storedUseHand = hand;
        punchy$storedUseStack = player == null || hand == null
                ? class_1799.field_8037
                : HandHelper.getConfiguredHandItem(player, hand).method_7972();
    }

    /**
     * Starts from callerHand when the player is null. Otherwise it starts from method_6058 of a
     * class_746 player, falling back to callerHand when that is null or the player is another
     * type. It then switches to field_5810 when the stored stack is non-empty and its method_7909
     * matches the item in field_5810. Example: a stored stack whose method_7909 matches the item
     * held in field_5810 returns field_5810 even if method_6058 gave the other hand.
     */
    private class_1268 resolveUseHand(class_1657 player, class_1268 callerHand, class_1268 storedHand, class_1799 storedStack) {
        if (player == null) {
            return callerHand;
        }

        class_1268 activeHand = player instanceof class_746 clientPlayer
                ? clientPlayer.method_6058()
                : null;

        class_1268 actualHand = activeHand != null ? activeHand : callerHand;

        // Prefer the off hand when it holds the same item that was cached at use time
        if (storedHand != null && storedStack != null && !storedStack.method_7960()) {
            class_1799 offhandStack = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
            if (offhandStack != null && !offhandStack.method_7960()
                    && storedStack.method_7909() == offhandStack.method_7909()) {
                actualHand = class_1268.field_5810;
            }
        }
        return actualHand;
    }

}
