/*
 * Item renderer that draws the extracted creature quads with spring motion for each hand. On each
 * call it chooses a pivot, rotates about it by the pitch and roll from that hand's AxolotlPhysics,
 * scales by the stretch deformation, applies hand sway, and submits the quads. The pivot comes
 * from the item pivot, then the spring pivot, then the global jump pivot, with X mirrored for the
 * left hand. Physics state is stored per hand in a static map and advances by one step on every
 * render call, so the springs move at a rate set by how often this renderer runs.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.PunchyClient;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_10444;
import net.minecraft.class_10515;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_777;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/**
 * Renders extracted bucket quads with a per-hand spring pose.
 */
public final class AxolotlBucketRenderer implements class_10515<AxolotlBucketRenderer.LayerData> {
	static final AxolotlBucketRenderer INSTANCE = new AxolotlBucketRenderer();

	private AxolotlBucketRenderer() {
	}

	/**
	 * Entries are created on first use; a null hand shares the field_5808 entry.
	 */
	private static final EnumMap<class_1268, AxolotlPhysics> PHYSICS = new EnumMap<>(class_1268.class);

	public record LayerData(
			class_1268 hand,
			class_1921 renderType,
			class_10444.class_10445 foilType,
			int[] tintLayers,
			List<class_777> quads
		) {
	}

	@Override
	public @Nullable LayerData method_65695(class_1799 stack) {
		return null;
	}

	@Override
	public void method_65694(@Nullable LayerData data,
			class_811 context,
			class_4587 poseStack,
			class_11659 collector,
			int light,
			int overlay,
			boolean foilActive,
			int seed) {
		if (data == null || data.renderType == null || data.quads == null || data.quads.isEmpty()) {
			return;
		}

		// Null is mapped the same way stateFor maps it, so the pose, pivot and physics lookups all
		// refer to the same hand.
		class_1268 hand = data.hand == null ? class_1268.field_5808 : data.hand;
		// The pose is read for the hand being rendered.
		PunchyClient.JumpSpringPose pose = PunchyClient.jumpSpringPose(hand);

		boolean left = hand == class_1268.field_5810;
		class_243 tuningPivot = VanillaProxyContext.getItemPivot(hand);
		class_243 contextPivot = tuningPivot != null ? tuningPivot : VanillaProxyContext.getSpringPivot(hand);

		float pivotX;
		float pivotY;
		float pivotZ;

		if (contextPivot != null) {
			pivotX = (float) contextPivot.method_10216();
			pivotY = (float) contextPivot.method_10214();
			pivotZ = (float) contextPivot.method_10215();
		} else {
			PunchyClient.JumpSpringPivot pivot = PunchyClient.jumpSpringPivot();
			pivotX = pivot.x();
			pivotY = pivot.y();
			pivotZ = pivot.z();
		}
		// Negating X reflects the pivot across the body for the left hand.
		if (left) {
			pivotX = -pivotX;
		}

		// This translation and the matching inverse translation below make the rotations happen
		// about the pivot rather than about the origin.
		poseStack.method_46416(pivotX, pivotY, pivotZ);

		AxolotlPhysics physics = stateFor(hand);
		PunchyClient.CameraDrift drift = PunchyClient.cameraDrift();
		physics.update(pose, left, drift);
		float pitch = physics.getPitch();
		float roll = physics.getRoll();

		// Mirror pitch/roll for the left hand.
		if (left) {
			// The two half-turns about different axes surround the pitch and roll rotations.
			poseStack.method_22907(class_7833.field_40716.rotation(3.1415927F));
		}
		if (pitch != 0.0F) {
			poseStack.method_22907(class_7833.field_40714.rotation(pitch));
		}
		if (roll != 0.0F) {
			poseStack.method_22907(class_7833.field_40718.rotation(roll));
		}
		if (left) {
			poseStack.method_22907(class_7833.field_40715.rotation(3.1415927F));
		}

		poseStack.method_46416(-pivotX, -pivotY, -pivotZ);

		float jumpDeformation = physics.getDeformation();
		// Example: a deformation of 0.2 scales Y by 1.2 and X and Z by 0.9. Values within 0.001 of
		// zero skip scaling completely.
		if (Math.abs(jumpDeformation) > 0.001f) {
			float jumpSy = 1.0f + jumpDeformation;
			float jumpSxz = 1.0f - (jumpDeformation * 0.5f);
			poseStack.method_22905(jumpSxz, jumpSy, jumpSxz);
		}

		HandSwayPhysics swayPhysics = HandSwayPhysics.get();
		swayPhysics.applyElasticity(poseStack, 1.0f);

		collector.method_73480(
				poseStack,
				context,
				light,
				overlay,
				seed,
				data.tintLayers,
				data.quads,
				data.renderType,
				data.foilType
		);
	}

	public void method_72175(Consumer<Vector3fc> consumer) {
	}

	/**
	 * Null is mapped to field_5808, which matches how the render method handles a null hand.
	 */
	private static AxolotlPhysics stateFor(class_1268 hand) {
		class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
		return PHYSICS.computeIfAbsent(resolved, h -> new AxolotlPhysics());
	}
}
