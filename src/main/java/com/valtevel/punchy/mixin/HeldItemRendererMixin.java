/*
 * Reworks first-person held-item drawing in the target's method_3228 so that each hand draws the
 * stack chosen by the configured main arm. That stack is swapped for a bone proxy when the hand is
 * hidden, overridden, in the offhand hold, or holds an item that needs a proxy. At HEAD,
 * punchy$mirrorAndProxy chooses the stack and fills VanillaProxyContext, and the proxy paths push
 * the sneak suppressor at most once per hand. punchy$cancelVanillaArm resets matrices and starts
 * right-hand mirroring, and punchy$clearOriginal at TAIL undoes that per-hand state. Redirects pin
 * the arm to field_6183 and gate use checks, and the equip and swing offset helpers are always
 * skipped.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.ArmRenderMirror;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.client.render.HandRenderState;
import com.valtevel.punchy.client.render.MirrorOffhandLayer;
import com.valtevel.punchy.client.render.RenderSneakSuppressor;
import com.valtevel.punchy.client.render.VanillaBoneProxies;
import com.valtevel.punchy.client.render.VanillaProxyContext;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_759.class, priority = 1200)
public abstract class HeldItemRendererMixin {

    /**
     * The incoming stack argument is discarded and recomputed from the player's two hands and the
     * configured main arm, so method_3228 draws what that setting selects rather than what the
     * caller passed.
     */
    @ModifyVariable(
            method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V",
            at = @At("HEAD"),
            argsOnly = true
    )
    private class_1799 punchy$mirrorAndProxy(
            class_1799 original,
            class_742 player,
            float tickDelta,
            float pitch,
            class_1268 hand,
            float equip,
            class_1799 stack,
            float swing,
            class_4587 matrices,
            class_11659 queue,
            int light
    ) {
        // resolve the stacks for the configured main arm
        class_1306 mainArm = class_310.method_1551().field_1690.method_42552().method_41753();
        boolean mainIsRightArm = (mainArm == class_1306.field_6183);
        class_1799 realMain = player.method_6047();
        class_1799 realOff = player.method_6079();
        // Example: with the main arm not field_6183, punchyMain is method_6079's stack and
        // punchyOff is method_6047's, so hand field_5808 renders method_6079's stack.
        class_1799 punchyMain = (mainIsRightArm ? realMain : realOff);
        class_1799 punchyOff = (mainIsRightArm ? realOff : realMain);
        // A null hand is treated as field_5808 and so always maps to punchyMain.
        class_1268 effectiveHandCheck = (hand != null ? hand : class_1268.field_5808);
        class_1799 effectiveStack = (effectiveHandCheck == class_1268.field_5808 ? punchyMain : punchyOff);
        original = effectiveStack;
        // if it's a map, mark and return original stack
        if (ProxyItemHelper.isMap(original)) {
            // Map stacks skip every proxy and override step. The flag makes
            // punchy$cancelVanillaArm return early and makes ModelPartMatrixMixin ignore matrix
            // overrides until punchy$clearOriginal resets it at TAIL.
            PunchyClient.IN_MAP_RENDER.set(Boolean.TRUE);
            return original;
        }
        PunchyClient.IN_MAP_RENDER.set(Boolean.FALSE);
        class_1268 effectiveHand = hand != null ? hand : class_1268.field_5808;
        // The physical hand, its logical counterpart from HandHelper and the player are kept for
        // the proxy renderer; punchy$clearOriginal calls clearHand for this hand at TAIL.
        VanillaProxyContext.setActiveHand(effectiveHand);
        VanillaProxyContext.setLogicalHand(HandHelper.mapPhysicalToLogical(player, effectiveHand));
        VanillaProxyContext.setPlayer(player);
        class_1799 override = HandItemOverrides.getOverride(effectiveHand);
        class_1799 mirrored = MirrorOffhandLayer.mirror(player, hand, original);
        // Only the field_5808 hand goes through resolveMainHandRenderStack; the other hand keeps
        // the mirrored result.
        if (effectiveHand == class_1268.field_5808) {
            mirrored = PunchyClient.resolveMainHandRenderStack(mirrored);
        }
        // choose stack to render
        class_1799 stackToRender = !override.method_7960() ? override : mirrored;
        // set original stack for use in injection
        if (ProxyItemHelper.requiresProxy(effectiveStack) || !override.method_7960()) {
            // setOriginal runs under exactly the four conditions that lead to a proxy return below
            // (proxy item, override, hidden hand, offhand hold on field_5810), so the context
            // holds the real stack whenever a proxy replaces it, and an override wins over the
            // mirrored stack.
            VanillaProxyContext.setOriginal(stackToRender);
        } else if ((HandItemOverrides.isHidden(effectiveHand) || (effectiveHand == class_1268.field_5810 && PunchyClient.isOffhandHoldActive()))) {
            VanillaProxyContext.setOriginal(stackToRender);
        }
        // if hidden, use proxy
        if (HandItemOverrides.isHidden(effectiveHand)) {
            // Each proxy branch also pushes the sneak suppressor; punchy$primeSneakSuppress may
            // already have pushed it for this hand, and the state flag keeps that to one push.
            punchy$activateSneakSuppress(effectiveHand);
            return VanillaBoneProxies.proxy(effectiveHand);
        }
        // if offhand hold is active, use proxy
        if (effectiveHand == class_1268.field_5810 && PunchyClient.isOffhandHoldActive()) {
            punchy$activateSneakSuppress(effectiveHand);
            return VanillaBoneProxies.proxy(effectiveHand);
        }
        // if an override is present, use proxy
        if (!override.method_7960()) {
            punchy$activateSneakSuppress(effectiveHand);
            return VanillaBoneProxies.proxy(effectiveHand);
        }
        // if proxy needed, use proxy
        if (ProxyItemHelper.requiresProxy(effectiveStack)) {
            punchy$activateSneakSuppress(effectiveHand);
            return VanillaBoneProxies.proxy(effectiveHand);
        }
        // use mirrored otherwise
        return mirrored;
    }

    /**
     * Every call to method_6068 inside method_3228 yields field_6183, so both hands take the same
     * arm path, bracketed by ArmRenderMirror.beginRightHand and endRightHand.
     */
    @Redirect(
            method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_742;method_6068()Lnet/minecraft/class_1306;"
            )
    )
    private class_1306 punchy$forceRightArmRender(class_742 player) {
        // always render as right arm
        return class_1306.field_6183;
    }

    /**
     * While a map stack is rendering it does nothing. Otherwise it resets the matrices when a
     * shader is active and starts right-hand mirroring. For proxy-requiring stacks whose stack
     * argument fails isGeo, it cancels the vanilla draw.
     */
    @Inject(method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V", at = @At("HEAD"), cancellable = true)
    private void punchy$cancelVanillaArm(
            class_742 player,
            float tickDelta,
            float pitch,
            class_1268 hand,
            float equip,
            class_1799 stack,
            float swing,
            class_4587 matrices,
            class_11659 queue,
            int light,
            CallbackInfo ci
    ) {
        // correct arm based on configuration
        class_1306 mainArm = class_310.method_1551().field_1690.method_42552().method_41753();
        boolean mainIsRightArm = (mainArm == class_1306.field_6183);
        class_1799 realMain = player.method_6047();
        class_1799 realOff = player.method_6079();
        class_1799 punchyMain = (mainIsRightArm ? realMain : realOff);
        class_1799 punchyOff = (mainIsRightArm ? realOff : realMain);
        class_1268 effectiveHandCheck = (hand != null ? hand : class_1268.field_5808);
        class_1799 effectiveStack = (effectiveHandCheck == class_1268.field_5808 ? punchyMain : punchyOff);
        if (Boolean.TRUE.equals(PunchyClient.IN_MAP_RENDER.get())) {
            return;
        }
        punchy$resetMatrices(matrices);
        ArmRenderMirror.beginRightHand();
        class_1268 effectiveHand = hand == null ? class_1268.field_5808 : hand;
        if (ProxyItemHelper.requiresProxy(effectiveStack) && !ProxyItemHelper.isGeo(stack)) {
            // Cancelling skips TAIL, so the cleanup is called directly first to pop the
            // suppressor, clear the hand context and end mirroring.
            punchy$clearOriginal(player, tickDelta, pitch, hand, equip, stack, swing, matrices, queue, light, ci);
            ci.cancel();
        }
    }

    @Inject(method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V", at = @At("TAIL"))
    private void punchy$clearOriginal(
            class_742 player,
            float tickDelta,
            float pitch,
            class_1268 hand,
            float equip,
            class_1799 stack,
            float swing,
            class_4587 matrices,
            class_11659 queue,
            int light,
            CallbackInfo ci
    ) {
        // Undoes the HEAD work for this hand: pops the sneak suppressor only if this hand pushed
        // it, so pushes and pops stay balanced. A cancelled call never reaches TAIL, so the cancel
        // hook calls this itself.
        class_1268 effectiveHand = hand == null ? class_1268.field_5808 : hand;
        HandRenderState state = VanillaProxyContext.state(effectiveHand);
        if (state != null && state.isSneakSuppressed()) {
            state.setSneakSuppressed(false);
            RenderSneakSuppressor.pop();
        }
        // clearHand runs whether or not a suppressor was pushed for this hand.
        VanillaProxyContext.clearHand(effectiveHand);
        ArmRenderMirror.endRightHand();
        // Resetting the flag here ends its effect on ModelPartMatrixMixin for this render call.
        PunchyClient.IN_MAP_RENDER.set(Boolean.FALSE);
    }

    /**
     * Cancels method_3224 on every call regardless of arm or progress, so no equip translation
     * reaches the matrices.
     */
    @Inject(method = "method_3224", at = @At("HEAD"), cancellable = true)
    private void punchy$skipEquip(class_4587 matrices, class_1306 arm, float equipProgress, CallbackInfo ci) {
        // skip vanilla item equip animation
        ci.cancel();
    }

    /**
     * Also unconditional: method_3217's swing offset is never applied.
     */
    @Inject(method = "method_3217", at = @At("HEAD"), cancellable = true)
    private void punchy$skipSwingOffset(class_4587 matrices, class_1306 arm, float swingProgress, CallbackInfo ci) {
        // skip vanilla swing offset
        ci.cancel();
    }

    /**
     * In method_33303 the player's method_6115 result becomes false whenever ArmAnimationOverrides
     * forces either hand to render; only with neither forced does the real value pass through.
     */
    @Redirect(
            method = "method_33303",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_746;method_6115()Z"
            )
    )
    private static boolean punchy$forceBothHands(class_746 player) {
        // if either hand is forced to render, report the player as not using an item
        if (ArmAnimationOverrides.isForceRender(class_1268.field_5808)
                || ArmAnimationOverrides.isForceRender(class_1268.field_5810)) {
            return false;
        }
        return player.method_6115();
    }

    /**
     * Redirects the method_6115 calls inside method_3228, receiving the target's arguments after
     * the player so that the hand and stack are known.
     */
    @Redirect(
            method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_742;method_6115()Z"
            )
    )
    private boolean punchy$gateBowAnimation(
            class_742 player,
            class_742 context,
            float tickDelta,
            float pitch,
            class_1268 hand,
            float equipProgress,
            class_1799 stack,
            float swingProgress,
            class_4587 matrices,
            class_11659 queue,
            int light
    ) {
        // get effective hand for animation
        class_1268 effectiveHand = hand == null ? class_1268.field_5808 : hand;
        // set arm and main hand stacks based on main arm
        class_1306 mainArm = class_310.method_1551().field_1690.method_42552().method_41753();
        boolean mainIsRightArm = (mainArm == class_1306.field_6183);
        class_1799 realMain = player.method_6047();
        class_1799 realOff = player.method_6079();
        class_1799 punchyMain = (mainIsRightArm ? realMain : realOff);
        class_1799 punchyOff = (mainIsRightArm ? realOff : realMain);
        // get stack for effective hand
        class_1799 effectiveStack =
                effectiveHand == class_1268.field_5808 ? punchyMain : punchyOff;
        // Example: main arm not field_6183 and hand field_5810 passes punchyOff, which is
        // method_6047's stack; approval returns false and holds the bow animation.
        if (PunchyClient.shouldHoldBowAnimation(effectiveHand, effectiveStack)) {
            return false;
        }
        // allow animation if not suppressed
        return player.method_6115();
    }

    /**
     * Pushes the sneak suppressor for hidden, overridden or proxy-requiring hands, the same tests
     * as punchy$mirrorAndProxy except the offhand hold, and returns after the first match.
     */
    @Inject(method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V", at = @At("HEAD"))
    private void punchy$primeSneakSuppress(
            class_742 player,
            float tickDelta,
            float pitch,
            class_1268 hand,
            float equip,
            class_1799 stack,
            float swing,
            class_4587 matrices,
            class_11659 queue,
            int light,
            CallbackInfo ci
    ) {
        // get effective hand
        class_1268 effectiveHand = hand == null ? class_1268.field_5808 : hand;

        // resolve the stacks for the configured main arm
        class_1306 mainArm = class_310.method_1551().field_1690.method_42552().method_41753();
        boolean mainIsRightArm = (mainArm == class_1306.field_6183);
        class_1799 realMain = player.method_6047();
        class_1799 realOff = player.method_6079();
        class_1799 punchyMain = (mainIsRightArm ? realMain : realOff);
        class_1799 punchyOff = (mainIsRightArm ? realOff : realMain);
        class_1799 effectiveStack =
                effectiveHand == class_1268.field_5808 ? punchyMain : punchyOff;
        // if hidden, activate sneak suppress
        if (HandItemOverrides.isHidden(effectiveHand)) {
            punchy$activateSneakSuppress(effectiveHand);
            return;
        }
        // if an override is present, activate sneak suppress
        class_1799 override = HandItemOverrides.getOverride(effectiveHand);
        if (!override.method_7960()) {
            punchy$activateSneakSuppress(effectiveHand);
            return;
        }
        // if proxy needed, activate sneak suppress
        class_1799 original = (effectiveStack == null ? class_1799.field_8037 : effectiveStack);
        if (ProxyItemHelper.requiresProxy(original)) {
            punchy$activateSneakSuppress(effectiveHand);
        }
    }

    /**
     * The state flag turns repeated calls from the HEAD hooks into no-ops, and
     * punchy$clearOriginal pops only when the flag is set, so pushes and pops stay paired. A hand
     * with no state pushes nothing.
     */
    private void punchy$activateSneakSuppress(class_1268 hand) {
        // get state for hand
        HandRenderState state = VanillaProxyContext.state(hand);
        // if state is null or already suppressed, return
        if (state == null || state.isSneakSuppressed()) {
            return;
        }
        // activate sneak suppress
        state.setSneakSuppressed(true);
        RenderSneakSuppressor.push();
    }

    /**
     * Only when a shader is detected, this overwrites the top pose entry's position and normal
     * matrices with identity, discarding any transforms applied to that entry before method_3228.
     */
    private void punchy$resetMatrices(class_4587 matrices) {
        // get client instance
        class_310 client = class_310.method_1551();
        // if client is null or shaders are not active, return
        if (client == null || !punchy$isShaderActive(client)) {
            return;
        }
        // get top entry from matrices
        class_4587.class_4665 entry = matrices.method_23760();
        // reset position and normal matrices to identity
        entry.method_23761().identity();
        entry.method_23762().identity();
    }

    /**
     * Reflective accessors on class_757. If the method is found the field lookup is skipped, so at
     * most one of the two is set.
     */
    private static Method punchy$getShaderMethod;

    private static Field punchy$shaderField;

    /**
     * Set before the lookups run, so a failed lookup is never retried and both accessors stay null
     * for the class's lifetime.
     */
    private static boolean punchy$shaderAccessorsInitialized = false;

    private static void punchy$initShaderAccessors() {
        // only initialize once
        punchy$shaderAccessorsInitialized = true;
        // getMethod and getField find only public members; any failure leaves the accessor null.
        try {
            // try to get getShader method
            punchy$getShaderMethod = class_757.class.getMethod("getShader");
            punchy$getShaderMethod.setAccessible(true);
        } catch (Exception ignored) {
        }
        // if method is null, try to get shader field
        if (punchy$getShaderMethod != null) {
            return;
        }
        try {
            punchy$shaderField = class_757.class.getField("shader");
            punchy$shaderField.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports a shader as active when the cached accessor yields non-null from client.field_1773.
     * A null client or field_1773, no accessor, or an access or invocation failure gives false,
     * and then punchy$resetMatrices leaves the matrices alone.
     */
    private static boolean punchy$isShaderActive(class_310 client) {
        // if client or game renderer is null, return false
        if (client == null || client.field_1773 == null) {
            return false;
        }
        // initialize once
        if (!punchy$shaderAccessorsInitialized) {
            punchy$initShaderAccessors();
        }
        try {
            // try to get shader value
            if (punchy$getShaderMethod != null) {
                return punchy$getShaderMethod.invoke(client.field_1773) != null;
            }

            if (punchy$shaderField == null) {
              return false;
            }
            return punchy$shaderField.get(client.field_1773) != null;
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return false;
        }
    }
}
