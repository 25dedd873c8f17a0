/*
 * Keeps a force-render strength in the range 0 to 1 for each hand, held in two static fields. Only
 * field_5810 selects the off-hand slot; every other value, including null, uses the main-hand
 * slot. The setters clamp their input, lerpForceRender eases toward a target, and isForceRender
 * treats any strength above 0.01 as on.
 */
package com.valtevel.punchy.client.render;

import net.minecraft.class_1268;

/**
 * Tracks per-hand overrides that force vanilla hand rendering.
 */
public final class ArmAnimationOverrides {

	private static float forceMainHand = 0.0f;
	private static float forceOffHand = 0.0f;

	private ArmAnimationOverrides() {
	}

	public static void setForceRender(class_1268 hand, boolean force) {
		setForceRender(hand, force ? 1.0f : 0.0f);
	}

	public static void setForceRender(class_1268 hand, float strength) {
		if (hand == class_1268.field_5810) {
			forceOffHand = Math.max(0.0f, Math.min(1.0f, strength));
		} else {
			forceMainHand = Math.max(0.0f, Math.min(1.0f, strength));
		}
	}

	/**
	 * Both target and amount are clamped. Example: starting at 0 with target 1 and amount 0.25
	 * gives 0.25, and a second call gives 0.4375. Any amount of 1 or more jumps straight to the
	 * target.
	 */
	public static void lerpForceRender(class_1268 hand, float target, float amount) {
		float clamped = Math.max(0.0f, Math.min(1.0f, target));
		if (hand == class_1268.field_5810) {
			forceOffHand = lerp(forceOffHand, clamped, amount);
		} else {
			forceMainHand = lerp(forceMainHand, clamped, amount);
		}
	}

	private static float lerp(float current, float target, float amount) {
		return current + (target - current) * Math.max(0.0f, Math.min(1.0f, amount));
	}

	public static boolean isForceRender(class_1268 hand) {
		float value = hand == class_1268.field_5810 ? forceOffHand : forceMainHand;
		// The threshold lets a value that is eased toward 0, and never lands exactly on 0, still
		// read as off.
		return value > 0.01f;
	}

	public static float forceStrength(class_1268 hand) {
		return hand == class_1268.field_5810 ? forceOffHand : forceMainHand;
	}

	public static void clear(class_1268 hand) {
		setForceRender(hand, 0.0f);
	}

	public static void clearAll() {
		forceMainHand = 0.0f;
		forceOffHand = 0.0f;
	}
}
