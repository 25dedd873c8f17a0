/*
 * Adds an in-hand animation step to the end of class_10261's method_64516. It runs only when the
 * class_10004 state is a BoatLidState flagged in hand. The step adds the same stir value to both
 * paddles, built from the state's vy and the camera drift yaw. It then hides the part it takes as
 * the chest body and copies that part's pose onto the state. Finally it advances a damped spring
 * for the lid and writes the result as a rotation. Lid and chest parts are found by reflection
 * over field names and child maps, and found lids are cached per model instance.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.render.BoatLidState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_10004;
import net.minecraft.class_10261;
import net.minecraft.class_3532;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_10261.class)
public class AbstractBoatModelMixin {
	@Shadow
	protected class_630 field_54480; // leftPaddle
	@Shadow
	protected class_630 field_54481; // rightPaddle

	@Unique
	private static final Map<Object, class_630> LID_CACHE = new IdentityHashMap<>();
	@Unique
	private static final String[] LID_NAMES = new String[] {"chest_lid", "lid", "chestlid", "chest_top", "chest", "top"};

	@Inject(method = "method_64516(Lnet/minecraft/class_10004;)V", at = @At("TAIL"))
	private void punchy$applyPaddlePhysics(class_10004 state, CallbackInfo ci) {
		if (!(state instanceof BoatLidState lidState)) {
			return;
		}
		if (!lidState.punchy$isInHand()) {
			return;
		}

		double vy = lidState.punchy$getVy();
		float paddleHw = 1.275F;
		// Only a falling boat (vy below -0.01) adds stir, scaled by 1.275: vy = -0.2 gives 0.255.
		// Rising or near-still boats add nothing.
		float stirFall = vy < -0.01 ? (float) (-vy) * paddleHw : 0.0F;
		// Adds 0.00525 per degree of drift yaw, so 10 degrees gives 0.0525. The sum goes through
		// class_3532.method_15363 with bounds -1.275 and 1.275.
		float yawPush = PunchyClient.cameraDrift().yawDeg() * 0.00525F;
		float stir = class_3532.method_15363(stirFall + yawPush, -paddleHw, paddleHw);
		// Adds to the value the vanilla method left in field_3654, which is why this hook sits at
		// TAIL.
		field_54480.field_3654 += stir;
		field_54481.field_3654 += stir;

		// When no chest is found, the valid flag is cleared so a pose stored by an earlier call is
		// not read as current.
		class_630 chestBody = findChestRoot(this);
		if (chestBody != null) {
			setPartVisible(chestBody, false);
			lidState.punchy$setChestPose(chestBody.field_3657, chestBody.field_3656, chestBody.field_3655, chestBody.field_3654, chestBody.field_3675, chestBody.field_3674);
			lidState.punchy$setChestPoseValid(true);
		} else {
			lidState.punchy$setChestPoseValid(false);
		}

		// Without a lid the spring values are left untouched and lidApplied is not set, so the
		// renderer mixin's HEAD hook can animate the lid instead.
		class_630 chestLid = resolveLidPart(this);
		if (chestLid == null) {
			return;
		}

		float targetOpen = 0.0F;
		// Target grows with fall speed past -0.08: vy = -0.5 gives 0.5 * 0.6 + 0.02 = 0.32, and
		// any vy below about -1.63 is capped at 1.
		if (vy < -0.08) {
			targetOpen = (float) Math.min(1.0, (-vy) * 0.6 + 0.02);
		}
		float open = lidState.punchy$getLidOpen();
		float vel = lidState.punchy$getLidVel();
		float stiffnessModifier = 0.025F;
		float damp = 0.58F;
		// One damped spring step per call. From open 0, vel 0 with target 0.32: acc = 0.008, vel
		// becomes 0.00464 after the 0.58 damping, and open becomes 0.00464. The renderer mixin
		// repeats these constants.
		float acc = (targetOpen - open) * stiffnessModifier;
		vel += acc;
		vel *= damp;
		open += vel;

		// The closed stop bounces, reversing velocity at 0.6 of its size. The open stop below
		// kills velocity instead, keeping open within 0 to 1.
		if (open < 0.0F) {
			open = 0.0F;
			vel = -vel * 0.6F;
		}

		if (open > 1.0F) {
			open = 1.0F;
			vel = 0.0F;
		}

		float snapThreshold = 0.005F;
		// Only with a closed target does a leftover opening below 0.005 snap shut, cutting off the
		// spring's slow tail.
		if (Math.abs(open) < snapThreshold && targetOpen == 0.0F) {
			open = 0.0F;
			vel = 0.0F;
		}

		lidState.punchy$setLidOpen(open);
		lidState.punchy$setLidVel(vel);
		// The renderer's HEAD hook skips its own spring step while this is true; the renderer's
		// state hook clears it each time it fills the state.
		lidState.punchy$setLidApplied(true);
		// Open 1 gives -pi/2, about -1.571, and open 0.5 gives about -0.785. This is the field
		// passed as rotX to setChestPose above.
		chestLid.field_3654 = -open * ((float) Math.PI / 2F);
	}

	@Unique
	private static class_630 resolveLidPart(Object model) {
		if (model == null) {
			return null;
		}
		class_630 cached = LID_CACHE.get(model);
		if (cached != null) {
			return cached;
		}

		class_630 directLid = findLidField(model);
		if (directLid != null) {
			LID_CACHE.put(model, directLid);
			return directLid;
		}

		class_630 root = findRootPart(model);
		if (root == null) {
			return null;
		}

		class_630 found = null;
		for (String candidate : LID_NAMES) {
			found = findChildRecursive(root, candidate);
			if (found != null) {
				break;
			}
		}

		if (found != null) {
			LID_CACHE.put(model, found);
		}
		return found;
	}

	@Unique
	private static class_630 findLidField(Object model) {
		Class<?> current = model.getClass();
		while (current != null && current != Object.class) {
			for (Field field : current.getDeclaredFields()) {
				if (!class_630.class.isAssignableFrom(field.getType())) {
					continue;
				}

				String name = field.getName().toLowerCase(Locale.ROOT);
				if (!name.contains("lid") && !name.contains("chest")) {
					continue;
				}

				try {
					field.setAccessible(true);
					class_630 part = (class_630) field.get(model);
					if (part == null) {
						continue;
					}
					if (name.contains("lid")) {
						return part;
					}
					for (String candidate : LID_NAMES) {
						class_630 found = findChildRecursive(part, candidate);
						if (found != null) {
							return found;
						}
					}
				} catch (IllegalAccessException ignored) {}
			}
			current = current.getSuperclass();
		}
		return null;
	}

	@Unique
	private static String listModelPartFields(Object model) {
		StringBuilder names = new StringBuilder();
		Class<?> current = model.getClass();
		while (current != null && current != Object.class) {
			for (Field field : current.getDeclaredFields()) {
				if (!class_630.class.isAssignableFrom(field.getType())) {
					continue;
				}
				if (!names.isEmpty()) {
					names.append(',');
				}
				names.append(field.getName());
			}
			current = current.getSuperclass();
		}
		return names.toString();
	}

	@Unique
	private static String listRootChildren(Object model) {
		class_630 root = findRootPart(model);
		if (root == null) {
			return "";
		}
		Map<String, class_630> children = getChildren(root);
		if (children == null || children.isEmpty()) {
			return "";
		}
		StringBuilder names = new StringBuilder();
		for (String key : children.keySet()) {
			if (!names.isEmpty()) {
				names.append(',');
			}
			names.append(key);
		}
		return names.toString();
	}

	@Unique
	private static class_630 findChestRoot(Object model) {
		class_630 root = findRootPart(model);
		if (root == null) {
			return null;
		}
		Map<String, class_630> children = getChildren(root);
		if (children == null) {
			return null;
		}
		for (Map.Entry<String, class_630> entry : children.entrySet()) {
			String key = entry.getKey();
			if (key == null) {
				continue;
			}
			String lower = key.toLowerCase(Locale.ROOT);
			if (lower.contains("chest") && !lower.contains("lid")) {
				return entry.getValue();
			}
		}
		for (Map.Entry<String, class_630> entry : children.entrySet()) {
			String key = entry.getKey();
			if (key == null) {
				continue;
			}
			class_630 part = entry.getValue();
			if (part != null && findChildRecursive(part, "lid") != null) {
				return part;
			}
		}
		return null;
	}

	@Unique
	private static void setPartVisible(class_630 part, boolean visible) {
		if (part == null) {
			return;
		}
		try {
			part.field_3665 = visible;
			return;
		} catch (Throwable ignored) {}

		try {
			Field skipField = class_630.class.getDeclaredField("skipDraw");
			skipField.setAccessible(true);
			skipField.setBoolean(part, !visible);
		} catch (Throwable ignored) {}
	}

	@Unique
	private static class_630 findRootPart(Object model) {
		// Without a root() accessor, the model-part field with the most children is taken as root.
		class_630 best = null;
		// Starting at -1 lets a part with no readable children still be chosen. Strict comparison
		// keeps the first field among ties.
		int bestCount = -1;
		Class<?> current = model.getClass();
		// Each class level is checked for root() before its fields are scanned. A root() on a
		// superclass returns at once, discarding any best part picked from subclass fields.
		while (current != null && current != Object.class) {
			try {
				Method method = current.getDeclaredMethod("root");
				if (class_630.class.isAssignableFrom(method.getReturnType())) {
					method.setAccessible(true);
					return (class_630) method.invoke(model);
				}
			} catch (Throwable ignored) {}
			for (Field field : current.getDeclaredFields()) {
				if (!class_630.class.isAssignableFrom(field.getType())) {
					continue;
				}
				try {
					field.setAccessible(true);
					class_630 part = (class_630) field.get(model);
					if (part == null) {
						continue;
					}
					Map<String, class_630> children = getChildren(part);
					int count = children == null ? 0 : children.size();
					if (count > bestCount) {
						best = part;
						bestCount = count;
					}
				} catch (IllegalAccessException ignored) {}
			}
			current = current.getSuperclass();
		}
		return best;
	}

	@Unique
	private static class_630 findChildRecursive(class_630 root, String nameNeedle) {
		if (root == null || nameNeedle == null) {
			return null;
		}
		try {
			class_630 direct = root.method_32086(nameNeedle);
			if (direct != null) {
				return direct;
			}
		} catch (Throwable ignored) {}

		Map<String, class_630> children = getChildren(root);
		if (children == null || children.isEmpty()) {
			return null;
		}

		for (Map.Entry<String, class_630> entry : children.entrySet()) {
			String key = entry.getKey();
			if (key != null && key.toLowerCase(Locale.ROOT).contains(nameNeedle)) {
				return entry.getValue();
			}
		}

		for (class_630 child : children.values()) {
			class_630 found = findChildRecursive(child, nameNeedle);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Unique
	private static Map<String, class_630> getChildren(class_630 part) {
		Class<?> current = part.getClass();
		while (current != null && current != Object.class) {
			for (Field field : current.getDeclaredFields()) {
				if (!Map.class.isAssignableFrom(field.getType())) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object value = field.get(part);
					if (value instanceof Map<?, ?> map) {
						return (Map<String, class_630>) map;
					}
				} catch (IllegalAccessException ignored) {}
			}
			current = current.getSuperclass();
		}
		return null;
	}
}
