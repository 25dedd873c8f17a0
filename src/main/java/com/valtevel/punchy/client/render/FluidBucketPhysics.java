/*
 * Turns the jump spring pose and camera drift into three smoothed values, pitch, roll and slosh,
 * each driven by its own damped spring. update is meant to be called once per step: it feeds
 * impulses into the springs, advances them toward their targets and caches the results. The
 * getters return those cached results until the next call, and 0 before the first one.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.PunchyClient;

import net.minecraft.class_3532;

final class FluidBucketPhysics {

  private final SpringAxis pitchSpring = new SpringAxis(0.035f, 0.92f, 0.08f);
  private final SpringAxis rollSpring  = new SpringAxis(0.035f, 0.92f, 0.08f);
  private final SpringAxis sloshSpring = new SpringAxis(0.08f, 0.86f, 0.22f);
  private float lastDrive = 0f;
  private float pitch;
  private float roll;
  private float slosh;

  void update(PunchyClient.JumpSpringPose spring, PunchyClient.CameraDrift drift, boolean mainLeft) {
    float targetRoll  = spring.rotZ() * 0.25f;
    float targetPitch = spring.rotX() * 0.18f;
    // Slosh gets a kick from the step-to-step change of drive, scaled by -0.5 and ignored within
    // ±0.02. For example, drive going from 0 to -0.1 gives accel -0.1 and an impulse of +0.05. The
    // first call measures against 0.
    float drive = -spring.offY() * 1.2f;
    float accel = drive - lastDrive;
    if (accel < -0.02f) {
      sloshSpring.impulse(accel * -0.5f);
    } else if (accel > 0.02f) {
      sloshSpring.impulse(-accel * 0.5f);
    }
    float yawNorm   = class_3532.method_15363(drift.yawDeg(),   -30f, 30f);
    float pitchNorm = class_3532.method_15363(drift.pitchDeg(), -20f, 20f);
    float yawImpulse   = (yawNorm   * 0.0012f);
    float rawPitch     = (pitchNorm * 0.0011f);
    float pitchImpulse = mainLeft ? rawPitch : -rawPitch;
    rollSpring.impulse(yawImpulse);
    pitchSpring.impulse(pitchImpulse);
    // Yaw adds slosh of a fixed negative sign whatever its direction: a yaw of 30 gives a 0.036
    // roll impulse and -0.0126 slosh.
    sloshSpring.impulse(Math.abs(yawImpulse) * -0.35f);
    pitch = pitchSpring.update(targetPitch);
    roll  = rollSpring.update(targetRoll);
    slosh = sloshSpring.update(0f);
    lastDrive = drive;
  }

  float getPitch() {
    return pitch;
  }

  float getRoll() {
    return roll;
  }

  float getSlosh() {
    return slosh;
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
     * Adds stiffness times the error to velocity, clamps it to ±maxVelocity, then damps it. For
     * example, the pitch spring at value 0 with target 1 reaches velocity 0.035, damped to 0.0322,
     * and value 0.0322.
     */
    float update(float target) {
      float accelerationForce = (target - value) * stiffness;
      velocity += accelerationForce;
      velocity = class_3532.method_15363(velocity, -maxVelocity, maxVelocity);
      velocity *= damping;
      value += velocity;
      float delta = target - value;
      // Damp overshoot when moving away from the target
      if (Math.signum(velocity) != Math.signum(delta)) {
        velocity *= 0.25f;
      }
      // Snaps to the target once both error and speed are under 0.005, so the value settles
      // exactly.
      if (Math.abs(delta) < 0.005f && Math.abs(velocity) < 0.005f) {
        value = target;
        velocity = 0f;
      }
      return value;
    }

    void impulse(float delta) {
      velocity += delta;
    }
  }

}
