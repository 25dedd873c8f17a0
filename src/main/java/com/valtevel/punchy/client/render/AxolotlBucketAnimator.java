/*
 * For six bucket items, finds the quads whose sprite path names a creature, removes them from the
 * item's existing render layers, and re-adds them in new layers drawn by AxolotlBucketRenderer.
 * The work is done in two passes. The first pass scans the active layers, strips the creature
 * quads from each layer's list in place, and copies that layer's render settings into an
 * ExtractedLayer. The second pass adds a layer for each extracted entry, applies the copied
 * settings, and attaches the renderer with a LayerData. Quads that are not creature quads stay in
 * their original layer and render as before.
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

/**
 * Intercepts bucketed item render data and delegates creature textures to {@link AxolotlBucketRenderer}.
 */
public final class AxolotlBucketAnimator {
	private AxolotlBucketAnimator() {
	}

	/**
	 * Extracts creature quads for supported bucket items and schedules them for custom rendering.
	 */
	public static void apply(class_1799 stack, class_10444 renderState, class_1268 hand) {
		if (!shouldAnimate(stack)) {
			return;
		}

		ItemStackRenderStateAccessor accessor = (ItemStackRenderStateAccessor) renderState;
		// Only the first layerCount slots are scanned, and the loop is also bounded by the array
		// length in case the count is larger than the array.
		int layerCount = accessor.punchy$activeLayerCount();
		if (layerCount <= 0) {
			return;
		}

		class_10444.class_10446[] layers = accessor.punchy$layers();
		List<ExtractedLayer> extracted = new ArrayList<>();

		for (int i = 0; i < layerCount && i < layers.length; i++) {
			class_10444.class_10446 layer = layers[i];
			if (layer == null) {
				continue;
			}

			// This list is edited in place through iterator.remove, so the source layer loses its
			// creature quads.
			List<class_777> quads = layer.method_67997();
			if (quads.isEmpty()) {
				continue;
			}

			List<class_777> creatureQuads = new ArrayList<>();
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
				class_2960 id = sprite.method_45851().method_45816();
				// Each quad is classified separately, so one layer can give up some of its quads
				// and keep the rest.
				if (!isCreatureTexture(id)) {
					continue;
				}

				creatureQuads.add(quad);
				iterator.remove();
			}

			if (creatureQuads.isEmpty()) {
				continue;
			}

			ItemStackRenderStateLayerAccessor layerAccessor = (ItemStackRenderStateLayerAccessor) layer;
			class_1921 renderType = layerAccessor.punchy$renderType();
			// The quads are re-added at the end of the list rather than at their original
			// positions.
			if (renderType == null) {
				// Nothing to render the creature with, put quads back (by re-adding them) and keep default behavior.
				quads.addAll(creatureQuads);
				continue;
			}

			class_10444.class_10445 foilType = layerAccessor.punchy$foilType();
			class_804 transform = layerAccessor.punchy$transform();
			int[] tintLayers = layerAccessor.punchy$tintLayers();
			// Each extracted layer gets its own tint array: a new empty array when the source has
			// none, or a copy otherwise, so the new layer never shares the source layer's array.
			if (tintLayers == null || tintLayers.length == 0) {
				tintLayers = new int[0];
			} else {
				tintLayers = tintLayers.clone();
			}
			class_1058 particle = layerAccessor.punchy$particleIcon();
			Supplier<Vector3fc[]> extents = (Supplier) layerAccessor.punchy$extents();
			boolean usesBlockLight = layerAccessor.punchy$usesBlockLight();

			extracted.add(new ExtractedLayer(
					creatureQuads,
					renderType,
					foilType,
					transform,
					tintLayers,
					particle,
					extents,
					usesBlockLight
			));
		}

		if (extracted.isEmpty()) {
			return;
		}

		// The new layers are added only after the scan finishes, so the scan covers only the
		// layers that existed at the start.
		for (ExtractedLayer entry : extracted) {
			class_10444.class_10446 target = renderState.method_65601();
			target.method_67992(entry.renderType());
			target.method_65615(entry.foilType());
			target.method_67993(entry.transform());
			target.method_67996(entry.usesBlockLight());

			if (entry.particle() != null) {
				target.method_67994(entry.particle());
			}
			if (entry.extents() != null) {
				target.method_67995((Supplier) entry.extents());
			}

			int[] tint = entry.tintLayers();
			// The array filled here is also passed into LayerData, so the renderer gets the same
			// tint values that were written into the layer.
			int[] dst = target.method_65613(tint.length);
			if (tint.length > 0) {
				System.arraycopy(tint, 0, dst, 0, tint.length);
			}

			target.method_65617(
					AxolotlBucketRenderer.INSTANCE,
					new AxolotlBucketRenderer.LayerData(hand, entry.renderType(), entry.foilType(), dst, entry.quads())
			);
		}
	}

	/**
	 * Requires an exact match with one of six item constants; null and empty stacks are never
	 * animated.
	 */
	private static boolean shouldAnimate(class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			return false;
		}
		return stack.method_31574(class_1802.field_28354)
				|| stack.method_31574(class_1802.field_8478)
				|| stack.method_31574(class_1802.field_8108)
				|| stack.method_31574(class_1802.field_8666)
				|| stack.method_31574(class_1802.field_8714)
				|| stack.method_31574(class_1802.field_37533);
	}

	/**
	 * Accepts a sprite only when its lower-cased path starts with "item/", is not one of the six
	 * full-bucket textures, has no "_water" in it, and contains a creature name. For example,
	 * "item/salmon_bucket" and "block/cod" both return false.
	 */
	private static boolean isCreatureTexture(class_2960 name) {
		if (name == null) {
			return false;
		}
		String path = name.method_12832();
		if (path == null) {
			return false;
		}
		String normalized = path.toLowerCase(Locale.ROOT);
		if (!normalized.startsWith("item/")) {
			return false;
		}
		if (normalized.equals("item/axolotl_bucket")
				|| normalized.equals("item/tropical_fish_bucket")
				|| normalized.equals("item/pufferfish_bucket")
				|| normalized.equals("item/cod_bucket")
				|| normalized.equals("item/salmon_bucket")
				|| normalized.equals("item/tadpole_bucket")) {
			return false;
		}
		if (normalized.contains("_water")) {
			return false;
		}
		// This is a substring test, so any other "item/" path that contains one of these words is
		// treated as a creature texture.
		return normalized.contains("axolotl")
				|| normalized.contains("tropical_fish")
				|| normalized.contains("pufferfish")
				|| normalized.contains("cod")
				|| normalized.contains("salmon")
				|| normalized.contains("tadpole");
	}

	/**
	 * Holds a copy of one source layer's render settings together with the creature quads taken
	 * from it.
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
		) {
	}
}
