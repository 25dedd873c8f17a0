/*
 * Maps an action (attack, mining or use) and the held stack to an animation clip name, then hands
 * that clip to BoneAnimationController. The static block fills two tables: an ordered list of
 * item-group-to-clip assignments for each action, and one fallback clip for each action.
 * resolveClip scans the action's list in registration order and returns the first match, or the
 * fallback if nothing matches. trigger takes an explicit override if one is given and otherwise
 * calls resolveClip. When asked, it queues a bone snapshot before it starts the clip.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.Punchy;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1755;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_1835;
import net.minecraft.class_3489;

/**
 * Resolves and queues the correct animation clip when the player swings, mines or uses an item.
 */
public final class ActionAnimationManager {

	public enum ActionType {
		ATTACK,
		MINING,
		USE
	}

	/**
	 * For each action, assignments are kept in insertion order and the first matching one wins, so
	 * the order of the register calls below sets the priority.
	 */
	private static final Map<ActionType, List<ClipAssignment>> CLIP_BY_ACTION = new EnumMap<>(ActionType.class);
	/**
	 * Used when no assignment matches, which includes null and empty stacks, because every
	 * ItemGroup predicate rejects null.
	 */
	private static final Map<ActionType, String> DEFAULT_CLIP = new EnumMap<>(ActionType.class);

	static {
		DEFAULT_CLIP.put(ActionType.ATTACK, "attack");
		DEFAULT_CLIP.put(ActionType.MINING, "punch");
		DEFAULT_CLIP.put(ActionType.USE, "insert");

		// A stack that matches none of these three groups still resolves to "attack" through
		// DEFAULT_CLIP, so the SWORD entry gives the same clip as the fallback.
		register(ActionType.ATTACK, ItemGroup.TRIDENT, "trident_attack");
		register(ActionType.ATTACK, ItemGroup.SPEAR, "spear_attack");
		register(ActionType.ATTACK, ItemGroup.SWORD, "attack");

		register(ActionType.MINING, ItemGroup.PICKAXE, "mining");
		register(ActionType.MINING, ItemGroup.AXE, "sway_sideways");
		register(ActionType.MINING, ItemGroup.HOE, "sway_throw");

		// A stack that matches several USE groups gets the clip of whichever group was registered
		// first here.
		register(ActionType.USE, ItemGroup.PICKAXE, "sway_forward");
		register(ActionType.USE, ItemGroup.AXE, "sway_sideways");
		register(ActionType.USE, ItemGroup.SHOVEL, "sway_digging");
		register(ActionType.USE, ItemGroup.HOE, "sway_forward");
		register(ActionType.USE, ItemGroup.SWORD, "attack");
		register(ActionType.USE, ItemGroup.BUCKET, "bucket_fill");
		register(ActionType.USE, ItemGroup.SHIELD, "rise_shield");
		register(ActionType.USE, ItemGroup.BOW, "bow_load_bow_hand");
		register(ActionType.USE, ItemGroup.CROSSBOW, "crossbow_load_crossbow_hand");
	}

	private ActionAnimationManager() {
	}

	/**
	 * Queues the resolved clip for the provided hand and optionally snapshots the vanilla pose first.
	 */
	public static void trigger(class_1657 player, class_1268 hand, ActionType actionType, class_1799 stack, String clipOverride, boolean capturePose) {
		// A null actionType is not rejected here; resolveClip returns "" for it, and the
		// empty-clip branch below then ends the call.
		if (player == null || hand == null) {
			return;
		}

		String clip = clipOverride;
		// Both null and "" count as no override.
		if (clip == null || clip.isEmpty()) {
			clip = resolveClip(actionType, stack);
		}
		// Returns before anything is queued, so a failed resolve never leaves a pending snapshot
		// behind.
		if (clip == null || clip.isEmpty()) {
			Punchy.LOGGER.warn("[ActionAnimationManager] resolved an empty clip for {} ({})", actionType, stack == null ? "empty stack" : stack.method_7909());
			return;
		}

		Punchy.LOGGER.debug("[ActionAnimationManager] requesting snapshot before triggering {} for {} (clip={} capturePose={})", actionType, hand, clip, capturePose);
		// The snapshot request is issued before triggerActivation, so it is already queued when
		// the clip starts.
		if (capturePose) {
			BoneSnapshotBridge.queueSnapshotForNextAnimation(hand);
		}
		BoneAnimationController.triggerActivation(player, hand, clip);
	}

	/**
	 * Returns the configured clip id for the given action and stack.
	 */
	public static String resolveClip(ActionType actionType, class_1799 stack) {
		if (actionType == null) {
			return "";
		}
		List<ClipAssignment> assignments = CLIP_BY_ACTION.get(actionType);
		// This list is null only for an action that never had a successful register call, and in
		// that case the fallback is used.
		if (assignments != null) {
			for (ClipAssignment assignment : assignments) {
				if (assignment.matches(stack)) {
					return assignment.clip();
				}
			}
		}
		return DEFAULT_CLIP.getOrDefault(actionType, "");
	}

	/**
	 * Adds a clip mapping for a given action/item group; earlier mappings take precedence.
	 */
	public static void register(ActionType actionType, ItemGroup group, String clip) {
		// Invalid input is ignored silently. Registering the same action and group twice keeps
		// both entries, but the later one is never returned because the earlier one matches first.
		if (actionType == null || group == null || clip == null || clip.isEmpty()) {
			return;
		}
		// The list for an action is created the first time that action is registered.
		CLIP_BY_ACTION.computeIfAbsent(actionType, k -> new ArrayList<>())
				.add(new ClipAssignment(group, clip));
	}

	/**
	 * Pairs one item group with the clip it selects; matching is delegated to the group's
	 * predicate.
	 */
	private static final class ClipAssignment {
		private final ItemGroup group;
		private final String clip;

		private ClipAssignment(ItemGroup group, String clip) {
			this.group = group;
			this.clip = clip;
		}

		private boolean matches(class_1799 stack) {
			return group.matches(stack);
		}

		private String clip() {
			return clip;
		}
	}

	/**
	 * Every predicate checks for null first, so a null stack matches no group. Some groups test
	 * the stack against a constant, and others use an instanceof check on the stack's item.
	 */
	private enum ItemGroup {
		PICKAXE(stack -> stack != null && stack.method_31573(class_3489.field_42614)),
		AXE(stack -> stack != null && stack.method_31573(class_3489.field_42612)),
		SHOVEL(stack -> stack != null && stack.method_31573(class_3489.field_42615)),
		HOE(stack -> stack != null && stack.method_31573(class_3489.field_42613)),
		SWORD(stack -> stack != null && stack.method_31573(class_3489.field_42611)),
		TRIDENT(stack -> stack != null && stack.method_7909() instanceof class_1835),
		SPEAR(stack -> stack != null && stack.method_31573(class_3489.field_63257)),
		BOW(stack -> stack != null && stack.method_7909() instanceof class_1753),
		CROSSBOW(stack -> stack != null && stack.method_7909() instanceof class_1764),
		SHIELD(stack -> stack != null && stack.method_7909() instanceof class_1819),
		BUCKET(stack -> stack != null && stack.method_7909() instanceof class_1755);

		private final Predicate<class_1799> matcher;

		ItemGroup(Predicate<class_1799> matcher) {
			this.matcher = matcher;
		}

		private boolean matches(class_1799 stack) {
			return matcher.test(stack);
		}
	}
}
