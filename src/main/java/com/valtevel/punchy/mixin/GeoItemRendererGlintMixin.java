/*
 * After each GeckoLib item render, draws the model a second time when any configured hand of the
 * local client holds a stack of the very item being rendered for which method_7958 holds. The
 * second pass reuses the renderer's own render type and texture. It takes a consumer from
 * class_918.method_23181 and calls defaultRender directly. A thread-local flag keeps that nested
 * pass from triggering this hook again.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.util.HandHelper;

import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;

@Mixin(GeoItemRenderer.class)
public abstract class GeoItemRendererGlintMixin<T extends class_1792 & GeoAnimatable> {
    /**
     * Per-thread re-entry flag, true only while this hook's nested defaultRender call runs. It
     * starts false on every thread.
     */
    @Unique
    private static final ThreadLocal<Boolean> punchy$glintGuard = ThreadLocal.withInitial(() -> false);

    @Inject(method = "render", at = @At("TAIL"))
    private void punchy$appendGlintOverlay(
            GeoRenderState state,
            class_4587 matrices,
            class_4597 bufferSource,
            CallbackInfo ci
    ) {
        if (Boolean.TRUE.equals(punchy$glintGuard.get())) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return;
        }

        final T animatable = (T) state.getGeckolibData(DataTickets.ITEM);
        if (animatable == null) {
            return;
        }

        boolean enchanted = false;
        // Matching is by item identity: the stack's item must be the same instance as the
        // animatable being rendered, so other items in hand do not count.
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = HandHelper.getConfiguredHandItem(client.field_1724, hand);
            if (!stack.method_7960() && stack.method_7909() == animatable && stack.method_7958()) {
                enchanted = true;
                break;
            }
        }
        if (!enchanted) {
            return;
        }

        GeoRenderer<T, GeoItemRenderer.RenderData, GeoRenderState> renderer = (GeoRenderer<T, GeoItemRenderer.RenderData, GeoRenderState>) (Object) this;
        class_1921 baseLayer = renderer.getRenderType(state, renderer.getTextureLocation(state));
        if (baseLayer == null) {
            return;
        }

        // method_23181 needs the tiered source type. When the incoming source is not one, the
        // client's shared source is used instead, while defaultRender still receives the original
        // bufferSource.
        class_4597.class_4598 tieredSource = bufferSource instanceof class_4597.class_4598
                ? (class_4597.class_4598) bufferSource
                : client.method_22940().method_23000();

        class_4588 buffer = class_918.method_23181(tieredSource, baseLayer, false, true);

        // Guard against re-entering this hook from the nested render call
        punchy$glintGuard.set(true);
        try {
            ((GeoItemRenderer<?>) (Object) this).defaultRender(state, matrices, bufferSource, baseLayer, buffer);
        } finally {
            // Reset in finally so an exception from the nested render cannot leave the guard set,
            // which would suppress every later second pass on this thread.
            punchy$glintGuard.set(false);
        }
    }
}
