/*
 * Drives the pitch, roll and stretch of the bucket contents with three damped springs. Each update
 * turns the jump pose into spring targets, adds impulses based on the frame-to-frame change in
 * vertical offset and on clamped camera drift, then steps each spring once. The getters return the
 * values from the most recent update, and each instance keeps its own lastDrive.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.PunchyClient;

import net.minecraft.class_3532;

/**
 * Simple spring physics for bucket swing/jump offsets.
 */
public class AxolotlPhysics {
	private final SpringAxis pitchSpring;
	private final SpringAxis rollSpring;
	private final SpringAxis stretchSpring;

	private float lastDrive = 0f;

	private float pitch;
	private float roll;
	private float stretchDeformation;

	public AxolotlPhysics() {
		this.pitchSpring = new SpringAxis(0.08f, 0.9f, 0.10f);
		this.rollSpring = new SpringAxis(0.09f, 0.9f, 0.12f);
		this.stretchSpring = new SpringAxis(0.15f, 0.85f, 0.30f);
	}

	public void update(PunchyClient.JumpSpringPose pose, boolean leftHand, PunchyClient.CameraDrift drift) {
		float rollTarget = pose.rotZ() * 0.4f;
		float pitchTarget = (pose.rotX() * 0.2f) - (pose.rotZ() * 0.05f);

		float offsetTarget = -pose.offY() * 1.0f;
		// delta is the change in negated offY since the previous update; on the first call it is
		// measured against 0.
		float delta = offsetTarget - lastDrive;

		// Fires when the previous drive was below -0.01 and has now risen by more than 0.02.
		if (lastDrive < -0.01f && delta > 0.02f) {
			stretchSpring.impulse(-0.15f);
			pitchSpring.impulse(-0.02f);
		}

		// Example: a delta of -0.05 adds -0.075 to stretch, -0.007 to roll and 0.0075 to pitch. A
		// delta between -0.035 and 0.035 adds nothing in this block.
		if (delta < -0.035f) {
			stretchSpring.impulse(delta * 1.5f);
			rollSpring.impulse(delta * 0.14f);
			pitchSpring.impulse(-delta * 0.15f);
		} else if (delta > 0.035f) {
			stretchSpring.impulse(-delta * 1.5f);
			rollSpring.impulse(delta * 0.21f);
			pitchSpring.impulse(-delta * 0.19f);
		}

		// The clamps cap the yaw impulse at ±0.045 (30 × 0.0015) and the pitch impulse at ±0.03
		// (20 × 0.0015).
		float yawImpulse = -class_3532.method_15363(drift.yawDeg(), -30.0f, 30.0f) * 0.0015f;
		float pitchImpulse = class_3532.method_15363(drift.pitchDeg(), -20.0f, 20.0f) * 0.0015f;
		float mirroredPitchImpulse = leftHand ? pitchImpulse : -pitchImpulse;
		float forwardImpulse = yawImpulse * 0.6f;

		rollSpring.impulse(0.0f);
		pitchSpring.impulse(forwardImpulse + mirroredPitchImpulse * 0.4f);
		stretchSpring.impulse(Math.abs(forwardImpulse) * -0.5f);

		pitch = pitchSpring.update(pitchTarget);
		roll = rollSpring.update(rollTarget);
		// The stretch spring always pulls back toward 0, so any deformation comes only from
		// impulses.
		stretchDeformation = stretchSpring.update(0.0f);

		lastDrive = offsetTarget;
	}

	public float getPitch() {
		return pitch;
	}

	public float getRoll() {
		return roll;
	}

	public float getDeformation() {
		return stretchDeformation;
	}

	private static final class SpringAxis {
		private final float stiffness;
		private final float damping;
		private final float maxVelocity;

		private float value;
		private float velocity;

		SpringAxis(float stiffness, float damping, float maxVelocity) {
			this.stiffness = stiffness;
			this.damping = damping;
			this.maxVelocity = maxVelocity;
		}

		/**
		 * Example with stiffness 0.08 and damping 0.9, moving from 0 toward 1: accel is 0.08,
		 * velocity 0.08 stays under the 0.10 cap, damping gives 0.072, and the value becomes
		 * 0.072.
		 */
		float update(float target) {
			float accel = (target - value) * stiffness;
			velocity += accel;
			velocity = class_3532.method_15363(velocity, -maxVelocity, maxVelocity);
			velocity *= damping;

			value += velocity;

			float delta = target - value;
			// When the velocity points away from the remaining distance, the spring has overshot,
			// so its velocity is cut to a quarter.
			if (Math.signum(velocity) != Math.signum(delta)) {
				velocity *= 0.25f;
			}

			// Once both the remaining distance and the velocity are under 0.01, the spring snaps
			// to the target and stops.
			if (Math.abs(delta) < 0.01f && Math.abs(velocity) < 0.01f) {
				value = target;
				velocity = 0.0f;
			}
			return value;
		}

		/**
		 * Impulses add to the velocity with no limit here; the next update applies the maxVelocity
		 * clamp.
		 */
		void impulse(float delta) {
			velocity += delta;
		}
	}
}
