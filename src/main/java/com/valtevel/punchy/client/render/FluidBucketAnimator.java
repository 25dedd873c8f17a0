/*
 * For a stack matched to one of three fluid types, moves the quads whose sprite id names that
 * fluid's bucket model out of each active layer of the render state and re-emits them as separate
 * layers handed to FluidBucketRenderer.INSTANCE. The work runs in two passes. The first pass
 * strips matching quads and snapshots each source layer's settings into ExtractedLayer records.
 * The second pass obtains a new layer from the state for each record, copies those settings in and
 * attaches a LayerData carrying hand, fluid type, tint and quads. The source layers are changed in
 * place.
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

import org.joml.Vector3fc;

public final class FluidBucketAnimator {

    private FluidBucketAnimator() { }

    public static void apply(class_1799 stack, class_10444 state, class_1268 hand) {
        // A stack with no fluid type leaves the state untouched.
        FluidBucketRenderer.FluidType fluidType = typeForStack(stack);
        if (fluidType == null) {
            return;
        }
        ItemStackRenderStateAccessor accessor = (ItemStackRenderStateAccessor) state;
        int active = accessor.punchy$activeLayerCount();
        if (active <= 0) {
            return;
        }
        class_10444.class_10446[] layers = accessor.punchy$layers();
        List<ExtractedLayer> extracted = new ArrayList<>();
        // The loop is bounded by both the active count and the array length, so a count larger
        // than the array cannot index past it.
        for (int i = 0; i < active && i < layers.length; i++) {
            class_10444.class_10446 layer = layers[i];
            if (layer == null) {
                continue;
            }
            List<class_777> quads = layer.method_67997();
            if (quads.isEmpty()) {
                continue;
            }
            // Move fluid quads out of the layer so they can be drawn by the fluid renderer
            List<class_777> matched = new ArrayList<>();
            Iterator<class_777> iterator = quads.iterator();
            while (iterator.hasNext()) {
                class_777 quad = iterator.next();
                if (quad == null) {
                    continue;
                }
                class_1058 sprite = quad.comp_3724();
                if (sprite == null) {
                    continue;
                }
                if (matchesFluid(sprite.method_45851().method_45816(), fluidType)) {
                    matched.add(quad);
                    // Removing through the iterator takes the quad out of the layer's own list, so
                    // the source layer no longer holds it.
                    iterator.remove();
                }
            }
            if (matched.isEmpty()) {
                continue;
            }
            ItemStackRenderStateLayerAccessor layerAccessor = (ItemStackRenderStateLayerAccessor) layer;
            class_1921 renderType = layerAccessor.punchy$renderType();
            if (renderType == null) {
                // Without a render type the layer is not extracted, and the matched quads go back
                // into the list, appended at its end rather than at their old positions.
                quads.addAll(matched);
                continue;
            }
            class_10444.class_10445 foilType = layerAccessor.punchy$foilType();
            class_804 transform = layerAccessor.punchy$transform();
            int[] originalTint = layerAccessor.punchy$tintLayers();
            // A null or empty tint becomes an empty array, otherwise a clone, so later writes to
            // the source layer's array do not change the snapshot.
            int[] tintLayers = originalTint == null || originalTint.length == 0
                    ? new int[0]
                    : originalTint.clone();
            class_1058 particleIcon = layerAccessor.punchy$particleIcon();
            Supplier<Vector3fc[]> extents = (Supplier) layerAccessor.punchy$extents();
            boolean usesBlockLight = layerAccessor.punchy$usesBlockLight();
            extracted.add(new ExtractedLayer(matched, renderType, foilType, transform, tintLayers, particleIcon, extents, usesBlockLight));
        }
        if (extracted.isEmpty()) {
            return;
        }
        // A null hand falls back to class_1268.field_5808.
        class_1268 resolvedHand = hand != null ? hand : class_1268.field_5808;
        for (ExtractedLayer e : extracted) {
            // Each record gets its own layer from method_65601, which takes the render type, foil
            // type, transform and block-light flag of its source layer; the particle icon and
            // extents are set only when they are non-null.
            class_10444.class_10446 target = state.method_65601();
            target.method_67992(e.renderType());
            target.method_65615(e.foilType());
            target.method_67993(e.transform());
            target.method_67996(e.usesBlockLight());
            if (e.particle() != null) {
                target.method_67994(e.particle());
            }
            if (e.extents() != null) {
                target.method_67995((Supplier) e.extents());
            }
            int[] tintOriginal = e.tintLayers();
            // The array from method_65613 is requested at the copied tint's length and filled with
            // the copied values. This same array is then passed to LayerData.
            int[] tint = target.method_65613(tintOriginal.length);
            if (tintOriginal.length > 0) {
                System.arraycopy(tintOriginal, 0, tint, 0, tintOriginal.length);
            }
            FluidBucketRenderer.LayerData data = new FluidBucketRenderer.LayerData(
                    resolvedHand,
                    fluidType,
                    e.renderType(),
                    e.foilType(),
                    tint,
                    e.quads()
            );
            target.method_65617(FluidBucketRenderer.INSTANCE, data);
        }
    }

    /**
     * Returns null for a null stack, for one where method_7960 is true, or for any stack equal to
     * none of the three class_1802 constants, which are tested in order.
     */
    private static FluidBucketRenderer.FluidType typeForStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        if (stack.method_31574(class_1802.field_8705)) {
            return FluidBucketRenderer.FluidType.WATER;
        }
        if (stack.method_31574(class_1802.field_8187)) {
            return FluidBucketRenderer.FluidType.LAVA;
        }
        if (stack.method_31574(class_1802.field_8103)) {
            return FluidBucketRenderer.FluidType.MILK;
        }
        return null;
    }

    /**
     * Compares the id path case-insensitively with the fluid's bucket model path. For example,
     * Item/Water_Bucket_3D matches WATER while item/water_bucket does not; a null id, type or path
     * gives false.
     */
    private static boolean matchesFluid(class_2960 id, FluidBucketRenderer.FluidType type) {
        if (id == null || type == null) {
            return false;
        }
        String path = id.method_12832();
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        if (!lower.startsWith("item/")) {
            return false;
        }
        return switch (type) {
            case WATER -> lower.equals("item/water_bucket_3d");
            case LAVA -> lower.equals("item/lava_bucket_3d");
            case MILK -> lower.equals("item/milk_bucket_3d");
        };
    }

    /**
     * Snapshot of one source layer's settings plus its stripped quads, held between the two passes
     * of apply.
     */
    private record ExtractedLayer(
            List<class_777> quads,
            class_1921 renderType,
            class_10444.class_10445 foilType,
            class_804 transform,
            int[] tintLayers,
            class_1058 particle,
            Supplier<Vector3fc[]> extents,
            boolean usesBlockLight
    ) { }
}
