/*
 * Hooks class_10262 at three points for boats shown in hand. After method_64518 fills a
 * class_10004 state that is a BoatLidState, it copies the in-hand flag, vy and whether the entity
 * is a class_10256, and clears lidApplied. At the head of method_64519 it runs the lid spring
 * itself, but only when the state is in hand and the model-side step has not set lidApplied. Its
 * model submit call through method_73489 is redirected so the state can override the light.
 */
package com.valtevel.punchy.mixin;

import com.valtevel.punchy.client.render.BoatInHandContext;
import com.valtevel.punchy.client.render.BoatLidState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_10004;
import net.minecraft.class_10255;
import net.minecraft.class_10256;
import net.minecraft.class_10262;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_12075;
import net.minecraft.class_1921;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_583;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_10262.class)
public abstract class AbstractBoatRendererMixin {
	@Unique
	private static final Map<Object, class_630> RENDERER_LID_CACHE = new IdentityHashMap<>();
	@Unique
	private static final String[] LID_NAMES = new String[] {"chest_lid", "lid", "chestlid", "chest_top", "chest", "top"};

	@Shadow
	protected abstract class_583<?> method_64517();

	@Inject(method = "method_64518(Lnet/minecraft/class_10255;Lnet/minecraft/class_10004;F)V", at = @At("TAIL"))
	private void punchy$storeBoatState(class_10255 entity, class_10004 state, float tickDelta, CallbackInfo ci) {
		if (!(state instanceof BoatLidState lidState)) {
			return;
		}
		lidState.punchy$setInHand(BoatInHandContext.isActive());
		// Read as vy by both lid springs and the paddle stir.
		lidState.punchy$setVy(entity.method_18798().field_1351);
		lidState.punchy$setChestBoat(entity instanceof class_10256);
		// Cleared on every fill, so a lidApplied value left from an earlier use of this state
		// cannot block the HEAD hook.
		lidState.punchy$setLidApplied(false);
	}

	@Inject(method = "method_64519(Lnet/minecraft/class_10004;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("HEAD"))
	private void punchy$animateChestLidFromRenderer(class_10004 state, class_4587 matrices, class_11659 queue, class_12075 camera, CallbackInfo ci) {
		if (!(state instanceof BoatLidState lidState)) {
			return;
		}
		// Skipped when the model-side step already moved the lid, so the spring is not stepped
		// twice for one state.
		if (!lidState.punchy$isInHand() || lidState.punchy$isLidApplied()) {
			return;
		}

		class_630 lid = resolveRendererLid(this);
		if (lid == null) {
			return;
		}

		// Same target and spring as the model-side step. For example, vy = -0.3 gives target 0.2,
		// and from rest the first step yields vel = open = 0.0029.
		float targetOpen = 0.0F;
		double vy = lidState.punchy$getVy();
		if (vy < -0.08) {
			targetOpen = (float) Math.min(1.0, (-vy) * 0.6 + 0.02);
		}
		float open = lidState.punchy$getLidOpen();
		float vel = lidState.punchy$getLidVel();
		float stiffnessModifier = 0.025F;
		float damp = 0.58F;
		float acc = (targetOpen - open) * stiffnessModifier;

		vel += acc;
		vel *= damp;
		open += vel;
		if (open < 0.0F) {
			open = 0.0F;
			vel = -vel * 0.6F;
		}

		if (open > 1.0F) {
			open = 1.0F;
			vel = 0.0F;
		}

		float snapThreshold = 0.005F;
		if (Math.abs(open) < snapThreshold && targetOpen == 0.0F) {
			open = 0.0F;
			vel = 0.0F;
		}

		// Unlike the model-side step, this path does not set lidApplied.
		lidState.punchy$setLidOpen(open);
		lidState.punchy$setLidVel(vel);
		lid.field_3654 = -open * ((float) Math.PI / 2F);
	}

	@Redirect(method = "method_64519(Lnet/minecraft/class_10004;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
		at = @At(value = "INVOKE",
			target = "Lnet/minecraft/class_11659;method_73489(Lnet/minecraft/class_3879;Ljava/lang/Object;Lnet/minecraft/class_4587;Lnet/minecraft/class_1921;IIILnet/minecraft/class_11683$class_11792;)V"))
	private void punchy$redirectSubmitModel(
		class_11659 instance,
		class_3879 model,
		Object state,
		class_4587 stack,
		class_1921 renderType,
		int light,
		int overlay,
		int color,
		class_11683.class_11792 crumbling
	) {
		// A negative value, including the state's default of -1, keeps the vanilla light. Any
		// other value replaces it for this one call.
		if (state instanceof BoatLidState lidState) {
			int override = lidState.punchy$getLight();
			if (override >= 0) {
				light = override;
			}
		}
		// All other arguments pass through unchanged.
		instance.method_73489(model, state, stack, renderType, light, overlay, color, crumbling);
	}

	@Unique
	private static class_630 resolveRendererLid(Object renderer) {
		if (renderer == null) {
			return null;
		}
		class_630 cached = RENDERER_LID_CACHE.get(renderer);
		if (cached != null) {
			return cached;
		}

		Class<?> current = renderer.getClass();
		while (current != null && current != Object.class) {
			for (Field field : current.getDeclaredFields()) {
				field.setAccessible(true);
				Object value;
				try {
					value = field.get(renderer);
				} catch (IllegalAccessException ignored) {
					continue;
				}

				String name = field.getName().toLowerCase(Locale.ROOT);
				if (value instanceof class_583<?> model) {
					class_630 found = findLidInModel(model);
					if (found != null) {
						RENDERER_LID_CACHE.put(renderer, found);
						return found;
					}
					// A model field without a lid moves on to the next field.
					continue;
				}
				if (value instanceof class_630 part) {
					class_630 found = findLidInPart(part, name);
					if (found != null) {
						RENDERER_LID_CACHE.put(renderer, found);
						return found;
					}
				}
			}
			current = current.getSuperclass();
		}
		return null;
	}

	@Unique
	private static class_630 findLidInModel(class_583<?> model) {
		if (model == null) {
			return null;
		}
		class_630 root = findRootPart(model);
		if (root == null) {
			return null;
		}
		for (String candidate : LID_NAMES) {
			class_630 found = findChildRecursive(root, candidate);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Unique
	private static class_630 findLidInPart(class_630 part, String fieldName) {
		if (part == null) {
			return null;
		}
		if (fieldName != null && fieldName.toLowerCase(Locale.ROOT).contains("lid")) {
			return part;
		}
		for (String candidate : LID_NAMES) {
			class_630 found = findChildRecursive(part, candidate);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Unique
	private static class_630 findRootPart(class_583<?> model) {
		// Without a root() accessor, the model-part field with the most children is taken as root.
		class_630 best = null;
		// Starting at -1 lets a childless part still be chosen, and ties keep the first field. A
		// root() method at any level returns at once.
		int bestCount = -1;
		Class<?> current = model.getClass();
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
