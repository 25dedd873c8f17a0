package com.valtevel.punchy;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class PunchyClient {

	private static PunchyClient INSTANCE;

	// Per-hand scale applied to select clip durations when scheduling their auto-stop.
	private static final Map<class_1268, Double> SELECT_ANIMATION_DURATION_MULTIPLIERS = Map.of(
		class_1268.field_5808, 0.6,
		class_1268.field_5810, 0.4
	);

	private class_1799 lastMainhandStack = class_1799.field_8037;

	private class_1799 lastOffhandStack = class_1799.field_8037;

	private boolean offhandHoldActive = false;

	private boolean mainHandHiddenForSwap = false;

	private boolean needsOffhandLowerBootstrap = true;

	private boolean isActionActive() {
		return rangedChargeActive || shieldActive || spyglassActive || flintAndSteelDualActive
			|| fallToWaterActive || swimmingActive || walkOnWaterActive || !swimmingStrafeClips.isEmpty();
	}

	private int useAnimationTicks = 0;

	private boolean rangedChargeActive = false;
	private boolean spyglassActive = false;

	private boolean fallToWaterActive = false;

	private boolean swimmingActive = false;
	private final Map<class_1268, String> swimmingStrafeClips = new EnumMap<>(class_1268.class);

	private boolean shieldActive = false;

	private class_1268 shieldHand = class_1268.field_5808;
	private final EnumSet<class_1268> selectHands = EnumSet.noneOf(class_1268.class);

	private final EnumSet<class_1268> selectStopInProgress = EnumSet.noneOf(class_1268.class);

	private final Map<class_1268, Long> selectStopDeadlines = new EnumMap<>(class_1268.class);

	private final Map<class_1268, String> activeSelectClips = new EnumMap<>(class_1268.class);

	private boolean pendingOffhandLowerSync = false;
	private boolean offhandRenderOverrideActive = false;
	private class_1799 offhandRenderOverrideBackup = class_1799.field_8037;
	private boolean offhandRenderHiddenBackup = false;
	private enum MainHandSwapStage {
		IDLE,
		LOWERING,
		RAISING
	}

	private final MainHandSwapState mainHandSwapState = new MainHandSwapState();

	private void handleSelectForHand(class_746 player, class_1268 hand) {
		class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);

		// During a use animation the using hand only records its stack, so a select clip never
		// cuts the use animation.
		if (activationSource == ActivationSource.USE
			&& useAnimationTicks > 0
			&& hand == useAnimationHand) {
			storeLastStack(hand, stack);
			return;
		}

		if (shieldActive && hand == shieldHand && !isShield(stack)) {
			stopShieldUse(player);
		}

		if (hand == class_1268.field_5810) {
			if (stack.method_7960()) {
				class_1799 previous = lastOffhandStack;
				storeLastStack(hand, stack);
				boolean needsBootstrap = needsOffhandLowerBootstrap;
				// The offhand lowers when it just became empty after holding an item, or once at
				// startup via the bootstrap flag; while a main-hand sync is pending the offhand
				// follows the main hand instead.
				if (!pendingOffhandLowerSync && ((previous != null && !previous.method_7960()) || needsBootstrap)) {
					startOffhandHold(player);
				}
				return;
			}
			stopOffhandHold(player);
		}

		boolean proxy = ProxyItemHelper.requiresProxy(stack);
		if (!proxy) {
			if (hand == class_1268.field_5808) {
				resetMainHandSwapState();
				lastMainhandStack = class_1799.field_8037;
			} else {
				lastOffhandStack = class_1799.field_8037;
			}
			return;
		}

		class_1799 last = hand == class_1268.field_5808 ? lastMainhandStack : lastOffhandStack;

		// A suppressed select still records the stack, so the next real change is measured against
		// the current item, not the one before suppression.
		if (consumeSelectSuppression(hand)) {
			storeLastStack(hand, stack);
			return;
		}

		// Only emptiness or item type count as a change; the same item with different count or
		// components does not trigger a select clip.
		boolean changedItem = stack.method_7960() != last.method_7960();
		if (!changedItem && !stack.method_7960()) {
			changedItem = stack.method_7909() != last.method_7909();
		}

		if (hand == class_1268.field_5808) {
			if (changedItem) {
				handleMainHandSwap(player, stack);
			}
			storeLastStack(hand, stack);
			return;
		}

		if (changedItem) {
			if (hand == class_1268.field_5810 && pendingOffhandLowerSync) {
				Punchy.LOGGER.info("[Select Watch] Offhand change deferred to sync pending");
			} else {
				Punchy.LOGGER.info("[Select Watch] {} changed {}->{} at gameTime={}",
					hand, stackName(last), stackName(stack), gameTimeStamp(player));
				if (hand == class_1268.field_5810) {
					endOffhandRenderOverride();
					ArmAnimationOverrides.setForceRender(class_1268.field_5810, true);
				}
				prioritizeMovementAnimation(player, hand);
				AnimatedTool.markNextActionHand(hand);
				BoneAnimationController.trigger(player, hand, "Select", "hand_in");
				selectHands.add(hand);
				onSelectClipTriggered(player, hand, "hand_in", true);
			}
		}

		storeLastStack(hand, stack);
	}

	private void handleMainHandSwap(class_746 player, class_1799 stack) {
		class_1799 desired = stack == null ? class_1799.field_8037 : stack.method_7972();
		if (mainHandSwapState.stage == MainHandSwapStage.IDLE) {
			// An IDLE request for the item already displayed is dropped; otherwise the outgoing
			// item is captured as displayed so the lowering clip shows the old stack, not the new
			// one.
			if (class_1799.method_31577(desired, mainHandSwapState.displayed)) {
				mainHandSwapState.pending = class_1799.field_8037;
				return;
			}
			mainHandSwapState.displayed = lastMainhandStack == null ? class_1799.field_8037 : lastMainhandStack.method_7972();
		}
		// The newest request always wins: repeated swaps while lowering only replace pending, so
		// the raise shows whatever was selected last.
		mainHandSwapState.pending = desired;
		if (mainHandSwapState.stage == MainHandSwapStage.LOWERING) {
			Punchy.LOGGER.info("[Select Swap] Overwriting pending item during LOWERING");
			return;
		}
		// Interrupting a raise restarts the lowering with displayed left unchanged, which can make
		// the lowered item differ from the one just being raised.
		if (mainHandSwapState.stage == MainHandSwapStage.RAISING) {
			Punchy.LOGGER.info("[Select Swap] Interrupting RAISING to swap");
			startMainHandLowering(player);
			return;
		}
		startMainHandLowering(player);
	}

	private void startMainHandLowering(class_746 player) {
		if (player == null) {
			resetMainHandSwapState();
			return;
		}
		// A pending item equal to the one on display needs no lowering; the request is cleared
		// instead.
		if (class_1799.method_31577(mainHandSwapState.pending, mainHandSwapState.displayed)) {
			mainHandSwapState.pending = class_1799.field_8037;
			return;
		}
		class_1799 configuredMain = HandHelper.getConfiguredMainHandItem(player);
		// An empty pending item is replaced by the configured main-hand item, so lowering always
		// has something to raise afterwards.
		if (mainHandSwapState.pending.method_7960() && !configuredMain.method_7960()) {
			mainHandSwapState.pending = configuredMain.method_7972();
		}
		if (shieldActive && shieldHand == class_1268.field_5810) {
			stopShieldUse(player);
		}
		// Offhand sync is armed only when the offhand held something and matches the incoming
		// main-hand item; the next offhand select is suppressed because the main-hand sequence
		// drives it.
		boolean offhandHadItem = lastOffhandStack != null && !lastOffhandStack.method_7960();
		if (offhandHadItem) {
			suppressNextSelect(class_1268.field_5810);
			pendingOffhandLowerSync = shouldSyncOffhandWithMain();
		} else {
			pendingOffhandLowerSync = false;
		}
		// Repeats the empty-offhand rule so the sync flag stays false even if
		// shouldSyncOffhandWithMain changes.
		if (lastOffhandStack == null || lastOffhandStack.method_7960()) {
			pendingOffhandLowerSync = false;
		}
		Punchy.LOGGER.info("[Select Sync] pendingLowerSync={} pending={} mirror={} offhandHadItem={}",
			pendingOffhandLowerSync,
			stackName(mainHandSwapState.pending),
			stackName(lastOffhandStack),
			offhandHadItem);
		// While synced, the offhand keeps rendering the old stack until the main hand raises.
		if (pendingOffhandLowerSync && offhandHadItem) {
			beginOffhandRenderOverride(lastOffhandStack);
		}
		Punchy.LOGGER.info("[Select Sequence] main lowering start gameTime={} pending={}",
			gameTimeStamp(player),
			stackName(mainHandSwapState.pending));
		prioritizeMovementAnimation(player, class_1268.field_5808);
		AnimatedTool.markNextActionHand(class_1268.field_5808);
		mainHandSwapState.stage = MainHandSwapStage.LOWERING;
		// Lowering from an empty hand hides the main-hand item so the incoming item is not shown
		// during the "hand_out" clip; the flag stops the hide from being applied twice.
		if ((mainHandSwapState.displayed == null || mainHandSwapState.displayed.method_7960()) && !mainHandHiddenForSwap) {
			HandItemOverrides.setHidden(class_1268.field_5808, true);
			mainHandHiddenForSwap = true;
		}
		mainHandSwapState.loweringDeadline = estimateSelectDeadline(player, class_1268.field_5808, "hand_out");
		selectHands.add(class_1268.field_5808);
		BoneAnimationController.trigger(player, class_1268.field_5808, "Select", "hand_out");
		onSelectClipTriggered(player, class_1268.field_5808, "hand_out", true);
	}

	private void handleMainHandLoweringFinished(class_746 player) {
		if (mainHandSwapState.stage != MainHandSwapStage.LOWERING) {
			return;
		}
		if (player == null) {
			resetMainHandSwapState();
			return;
		}
		mainHandSwapState.loweringDeadline = -1L;
		class_1799 next = mainHandSwapState.pending;
		// An empty pending item falls back to the live configured item, so raising never shows an
		// empty stack when the hand holds something.
		if (next == null || next.method_7960()) {
			next = HandHelper.getConfiguredMainHandItem(player);
		}
		mainHandSwapState.displayed = next == null ? class_1799.field_8037 : next.method_7972();
		mainHandSwapState.pending = class_1799.field_8037;
		clearMainHandSwapHide();
		mainHandSwapState.stage = MainHandSwapStage.RAISING;
		mainHandSwapState.raisingDeadline = estimateSelectDeadline(player, class_1268.field_5808, "hand_in");
		prioritizeMovementAnimation(player, class_1268.field_5808);
		AnimatedTool.markNextActionHand(class_1268.field_5808);
		selectHands.add(class_1268.field_5808);
		BoneAnimationController.trigger(player, class_1268.field_5808, "Select", "hand_in");
		onSelectClipTriggered(player, class_1268.field_5808, "hand_in", true);
		// Raising the main hand also raises a synced offhand in the same tick.
		syncOffhandRaising(player);
	}

	private void handleMainHandRaiseFinished(class_746 player) {
		if (mainHandSwapState.stage != MainHandSwapStage.RAISING) {
			return;
		}
		mainHandSwapState.raisingDeadline = -1L;
		mainHandSwapState.stage = MainHandSwapStage.IDLE;
		endOffhandRenderOverride();
		// restartAfterRaise is read and cleared before acting, so a restart happens at most once
		// per raise.
		boolean restart = mainHandSwapState.restartAfterRaise;
		mainHandSwapState.restartAfterRaise = false;
		if (restart) {
			if (player != null) {
				startMainHandLowering(player);
			} else {
				resetMainHandSwapState();
			}
		} else {
			mainHandSwapState.pending = class_1799.field_8037;
		}
	}

	private void prioritizeMovementAnimation(class_1657 player, class_1268 hand) {
		// With a known hand, only that hand's walk animation is stopped; otherwise the walk is
		// stopped for every hand.
		if (player != null && hand != null) {
			stopWalkForHands(player, EnumSet.of(hand));
		} else {
			stopWalk(player);
		}
		stopJump(player);
		stopLanding(player);
	}

	private void interruptSelectForMouseAction(class_746 player, class_1268 actionHand) {
		if (player == null) {
			return;
		}
		// A mouse action with no hand interrupts the main hand's select clip.
		if (actionHand == null) {
			stopSelect(player, class_1268.field_5808);
			return;
		}
		stopSelect(player, actionHand);
	}

	private void stopSelect(class_1657 player, class_1268 hand) {
		stopSelect(player, hand, true, "manual");
	}

	private void stopSelect(class_1657 player, class_1268 hand, boolean stopAnimation) {
		stopSelect(player, hand, stopAnimation, "manual");
	}

	private void stopSelect(class_1657 player, class_1268 hand, boolean stopAnimation, String reason) {
		class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
		// Guards against re-entry while the stop below triggers further state changes.
		if (!selectHands.contains(resolved) || selectStopInProgress.contains(resolved)) {
			return;
		}
		selectStopInProgress.add(resolved);
		try {
			String clip = activeSelectClips.get(resolved);
			// With no clip recorded, stopping assumes "hand_in" so the out-clip cleanup below is
			// skipped.
			if (clip == null || clip.isEmpty()) {
				clip = "hand_in";
			}
			logSelectClipEvent("Stopped", resolved, clip, stopAnimation, reason);
			if (stopAnimation && player != null) {
				BoneAnimationController.stop(player, resolved, "Select", clip);
			}
			if (player != null) {
				ArmAnimationOverrides.clear(resolved);
			}
			selectHands.remove(resolved);
			selectStopDeadlines.remove(resolved);
			activeSelectClips.remove(resolved);
			// An offhand "out" clip ending closes the render override; a main-hand "in" clip
			// ending while a swap is underway aborts the swap, but a main-hand "out" clip ending
			// keeps the swap state so lowering can advance to raising.
			boolean isOutClip = isSelectOutClipName(clip);
			if (resolved == class_1268.field_5810 && isOutClip) {
				endOffhandRenderOverride();
			}
			if (resolved == class_1268.field_5808
				&& mainHandSwapState.stage != MainHandSwapStage.IDLE
				&& !isOutClip) {
				resetMainHandSwapState();
			}
			if (resolved == class_1268.field_5808) {
				clearMainHandSwapHide();
			}
			// When the caller is not the local player, the client's own player is used for the
			// idle reset, and that may be null.
			class_746 local = player instanceof class_746 lp ? lp : class_310.method_1551().field_1724;
			ensureIdleAfterAction(local, resolved);
			class_310 client = class_310.method_1551();
			if (client != null) {
				handleWalk(client);
			}
		} finally {
			selectStopInProgress.remove(resolved);
		}
	}

	private void onSelectClipTriggered(class_746 player, class_1268 hand, String clip, boolean autoStop) {
		class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
		// An empty clip name clears the hand's clip and deadline without logging.
		if (clip == null || clip.isEmpty()) {
			activeSelectClips.remove(resolved);
			selectStopDeadlines.remove(resolved);
			return;
		}
		activeSelectClips.put(resolved, clip);
		// Hold clips (autoStop false) have no deadline and stay until stopped explicitly.
		if (autoStop) {
			scheduleSelectStop(player, resolved, clip);
		} else {
			selectStopDeadlines.remove(resolved);
		}
		String note = autoStop ? "auto" : "hold";
		logSelectClipEvent("Triggered", resolved, clip, autoStop, note);
	}

	private void logSelectClipEvent(String stage, class_1268 hand, String clip, boolean autoStop, String note) {
		Punchy.LOGGER.info("[Select {}] hand={} clip={} autoStop={} note={}",
			stage,
			hand == null ? class_1268.field_5808 : hand,
			clip,
			autoStop,
			note);
	}

	private static String stackName(class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			return "empty";
		}
		class_1792 item = stack.method_7909();
		return item == null ? "unknown" : item.toString();
	}

	private static String gameTimeStamp(class_1657 player) {
		if (player == null || player.method_73183() == null) {
			return "n/a";
		}
		return String.valueOf(player.method_73183().method_75260());
	}

	private boolean shouldAnimateOffhand(class_746 player) {
		if (player == null) {
			return false;
		}
		class_1799 off = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
		return off != null && !off.method_7960() && ProxyItemHelper.requiresProxy(off);
	}

	private boolean shouldSyncOffhandWithMain() {
		class_1799 pending = mainHandSwapState.pending;
		class_1799 mirror = lastOffhandStack;
		if (pending == null) {
			pending = class_1799.field_8037;
		}
		if (mirror == null) {
			mirror = class_1799.field_8037;
		}
		// An empty offhand never syncs, so an empty pending item cannot match an empty mirror.
		if (mirror.method_7960()) {
			return false;
		}
		return class_1799.method_31577(pending, mirror);
	}

	private void beginOffhandRenderOverride(class_1799 stack) {
		// Only the first override saves the backup; nested begins would otherwise overwrite it
		// with the override's own stack.
		if (offhandRenderOverrideActive) {
			return;
		}
		class_1799 backup = HandItemOverrides.getOverride(class_1268.field_5810);
		offhandRenderOverrideBackup = backup == null ? class_1799.field_8037 : backup.method_7972();
		offhandRenderHiddenBackup = HandItemOverrides.isHidden(class_1268.field_5810);
		class_1799 safe = stack == null ? class_1799.field_8037 : stack.method_7972();
		HandItemOverrides.setOverride(class_1268.field_5810, safe);
		HandItemOverrides.setHidden(class_1268.field_5810, false);
		ArmAnimationOverrides.setForceRender(class_1268.field_5810, true);
		offhandRenderOverrideActive = true;
	}

	private void endOffhandRenderOverride() {
		if (!offhandRenderOverrideActive) {
			return;
		}
		// An empty backup means there was no earlier override, so both override layers are cleared
		// instead of restoring an empty stack.
		if (offhandRenderOverrideBackup.method_7960()) {
			HandItemOverrides.clear(class_1268.field_5810);
			ArmAnimationOverrides.clear(class_1268.field_5810);
		} else {
			HandItemOverrides.setOverride(class_1268.field_5810, offhandRenderOverrideBackup);
		}
		HandItemOverrides.setHidden(class_1268.field_5810, offhandRenderHiddenBackup);
		offhandRenderOverrideActive = false;
		offhandRenderOverrideBackup = class_1799.field_8037;
		offhandRenderHiddenBackup = false;
	}

	private void scheduleSelectStop(class_746 player, class_1268 hand, String clip) {
		if (player == null || player.method_73183() == null || hand == null || clip == null || clip.isEmpty()) {
			return;
		}
		int baseTicks = clipDurationTicks(player, hand, clip);
		double multiplier = selectAnimationDurationMultiplier(hand);
		// Example: a 20-tick clip stops after 12 ticks on the main hand (0.6) and 8 on the offhand
		// (0.4); the result is at least 1 tick, so the stop never falls in the current tick.
		long adjusted = Math.max(1L, Math.round(baseTicks * multiplier));
		long stopTime = player.method_73183().method_75260() + adjusted;
		Punchy.LOGGER.info("[Select Deadline] hand={} clip={} stopAt={} ticks={} multiplier={}",
			hand,
			clip,
			stopTime,
			adjusted,
			multiplier);
		selectStopDeadlines.put(hand, stopTime);
	}

	private static double selectAnimationDurationMultiplier(class_1268 hand) {
		class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
		double multiplier = SELECT_ANIMATION_DURATION_MULTIPLIERS.getOrDefault(resolved, 1.0D);
		// Zero or negative multipliers fall back to 1.0 so the speed scale below never divides by
		// zero or goes negative.
		return multiplier <= 0.0D ? 1.0D : multiplier;
	}

	public static double selectAnimationSpeedScale(class_1268 hand) {
		// Reciprocal of the duration multiplier: 0.6 gives about 1.67x speed, so the clip plays
		// through within its shortened deadline.
		return 1.0D / selectAnimationDurationMultiplier(hand);
	}

	private void tickSelectDeadlines(class_746 player) {
		if (player == null || player.method_73183() == null || selectStopDeadlines.isEmpty()) {
			return;
		}
		long now = player.method_73183().method_75260();
		// Expired hands are gathered first because stopSelect removes deadline entries, which
		// would break iteration over the live map.
		EnumSet<class_1268> expired = EnumSet.noneOf(class_1268.class);
		for (Map.Entry<class_1268, Long> entry : selectStopDeadlines.entrySet()) {
			if (entry.getValue() != null && entry.getValue() <= now) {
				expired.add(entry.getKey());
			}
		}
		for (class_1268 hand : expired) {
			stopSelect(player, hand, true, "deadline");
			// An offhand hold ending on its deadline also releases the hold flag.
			if (hand == class_1268.field_5810 && offhandHoldActive) {
				stopOffhandHold(player);
			}
		}
	}

	public static boolean isOffhandHoldActive() {
		PunchyClient inst = INSTANCE;
		return inst != null && inst.offhandHoldActive;
	}

	public static class_1799 resolveMainHandRenderStack(class_1799 fallback) {
		PunchyClient inst = INSTANCE;
		if (inst == null) {
			return fallback == null ? class_1799.field_8037 : fallback;
		}
		return inst.currentMainHandOverride(fallback);
	}

	private void startOffhandHold(class_746 player) {
		if (offhandHoldActive || player == null) {
			return;
		}
		// The startup bootstrap is used once, by the first hold that actually starts.
		needsOffhandLowerBootstrap = false;
		Punchy.LOGGER.info("[Select Sequence] offhand hold start gameTime={} holdActive={}",
			gameTimeStamp(player),
			offhandHoldActive);
		class_1268 offHand = class_1268.field_5810;
		ArmAnimationOverrides.setForceRender(offHand, true);
		class_1799 configured = HandHelper.getConfiguredHandItem(player, offHand);
		if (configured != null && !configured.method_7960()) {
			HandItemOverrides.setOverride(offHand, configured);
		} else {
			HandItemOverrides.clear(offHand);
		}
		// The offhand item is hidden while lowering; the override keeps the configured stack ready
		// for when it is shown again.
		HandItemOverrides.setHidden(offHand, true);
		AnimatedTool.markNextActionHand(offHand);
		BoneAnimationController.trigger(player, offHand, "Select", "hand_out");
		offhandHoldActive = true;
		selectHands.add(offHand);
		onSelectClipTriggered(player, offHand, "hand_out", false);
	}

	private void syncOffhandLowering(class_746 player) {
		if (player == null || offhandHoldActive) {
			return;
		}
		// Lowering is skipped when the offhand has no proxy item, unless an override is showing an
		// item that must animate out.
		if (!shouldAnimateOffhand(player) && !offhandRenderOverrideActive) {
			return;
		}
		class_1268 offHand = class_1268.field_5810;
		String currentClip = activeSelectClips.get(offHand);
		if ("hand_out".equals(currentClip)) {
			return;
		}
		Punchy.LOGGER.info("[Select Sync] offhand syncing lowering gameTime={} currentClip={}",
			gameTimeStamp(player),
			currentClip);
		AnimatedTool.markNextActionHand(offHand);
		BoneAnimationController.trigger(player, offHand, "Select", "hand_out");
		selectHands.add(offHand);
		onSelectClipTriggered(player, offHand, "hand_out", false);
	}

	private void syncOffhandRaising(class_746 player) {
		if (player == null || offhandHoldActive) {
			return;
		}
		class_1799 off = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
		if (off == null || off.method_7960()) {
			return;
		}
		if (!shouldAnimateOffhand(player)) {
			return;
		}
		// The offhand is raised only when it already has an active select clip, which in practice
		// is a lowering one.
		if (!activeSelectClips.containsKey(class_1268.field_5810)) {
			return;
		}
		String currentClip = activeSelectClips.get(class_1268.field_5810);
		if ("hand_in".equals(currentClip)) {
			return;
		}
		Punchy.LOGGER.info("[Select Sync] offhand syncing raising gameTime={} currentClip={}",
			gameTimeStamp(player),
			currentClip);
		endOffhandRenderOverride();
		ArmAnimationOverrides.setForceRender(class_1268.field_5810, true);
		AnimatedTool.markNextActionHand(class_1268.field_5810);
		BoneAnimationController.trigger(player, class_1268.field_5810, "Select", "hand_in");
		selectHands.add(class_1268.field_5810);
		onSelectClipTriggered(player, class_1268.field_5810, "hand_in", true);
	}

	private static enum ActivationSource {
		NONE,
		PUNCH,
		LOOP,
		USE
	}

	private ActivationSource activationSource = ActivationSource.NONE;
	private class_1268 useAnimationHand = class_1268.field_5808;

	private boolean flintAndSteelDualActive = false;
	private boolean walkOnWaterActive = false;
}
