/*
 * Moves chest-lid quads of a matching item out of its existing render layers into new layers that
 * ChestLidRenderer draws, so the lid can rotate separately from the body. apply scans the active
 * layers and removes each quad whose sprite path contains both "chest" and "lid". It groups the
 * removed quads per source layer along with a copy of that layer's settings, then adds one new
 * layer per group. Each new layer carries the hand and its quads in a ChestLidRenderer.LayerData,
 * which the renderer uses to find that hand's spring angle at draw time.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.mixin.accessor.ItemStackRenderStateAccessor;
import com.valtevel.punchy.mixin.accessor.ItemStackRenderStateLayerAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.class_10444;
import net.minecraft.class_1058;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_777;
import net.minecraft.class_804;

import org.joml.Vector3f;

/**
 * Выносит квады крышки сундука из рендер-состояния предмета в отдельные слои.
 * Позволяет анимировать крышку независимо от остального предмета.
 */
public final class ChestLidAnimator {
    private ChestLidAnimator() {}

    // Добавляем анимированные слои крышки в текущий рендер-стейт предмета.
    public static void apply(class_1799 stack, class_10444 renderState, class_1268 hand) {
        // Only stacks accepted by shouldAnimate are touched; all other render states stay
        // unchanged.
        if (!shouldAnimate(stack))
            return;

        ItemStackRenderStateAccessor accessor = (ItemStackRenderStateAccessor) renderState;
        int layerCount = accessor.punchy$activeLayerCount();
        if (layerCount <= 0)
            return;

        class_10444.class_10446[] layers = accessor.punchy$layers();
        if (layers == null)
            return;

        List<ExtractedLayer> extracted = new ArrayList<>();
        // The loop is bounded by both the active count and the array length, so a count larger
        // than the array cannot index past it.
        for (int i = 0; i < layerCount && i < layers.length; i++) {
            class_10444.class_10446 layer = layers[i];
            if (layer == null)
                continue;

            List<class_777> quads = layer.method_67997();
            if (quads.isEmpty())
                continue;

            List<class_777> lidQuads = new ArrayList<>();
            Iterator<class_777> it = quads.iterator();
            // Removing through the iterator takes lid quads out of the layer's own list, so the
            // original layer stops drawing them; non-lid quads stay where they are.
            while (it.hasNext()) {
                class_777 quad = it.next();
                if (quad == null)
                    continue;
                class_1058 sprite = quad.comp_3724();
                if (sprite == null)
                    continue;
                class_2960 spriteId = sprite.method_45851().method_45816();
                if (isLidTexture(spriteId)) {
                    lidQuads.add(quad);
                    it.remove();
                }
            }

            if (lidQuads.isEmpty())
                continue;

            ItemStackRenderStateLayerAccessor layerAccessor = (ItemStackRenderStateLayerAccessor) layer;
            class_1921 renderType = layerAccessor.punchy$renderType();
            if (renderType == null) {
                // Without a render type the lid quads cannot get their own layer, so they are put
                // back at the end of the list rather than lost.
                quads.addAll(lidQuads);
                continue;
            }

            class_10444.class_10445 foilType = layerAccessor.punchy$foilType();
            class_804 transform = layerAccessor.punchy$transform();
            int[] tintLayers = layerAccessor.punchy$tintLayers();
            // A null tint array and an empty one both become a fresh empty array, so the copy
            // below can rely on tint.length.
            int[] tintCopy = tintLayers == null || tintLayers.length == 0 ? new int[0] : tintLayers.clone();
            class_1058 particle = layerAccessor.punchy$particleIcon();
            Supplier<Vector3f[]> extents = layerAccessor.punchy$extents();
            boolean usesBlockLight = layerAccessor.punchy$usesBlockLight();

            extracted.add(new ExtractedLayer(lidQuads, renderType, foilType, transform, tintCopy, particle, extents, usesBlockLight));
        }

        if (extracted.isEmpty())
            return;

        // New layers are added only after the scan, so the scan covers just the layers that were
        // active when it started.
        for (ExtractedLayer entry : extracted) {
            class_10444.class_10446 target = renderState.method_65601();
            target.method_67992(entry.renderType());
            target.method_65615(entry.foilType());
            target.method_67996(entry.usesBlockLight());
            if (entry.particle() != null)
                target.method_67994(entry.particle());
            if (entry.extents() != null)
                target.method_67995(entry.extents());
            int[] tint = entry.tintLayers();
            // The returned array is sized to the tint count and filled here, and the same array
            // goes into LayerData, so the renderer reads this layer's tints.
            int[] dst = target.method_65613(tint.length);
            if (tint.length > 0)
                System.arraycopy(tint, 0, dst, 0, tint.length);
            // The transform is set only when it is neither null nor the class_804.field_4284
            // constant; otherwise the new layer keeps its existing transform.
            if (entry.transform() != null && entry.transform() != class_804.field_4284)
                target.method_67993(entry.transform());
            target.method_65617(ChestLidRenderer.INSTANCE, new ChestLidRenderer.LayerData(hand, entry.renderType(), entry.foilType(), dst, entry.quads()));
        }
    }

    private static boolean shouldAnimate(class_1799 stack) {
        if (stack == null || stack.method_7960())
            return false;
        return stack.method_31574(class_1802.field_8106) || stack.method_31574(class_1802.field_8247);
    }

    private static boolean isLidTexture(class_2960 name) {
        if (name == null)
            return false;
        String path = name.method_12832();
        if (path == null)
            return false;
        String normalized = path.toLowerCase(Locale.ROOT);
        // This is a case-insensitive substring test: "block/Chest_Lid" lowercases to
        // "block/chest_lid" and matches, while "block/chest_side" does not.
        return normalized.contains("chest") && normalized.contains("lid");
    }

    private record ExtractedLayer(List<class_777> quads, class_1921 renderType, class_10444.class_10445 foilType,
                                  class_804 transform, int[] tintLayers, class_1058 particle,
                                  Supplier<Vector3f[]> extents, boolean usesBlockLight) {}
}
