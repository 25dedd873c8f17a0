/*
 * Draws the fluid inside a held bucket with motion-driven tilt, squash and wave, kept separately
 * for each hand. method_65694 is the entry point. It reads the jump pose and camera drift from
 * PunchyClient and advances that hand's FluidBucketPhysics. It then transforms the caller's matrix
 * stack and either submits the layer's own quads or draws a proxy item stack through renderProxy.
 * Last, maybeSpawnParticles emits a particle. Motion state lives in static EnumMaps keyed by hand,
 * so every call for the same hand shares it.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.mixin.accessor.ItemStackRenderStateAccessor;
import com.valtevel.punchy.mixin.accessor.ItemStackRenderStateLayerAccessor;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_10515;
import net.minecraft.class_11566;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2392;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5819;
import net.minecraft.class_777;
import net.minecraft.class_7833;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

final class FluidBucketRenderer implements class_10515<FluidBucketRenderer.LayerData> {
	/**
	 * The constructor is private, so callers reach the renderer only through this instance; all
	 * motion state is static.
	 */
	static final FluidBucketRenderer INSTANCE = new FluidBucketRenderer();

	/**
	 * Spring state for each hand, created on first use by stateFor; the two hands move
	 * independently.
	 */
	private static final EnumMap<class_1268, FluidBucketPhysics> PHYSICS = new EnumMap<>(class_1268.class);
	/**
	 * The method_75260 value at which a particle was last spawned for each hand; a missing entry
	 * reads as Long.MIN_VALUE, so the first call passes the check.
	 */
	private static final EnumMap<class_1268, Long> LAST_PARTICLE_TICK = new EnumMap<>(class_1268.class);
	/**
	 * Value and velocity pairs for the damped springs in updateWaveSpeed, updateWaveEnergy and
	 * updateDriftSway; each pair is read and written together for each hand.
	 */
	private static final EnumMap<class_1268, Float> WAVE_SPEED = new EnumMap<>(class_1268.class);
	private static final EnumMap<class_1268, Float> WAVE_SPEED_VEL = new EnumMap<>(class_1268.class);
	private static final EnumMap<class_1268, Float> WAVE_ENERGY = new EnumMap<>(class_1268.class);
	private static final EnumMap<class_1268, Float> WAVE_ENERGY_VEL = new EnumMap<>(class_1268.class);
	private static final EnumMap<class_1268, Float> DRIFT_SWAY = new EnumMap<>(class_1268.class);
	private static final EnumMap<class_1268, Float> DRIFT_SWAY_VEL = new EnumMap<>(class_1268.class);
	/**
	 * Stack carried by the milk particle.
	 */
	private static final class_1799 MILK_STACK = new class_1799(class_1802.field_8103);
	/**
	 * Proxy stacks drawn instead of the bucket's own quads, picked by FluidType in renderProxy.
	 */
	private static final class_1799 WATER_PROXY = new class_1799(class_1802.field_8764);
	private static final class_1799 LAVA_PROXY = new class_1799(class_1802.field_8487);
	private static final class_1799 MILK_PROXY = new class_1799(class_1802.field_8341);

	enum FluidType {
		WATER,
		LAVA,
		MILK
	}

	/**
	 * Input for one layer: hand selects the spring state, with null treated as field_5808. type
	 * selects the proxy, the tuning profile and the particle. The other fields are passed straight
	 * to method_73480 when the proxy is skipped.
	 */
	record LayerData(class_1268 hand, FluidType type, class_1921 renderType, class_10444.class_10445 foilType, int[] tintLayers, List<class_777> quads) {
	}


	private FluidBucketRenderer() {
	}

	@Override
	@Nullable
	public LayerData method_65695(class_1799 stack) {
		return null;
	}

	@Override
	public void method_65694(@Nullable LayerData data, class_811 renderMode, class_4587 matrices,
							 class_11659 submitNodeCollector, int lightCoords, int overlayCoords,
							 boolean hasFoil, int seed) {
		// Without a render type and at least one quad nothing is drawn, and this return also skips
		// the physics update and particles for the call.
		if (data == null || data.renderType == null || data.quads == null || data.quads.isEmpty()) {
			return;
		}
		// Same fallback as stateFor, so a null hand and field_5808 resolve to the same spring
		// state.
		class_1268 hand = data.hand == null ? class_1268.field_5808 : data.hand;
		boolean left = hand == class_1268.field_5810;
		PunchyClient.JumpSpringPose pose = PunchyClient.jumpSpringPose(hand);
		PunchyClient.CameraDrift drift = PunchyClient.cameraDrift();
		FluidBucketPhysics physics = stateFor(hand);
		// update runs on every call that gets past the early return.
		physics.update(pose, drift, left);
		// Tilt is limited to ±0.12 by method_15363 before being used as a rotation angle, so a
		// large physics value still gives a bounded lean.
		float pitch = class_3532.method_15363(physics.getPitch(), -0.12f, 0.12f);
		float roll = class_3532.method_15363(physics.getRoll(), -0.12f, 0.12f);
		float slosh = physics.getSlosh();
		float pivotX = left ? -0.0f : 0.0f;
		float pivotY = 0.08f;
		float pivotZ = 0.0f;
		// Translating to the pivot, rotating, then translating back turns the tilt around (pivotX,
		// 0.08, pivotZ) instead of the stack origin.
		matrices.method_46416(pivotX, pivotY, pivotZ);
		// For the left hand the tilt is wrapped in half turns around Y (before) and X (after).
		if (left) {
			matrices.method_22907(class_7833.field_40716.rotation(3.1415927f));
		}
		if (pitch != 0.0f) {
			matrices.method_22907(class_7833.field_40714.rotation(pitch));
		}
		if (roll != 0.0f) {
			matrices.method_22907(class_7833.field_40718.rotation(roll));
		}
		if (left) {
			matrices.method_22907(class_7833.field_40715.rotation(3.1415927f));
		}
		matrices.method_46416(-pivotX, -pivotY, -pivotZ);
		// Slosh below 0.0005 in magnitude is ignored. Otherwise the model is lifted and stretched
		// on Y while narrowed on X/Z. Slosh 0.1 gives a lift of 0.045, a Y scale of 1.04 and an
		// X/Z scale of 0.98; a negative slosh lowers and flattens it.
		if (Math.abs(slosh) > 0.0005f) {
			float sloshDy = slosh * 0.45f;
			float sloshSy = 1.0f + slosh * 0.4f;
			float sloshSxz = 1.0f - slosh * 0.2f;
			matrices.method_46416(0.0f, sloshDy, 0.0f);
			matrices.method_22905(sloshSxz, sloshSy, sloshSxz);
		}
		// Energy and speed are fixed here, so the three wave values differ only by formula and by
		// the pitch flag.
		float waveEnergy = 0.75f;
		float waveSpeed = 0.16f;
		float wave = computeWave(hand, drift, waveEnergy, waveSpeed);
		float wavePitch = computeWaveTilt(hand, drift, waveEnergy, waveSpeed, true);
		float waveRoll = computeWaveTilt(hand, drift, waveEnergy, waveSpeed, false);
		// In the milk case the layer's own quads and tint layers can be submitted directly; every
		// other case goes through renderProxy.
		if (shouldSkipProxy(data.type)) {
			submitNodeCollector.method_73480(matrices, renderMode, lightCoords, overlayCoords, seed, data.tintLayers, data.quads,
					data.renderType, data.foilType);
		} else {
			renderProxy(data, renderMode, matrices, submitNodeCollector, lightCoords, overlayCoords, seed, pivotX, pivotY, pivotZ,
					wave, wavePitch, waveRoll);
		}
		maybeSpawnParticles(data.type, hand, pose, drift, pitch, roll, slosh);
	}

	public void method_72175(Consumer<Vector3fc> consumer) {}

	/**
	 * computeIfAbsent returns the same object on later calls, so the physics state carries across
	 * frames.
	 */
	private static FluidBucketPhysics stateFor(class_1268 hand) {
		class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
		return PHYSICS.computeIfAbsent(resolved, h -> new FluidBucketPhysics());
	}

	private static void renderProxy(LayerData data, class_811 renderMode, class_4587 matrices,
										class_11659 submitNodeCollector, int lightCoords, int overlayCoords,
										int seed, float pivotX, float pivotY, float pivotZ,
										float wave, float wavePitch, float waveRoll) {
		class_1799 proxy = switch (data.type) {
			case WATER -> WATER_PROXY;
			case LAVA -> LAVA_PROXY;
			case MILK -> MILK_PROXY;
		};
		// Draws nothing if method_7960 is true for the proxy or if method_1551 gives no instance.
		if (proxy.method_7960()) {
			return;
		}
		class_310 mc = class_310.method_1551();
		if (mc == null) {
			return;
		}
		class_1937 world = mc.field_1687;
		class_10442 itemRenderer = mc.method_65386();
		// A fresh render state is filled on each call, so no layer data from an earlier frame
		// reaches the proxy.
		class_10444 state = new class_10444();
		class_243 entityPos = class_243.field_1353;
		// The holder passed to method_65598 supplies the current world, the origin as position,
		// field_6283 of field_1724 (0 when that is null) and field_1724 itself.
		class_11566 holder = new class_11566() {
			@Override
			public class_1937 method_73183() {
				return world;
			}

			@Override
			public class_243 method_73189() {
				return entityPos;
			}

			@Override
			public float method_73188() {
				return mc.field_1724 != null ? mc.field_1724.field_6283 : 0.0F;
			}

			@Override
			public class_1309 method_72393() {
				return mc.field_1724;
			}
		};
		itemRenderer.method_65598(state, proxy, renderMode, world, holder, 0);
		// This must run after method_65598 fills the layers and before method_65604 draws them;
		// otherwise each layer would keep its own transform on top of the tuning below.
		neutralizeDisplayTransforms(state);

		FluidProxyTuning.Profile tune = FluidProxyTuning.get(toProxyKind(data.type));
		// Everything up to the matching method_22909 applies only to the proxy. The pop keeps
		// tuning and wave transforms out of the caller's stack, so the two calls must stay paired.
		matrices.method_22903();
		// A null profile skips tuning. The order is translate, then Z, X and Y rotations in
		// degrees, then uniform scale; the default profiles give a lift of 0.06 and a scale of
		// 0.58.
		if (tune != null) {
			if (tune.offX != 0 || tune.offY != 0 || tune.offZ != 0) {
				matrices.method_46416(tune.offX, tune.offY, tune.offZ);
			}
			if (tune.rotZ != 0) {
				matrices.method_22907(class_7833.field_40718.rotationDegrees(tune.rotZ));
			}
			if (tune.rotX != 0) {
				matrices.method_22907(class_7833.field_40714.rotationDegrees(tune.rotX));
			}
			if (tune.rotY != 0) {
				matrices.method_22907(class_7833.field_40716.rotationDegrees(tune.rotY));
			}
			if (tune.scale != 1.0f) {
				matrices.method_22905(tune.scale, tune.scale, tune.scale);
			}
		}

		// The same squash and stretch as slosh but with larger factors: a wave of 0.04 lifts by
		// about 0.027, scales Y to about 1.022 and scales X/Z to about 0.986.
		if (Math.abs(wave) > 0.0005f) {
			float waterDy = wave * 0.666f;
			float waterSy = 1.0f + wave * 0.54f;
			float waterSxz = 1.0f - wave * 0.342f;
			matrices.method_46416(0.0f, waterDy, 0.0f);
			matrices.method_22905(waterSxz, waterSy, waterSxz);
		}
		// Wave tilt is limited to ±0.03 and applied around the same pivot as the main tilt, after
		// tuning, so it rocks the tuned proxy.
		float localPitch = class_3532.method_15363(wavePitch, -0.03f, 0.03f);
		float localRoll = class_3532.method_15363(waveRoll, -0.03f, 0.03f);
		if (Math.abs(localPitch) > 0.0005f || Math.abs(localRoll) > 0.0005f) {
			matrices.method_46416(pivotX, pivotY, pivotZ);
			if (localPitch != 0.0f) {
				matrices.method_22907(class_7833.field_40714.rotation(localPitch));
			}
			if (localRoll != 0.0f) {
				matrices.method_22907(class_7833.field_40718.rotation(localRoll));
			}
			matrices.method_46416(-pivotX, -pivotY, -pivotZ);
		}
		state.method_65604(matrices, submitNodeCollector, lightCoords, overlayCoords, seed);
		matrices.method_22909();
	}

	/**
	 * A switch expression over an enum must cover every constant, so adding a FluidType without a
	 * matching case here stops compilation.
	 */
	private static FluidProxyTuning.Kind toProxyKind(FluidType type) {
		return switch (type) {
			case WATER -> FluidProxyTuning.Kind.WATER;
			case LAVA -> FluidProxyTuning.Kind.LAVA;
			case MILK -> FluidProxyTuning.Kind.MILK;
		};
	}

	/**
	 * Returns true only when the type is MILK, method_1551 and field_1724 are present, method_6115
	 * is true and method_6030 matches field_8103; if any check fails, the proxy is drawn.
	 */
	private static boolean shouldSkipProxy(FluidType type) {
		if (type != FluidType.MILK) {
			return false;
		}
		class_310 mc = class_310.method_1551();
		if (mc == null || mc.field_1724 == null) {
			return false;
		}
		if (!mc.field_1724.method_6115()) {
			return false;
		}
		class_1799 in = mc.field_1724.method_6030();
		return in != null && in.method_31574(class_1802.field_8103);
	}


	/**
	 * Sets each active layer's transform to field_4284. States or layers that don't implement the
	 * accessor mixins are left untouched.
	 */
	private static void neutralizeDisplayTransforms(class_10444 state) {
		if (!(state instanceof ItemStackRenderStateAccessor access)) {
			return;
		}
		class_10444.class_10446[] layers = access.punchy$layers();
		int n = access.punchy$activeLayerCount();
		if (layers == null || n <= 0) {
			return;
		}
		// The loop is bounded by both the active count and the array length, so an active count
		// larger than the array cannot index past its end.
		for (int i = 0; i < n && i < layers.length; i++) {
			class_10444.class_10446 layer = layers[i];
			if (!(layer instanceof ItemStackRenderStateLayerAccessor layerAccess)) {
				continue;
			}
			class_804 transform = layerAccess.punchy$transform();
			if (transform != null && transform != class_804.field_4284) {
				layerAccess.punchy$setTransform(class_804.field_4284);
			}
		}
	}

	/**
	 * Spawns at most one particle per hand for each method_75260 value, because any call whose
	 * value is not newer than the stored one returns early.
	 */
	private static void maybeSpawnParticles(FluidType type, class_1268 hand, PunchyClient.JumpSpringPose pose,
											 PunchyClient.CameraDrift drift, float pitch, float roll, float slosh) {
		class_310 mc = class_310.method_1551();
		if (mc == null || mc.field_1687 == null || mc.field_1724 == null) {
			return;
		}
		if (type == null) {
			return;
		}
		float strength = Math.abs(pitch) + Math.abs(roll) + Math.abs(slosh) * 2.0f;
		float movement = Math.abs(pose.offY()) + Math.abs(drift.yawDeg()) * 0.01f + Math.abs(drift.pitchDeg()) * 0.01f;
		long now = mc.field_1687.method_75260();
		long last = LAST_PARTICLE_TICK.getOrDefault(hand, Long.MIN_VALUE);
		if (now <= last) {
			return;
		}
		LAST_PARTICLE_TICK.put(hand, now);
		// When VanillaProxyContext gives no position, the particle starts 0.35 units along the
		// normalized method_5720 vector from method_33571.
		class_243 pos = VanillaProxyContext.getItemWorldPos(hand);
		if (pos == null) {
			class_243 eye = mc.field_1724.method_33571();
			class_243 look = mc.field_1724.method_5720().method_1029();
			pos = eye.method_1019(look.method_1021(0.35));
		}
		class_2394 particle = switch (type) {
			case WATER -> class_2398.field_11202;
			case LAVA -> class_2398.field_11239;
			case MILK -> new class_2392(class_2398.field_11218, MILK_STACK);
		};
		class_5819 rand = mc.field_1687.field_9229;
		// Random offsets spread spawns over ±0.04 in X and Z and ±0.02 in Y.
		double ox = (rand.method_43058() - 0.5) * 0.08;
		double oy = (rand.method_43058() - 0.5) * 0.04;
		double oz = (rand.method_43058() - 0.5) * 0.08;
		// Upward speed is 0.01 plus |slosh|×0.02 capped at 0.02, so it ranges from 0.01 to 0.03; a
		// slosh of 0.5 gives 0.02.
		double vy = 0.01 + class_3532.method_15350(Math.abs(slosh) * 0.02, 0.0, 0.02);
		mc.field_1687.method_8406(particle, pos.field_1352 + ox, pos.field_1351 + oy, pos.field_1350 + oz, 0.0, vy, 0.0);
	}

	/**
	 * Sums three method_15374/method_15362 terms of the scaled time, weighted 0.55, 0.3 and 0.15
	 * of base. It then adds a yaw swirl and limits the result to ±0.055×energy. At energy 0.75,
	 * base is 0.1269, the limit is ±0.04125 and a yaw of 25 or more adds 0.01875.
	 */
	private static float computeWave(class_1268 hand, PunchyClient.CameraDrift drift, float waveEnergy, float waveSpeed) {
		class_310 mc = class_310.method_1551();
		if (mc == null || mc.field_1687 == null) {
			return 0.0f;
		}
		// A fraction in [0, 1) taken from System.nanoTime modulo one second, added to the
		// method_75260 value.
		float partialTicks = (System.nanoTime() % 1_000_000_000L) / 1_000_000_000.0f;
		if (waveEnergy < 0.005f) {
			return 0.0f;
		}
		float time = (mc.field_1687.method_75260() + partialTicks) * waveSpeed;
		// The field_5810 hand is shifted 0.6 in phase so the two hands don't move in step.
		float phase = hand == class_1268.field_5810 ? 0.6f : 0.0f;
		float swirl = class_3532.method_15363(drift.yawDeg(), -25.0f, 25.0f) * 0.001f * waveEnergy;
		float base = 0.1692f * waveEnergy;
		float wave = 0.0f;
		wave += class_3532.method_15374(time + phase) * (base * 0.55f);
		wave += class_3532.method_15374(time * 0.67f + phase + 1.7f) * (base * 0.3f);
		wave += class_3532.method_15362(time * 1.12f + phase + 0.4f) * (base * 0.15f);
		wave += swirl;
		return class_3532.method_15363(wave, -0.055f * waveEnergy, 0.055f * waveEnergy);
	}

	/**
	 * Runs the time at 1.1× computeWave's speed with base 0.1116×energy; the pitch flag picks one
	 * of two term sets. Once |yaw| exceeds 1, the oscillation is dropped and only yawBias is kept;
	 * otherwise the sum is scaled by 0.45 and biased. Yaw 10 at energy 0.75 gives a yawBias of
	 * 0.0045.
	 */
	private static float computeWaveTilt(class_1268 hand, PunchyClient.CameraDrift drift, float waveEnergy, float waveSpeed, boolean pitch) {
		class_310 mc = class_310.method_1551();
		if (mc == null || mc.field_1687 == null) {
			return 0.0f;
		}
		float partialTicks = (System.nanoTime() % 1_000_000_000L) / 1_000_000_000.0f;
		if (waveEnergy < 0.005f) {
			return 0.0f;
		}
		float time = (mc.field_1687.method_75260() + partialTicks) * (waveSpeed * 1.1f);
		float phase = hand == class_1268.field_5810 ? 0.6f : 0.0f;
		float yaw = class_3532.method_15363(drift.yawDeg(), -25.0f, 25.0f);
		float yawN = Math.abs(yaw);
		float yawBias = Math.copySign(yawN * 0.0006f * waveEnergy, yaw);
		float base = 0.1116f * waveEnergy;
		float wave = 0.0f;
		if (pitch) {
			wave += class_3532.method_15374(time * 0.82f + phase) * (base * 0.5f);
			wave += class_3532.method_15374(time * 0.53f + phase + 1.3f) * (base * 0.3f);
			wave += class_3532.method_15362(time * 1.05f + phase + 0.2f) * (base * 0.2f);
		} else {
			wave += class_3532.method_15362(time * 0.88f + phase) * (base * 0.5f);
			wave += class_3532.method_15362(time * 0.57f + phase + 0.9f) * (base * 0.3f);
			wave += class_3532.method_15374(time * 1.1f + phase + 0.6f) * (base * 0.2f);
		}
		if (yawN > 1.0f) {
			wave = yawBias;
		} else {
			wave = wave * 0.45f + yawBias;
		}
		// Only the roll result gets drift sway, so the sway spring advances once for each call
		// made with pitch false.
		if (!pitch) {
			wave += updateDriftSway(hand, drift) * waveEnergy;
		}
		return class_3532.method_15363(wave, -0.06f * waveEnergy, 0.06f * waveEnergy);
	}

	/**
	 * Damped spring driven by yaw limited to ±35: force is 0.00035 per degree, velocity keeps 90%
	 * and position keeps 98.5% per call, and position stays within ±0.06. From rest at yaw 35, one
	 * call gives a velocity of 0.011025 and a position of about 0.01086. Both snap to zero once
	 * they fall below 0.0005.
	 */
	private static float updateDriftSway(class_1268 hand, PunchyClient.CameraDrift drift) {
		float pos = DRIFT_SWAY.getOrDefault(hand, 0.0f);
		float vel = DRIFT_SWAY_VEL.getOrDefault(hand, 0.0f);
		float input = class_3532.method_15363(drift.yawDeg(), -35.0f, 35.0f);
		float force = input * 0.00035f;
		vel += force;
		vel *= 0.90f;
		pos += vel;
		pos *= 0.985f;
		pos = class_3532.method_15363(pos, -0.06f, 0.06f);
		if (Math.abs(pos) < 0.0005f && Math.abs(vel) < 0.0005f) {
			pos = 0.0f;
			vel = 0.0f;
		}
		DRIFT_SWAY.put(hand, pos);
		DRIFT_SWAY_VEL.put(hand, vel);
		return pos;
	}

	/**
	 * The target is 6× the sum of the tilt, slosh and motion terms, limited to [0, 1]; a sum of
	 * 0.05 aims at 0.3. The stored value follows through a spring with gain 0.12 and damping 0.82
	 * and snaps to the target within 0.003.
	 */
	private static float updateWaveEnergy(class_1268 hand, PunchyClient.CameraDrift drift, PunchyClient.JumpSpringPose pose,
									  float pitch, float roll, float slosh) {
		float strength = Math.abs(pitch) + Math.abs(roll) + Math.abs(slosh) * 2.0f;
		float movement = Math.abs(pose.offY()) + Math.abs(drift.yawDeg()) * 0.03f + Math.abs(drift.pitchDeg()) * 0.03f;
		class_310 mc = class_310.method_1551();
		if (mc != null && mc.field_1724 != null) {
			class_243 vel = mc.field_1724.method_18798();
			movement += (float) Math.abs(vel.field_1351) * 1.2f;
			movement += (float) Math.hypot(vel.field_1352, vel.field_1350) * 0.9f;
		}
		float target = class_3532.method_15363((strength + movement) * 6.0f, 0.0f, 1.0f);
		float value = WAVE_ENERGY.getOrDefault(hand, 0.0f);
		float vel = WAVE_ENERGY_VEL.getOrDefault(hand, 0.0f);
		float accel = (target - value) * 0.12f;
		vel += accel;
		vel *= 0.82f;
		value += vel;
		value = class_3532.method_15363(value, 0.0f, 1.0f);
		if (Math.abs(value - target) < 0.003f && Math.abs(vel) < 0.003f) {
			value = target;
			vel = 0.0f;
		}
		WAVE_ENERGY.put(hand, value);
		WAVE_ENERGY_VEL.put(hand, vel);
		return value;
	}

	/**
	 * The target is 0.10 + 0.12×energy, so energy 1 aims at 0.22. The value starts at 0.10,
	 * follows with gain 0.10 and damping 0.88, stays within [0.10, 0.24] and snaps within 0.002.
	 */
	private static float updateWaveSpeed(class_1268 hand, float energy) {
		float target = 0.10f + energy * 0.12f;
		float value = WAVE_SPEED.getOrDefault(hand, 0.10f);
		float vel = WAVE_SPEED_VEL.getOrDefault(hand, 0.0f);
		float accel = (target - value) * 0.10f;
		vel += accel;
		vel *= 0.88f;
		value += vel;
		value = class_3532.method_15363(value, 0.10f, 0.24f);
		if (Math.abs(value - target) < 0.002f && Math.abs(vel) < 0.002f) {
			value = target;
			vel = 0.0f;
		}
		WAVE_SPEED.put(hand, value);
		WAVE_SPEED_VEL.put(hand, vel);
		return value;
	}

}
