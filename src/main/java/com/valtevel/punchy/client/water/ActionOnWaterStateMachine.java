/*
 * Plays per-hand animation clips on the "ActionOnWater" controller, choosing each tick between a
 * walk loop, a falling loop, a swim loop, and transition clips in and out of walking. tick is the
 * single entry point. It first finishes any due transition-outs and handles the swap/select pause,
 * then tests in priority order: method_5869, surface swimming, falling, and finally walking. Each
 * branch stops the other modes before running its own. Per-hand state lives in EnumSets of hands
 * in each mode and EnumMaps of absolute game-time ticks. Because clips are re-triggered by hand
 * once their duration has elapsed, those ticks drive when each loop restarts. reset, isBusy and
 * shouldSpawnWaterParticles expose or clear that state for outside callers.
 */
package com.valtevel.punchy.client.water;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.BoneSnapshotBridge;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_746;

public final class ActionOnWaterStateMachine {
    private static final String CONTROLLER = "ActionOnWater";
    private static final String CLIP = "walk_on_water";
    private static final String FALL_CLIP = "falling_in_water";
    private static final String SWIM_CLIP = "swiming";
    private static final String TRANSITION_IN = "transition_to_walk_on_water";
    private static final String TRANSITION_OUT = "transition_end_walk_on_water";
    /**
     * Minimum vertical gap, in blocks, between method_23318 and the water hit point found below
     * before the falling clip may start.
     */
    private static final int FALL_MIN_DISTANCE_BLOCKS = 7;
    private static final int WALK_EXIT_GRACE_TICKS = 6;
    private static final int SURFACE_SWIM_GRACE_TICKS = 6;

    /**
     * activeHands holds the hands currently in walk mode. previousWaterHands also keeps hands that
     * left walk mode while it stayed active, and stop prefers it, so those hands still get a
     * transition-out.
     */
    private final EnumSet<class_1268> activeHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> previousWaterHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> fallingHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> swimHands = EnumSet.noneOf(class_1268.class);
    /**
     * Absolute game-time ticks keyed by hand. Callers read them with getOrDefault(hand, 0L), so a
     * missing entry counts as already due and triggers on the next check.
     */
    private final Map<class_1268, Long> transitionInAtTick = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Long> transitionOutAtTick = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Long> nextLoopAtTick = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Long> nextSwimLoopAtTick = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Long> nextFallLoopAtTick = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Long> pendingSwimStartAtTick = new EnumMap<>(class_1268.class);
    /**
     * Set by scheduleTransitionOut to two ticks past the end of a transition-out and read only by
     * shouldSpawnWaterParticles.
     */
    private final Map<class_1268, Long> waterParticleUntilTick = new EnumMap<>(class_1268.class);
    private boolean active = false;
    private boolean fallingActive = false;
    private boolean swimActive = false;
    private boolean offhandShownForWater = false;
    private long offhandHandInAtTick = -1L;
    private long offhandHandOutAtTick = -1L;
    private boolean pausedForSwap = false;
    private int walkExitGraceTicks = 0;
    private long surfaceSwimAllowAtTick = -1L;
    /**
     * Counts consecutive ticks on which shouldRun was false; walking is stopped only once this
     * reaches SHOULD_RUN_GRACE_TICKS, so short flickers do not cut the loop.
     */
    private int shouldRunFalseTicks = 0;
    private static final int SHOULD_RUN_GRACE_TICKS = 10;
    /**
     * wasInWater and transitionOutTriggered together make the landing transition-out fire once per
     * exit from water; only a water tick or reset re-arms it.
     */
    private boolean wasInWater = false;
    private boolean transitionOutTriggered = false;

    public void tick(PunchyClient client, class_310 minecraft) {
        class_746 player = minecraft == null ? null : minecraft.field_1724;
        if (player == null) {
            reset();
            return;
        }
        // Game time is the clock for every schedule; it falls back to 0 when method_73183 is null.
        long now = player.method_73183() != null ? player.method_73183().method_75260() : 0L;
        boolean currentlyInWater = player.method_5799() || player.method_5869();
        // Latch: any water tick arms it, and the first later dry tick with solid support calls
        // stop once, even if no other branch would have stopped walking.
        if (currentlyInWater) {
            this.wasInWater = true;
            this.transitionOutTriggered = false;
        } else if (this.wasInWater && !this.transitionOutTriggered && isSupportedBySolid(player)) {
            stop(player);
            this.transitionOutTriggered = true;
        }

        // Runs before the swap check so that transition-outs already scheduled still finish, and
        // blend to idle, while animations are paused.
        processTransitionOut(player, now);
        // During swap/select nothing plays. If no mode is running only the pause flag is set;
        // otherwise pauseForSwap cuts every clip without a transition-out.
        if (client != null && client.isSwapOrSelectActive()) {
            if (!this.active && !this.fallingActive && !this.swimActive) {
                this.pausedForSwap = true;
                return;
            }
            pauseForSwap(player);
            return;
        }
        // method_5869 has top priority: walk and fall stop, and swimming runs with neither the
        // surface nor the stationary allowance.
        if (player.method_5869()) {
            if (this.active) {
                stop(player);
            }
            if (this.fallingActive) {
                stopFalling(player);
            }
            tickSwimState(client, player, now, false, false);
            return;
        }
        // Surface swimming is allowed here; stationary swimming is permitted only while
        // minecraft.field_1690.field_1903.method_1434() is true.
        if (shouldSwimAtSurface(player, minecraft)) {
            if (this.active) {
                stop(player);
            }
            if (this.fallingActive) {
                stopFalling(player);
            }
            tickSwimState(client, player, now, true, minecraft.field_1690.field_1903.method_1434());
            return;
        }
        // Once falling has started it continues even after shouldRunFalling turns false. It ends
        // only when method_5799 is true, the player has solid support, or vertical velocity rises
        // above -0.05. Entry needs velocity of -0.35 or less, so a fall slowing from -0.4 to -0.1
        // keeps its clip, while -0.02 stops it.
        if (shouldRunFalling(client, player) || this.fallingActive) {
            if (this.active) {
                stop(player);
            }
            if (this.swimActive) {
                stopSwim(player);
            }
            if (player.method_5799() || isSupportedBySolid(player) || player.method_18798().field_1351 > -0.05) {
                stopFalling(player);
                return;
            }
            tickFallingState(client, player, now);
            return;
        }
        // Grace for walking: on false ticks 1 to 9 an active walk continues through the code
        // below. On the 10th it stops, and the counter stays at or above the limit until shouldRun
        // is true again.
        boolean shouldRunWater = shouldRun(client, player);
        if (!shouldRunWater) {
            this.shouldRunFalseTicks++;
            if (this.shouldRunFalseTicks >= SHOULD_RUN_GRACE_TICKS) {
                if (this.active) {
                    stop(player);
                }
                return;
            }
            if (!this.active) {
                return;
            }
        }
        else {
            this.shouldRunFalseTicks = 0;
            // Player re-entered water during transition out — cancel it and resume walking
            if (!this.transitionOutAtTick.isEmpty() && player.method_5799()) {
                this.transitionOutAtTick.clear();
                for (class_1268 hand : this.activeHands) {
                    startWalkLoop(player, hand);
                }
            }
        }

        if (this.swimActive) {
            stopSwim(player);
        }
        if (this.fallingActive) {
            stopFalling(player);
        }
        // Runs on every walk-path tick, so the client is re-asked to reveal the field_5810 hand
        // whenever it holds an item.
        refreshOffhandVisibility(client, player);
        if (this.pausedForSwap) {
            this.pausedForSwap = false;
        }
        // Only hands whose configured item passes ProxyItemHelper.requiresProxy take part in
        // walking; if none do, walking ends with a transition-out.
        EnumSet<class_1268> desired = collectProxyHands(player);
        if (desired.isEmpty()) {
            if (this.active) {
                stop(player);
            }
            return;
        }

        // Fresh start: each desired hand plays the transition-in clip, and previousWaterHands is
        // reset to exactly these hands.
        if (!this.active) {
            handleOffhandEntry(client, player);
            for (class_1268 hand : desired) {
                startHand(player, hand, true);
            }
            this.activeHands.clear();
            this.activeHands.addAll(desired);
            this.previousWaterHands.clear();
            this.previousWaterHands.addAll(desired);
            this.active = true;
            return;
        }

        // Steady state: a hand whose transition-in tick has passed switches to the walk loop, and
        // later loops retrigger when nextLoopAtTick is reached. With transition-in due at 100 and
        // now = 100, the loop starts and is rescheduled to 100 + duration. The second check then
        // sees that future tick and does not trigger twice.
        if (this.active && desired.equals(this.activeHands)) {
            this.previousWaterHands.addAll(this.activeHands);
            for (class_1268 hand : desired) {
                long transitionInTick = this.transitionInAtTick.getOrDefault(hand, 0L).longValue();
                if (transitionInTick > 0L && transitionInTick <= now) {
                    this.transitionInAtTick.remove(hand);
                    startWalkLoop(player, hand);
                }
                if (!this.transitionInAtTick.containsKey(hand)) {
                    long nextTick = this.nextLoopAtTick.getOrDefault(hand, 0L).longValue();
                    if (nextTick <= now) {
                        startWalkLoop(player, hand);
                    }
                }
            }
            return;
        }

        // The hand set changed. Removed hands are cut without a transition-out, and new hands get
        // a transition-in. previousWaterHands keeps the removed ones, so a later stop still plays
        // their transition-out.
        EnumSet<class_1268> previous = EnumSet.copyOf(this.activeHands);
        for (class_1268 hand : previous) {
            if (!desired.contains(hand)) {
                stopHand(player, hand);
            }
        }
        for (class_1268 hand : desired) {
            if (!previous.contains(hand)) {
                startHand(player, hand, true);
            }
        }

        this.activeHands.clear();
        this.activeHands.addAll(desired);
        this.previousWaterHands.addAll(desired);
        this.active = true;
    }

    /**
     * Swim hands come from movement input, minus any hands the client reports in
     * getSwimBlockedHands; an empty result ends swimming.
     */
    private void tickSwimState(PunchyClient client, class_746 player, long now, boolean allowSurface, boolean allowStationary) {
        EnumSet<class_1268> desired = resolveSwimHands(player);
        EnumSet<class_1268> blocked = client != null ? client.getSwimBlockedHands() : EnumSet.noneOf(class_1268.class);
        desired.removeAll(blocked);
        if (desired.isEmpty()) {
            if (this.swimActive) {
                stopSwim(player);
            }
            return;
        }
        tickSwim(player, now, desired, allowSurface, allowStationary);
    }

    /**
     * Same three-way pattern as walking (start all, retrigger due loops, or diff the hand sets),
     * but without transition clips. collectWaterHands returns every hand value, so all hands fall
     * together.
     */
    private void tickFallingState(PunchyClient client, class_746 player, long now) {
        EnumSet<class_1268> desired = collectWaterHands();
        if (desired.isEmpty()) {
            stopFalling(player);
            return;
        }
        if (!this.fallingActive) {
            for (class_1268 hand : desired) {
                startFallLoop(player, hand);
            }
            this.fallingHands.clear();
            this.fallingHands.addAll(desired);
            this.fallingActive = true;
            return;
        }
        if (this.fallingActive && desired.equals(this.fallingHands)) {
            for (class_1268 hand : desired) {
                long nextTick = this.nextFallLoopAtTick.getOrDefault(hand, 0L).longValue();
                if (nextTick <= now) {
                    startFallLoop(player, hand);
                }
            }
            return;
        }
        EnumSet<class_1268> previous = EnumSet.copyOf(this.fallingHands);
        for (class_1268 hand : previous) {
            if (!desired.contains(hand)) {
                stopFallHand(player, hand);
            }
        }
        for (class_1268 hand : desired) {
            if (!previous.contains(hand)) {
                startFallLoop(player, hand);
            }
        }
        this.fallingHands.clear();
        this.fallingHands.addAll(desired);
        this.fallingActive = true;
    }

    /**
     * Walking applies only while method_5799 is true, with neither method_6128 nor method_5869
     * true and the client not blocking it.
     */
    private boolean shouldRun(PunchyClient client, class_746 player) {
        if (player == null) {
            return false;
        }
        if (client != null && client.isActionOnWaterBlocked()) {
            return false;
        }
        if (player.method_6128() || player.method_5869()) {
            return false;
        }
        return player.method_5799();
    }

    /**
     * Stops the client's idle clip for this hand first. Queueing a bone snapshot before the
     * trigger lets the transition-in start from the current pose. The transition end is then
     * scheduled so tick can hand over to the loop.
     */
    private void startHand(class_746 player, class_1268 hand, boolean smoothStart) {
        PunchyClient inst = PunchyClient.getInstance();
        if (inst != null) {
            inst.stopIdleForHand(player, hand);
        }
        ArmAnimationOverrides.setForceRender(hand, true);
        AnimatedTool.markNextActionHand(hand);
        BoneSnapshotBridge.queueSnapshotForNextAnimation(hand);
        BoneAnimationController.trigger(player, hand, CONTROLLER, TRANSITION_IN);
        scheduleTransitionIn(player, hand);
    }

    /**
     * Each walk cycle is a fresh trigger followed by a new nextLoopAtTick, because tick restarts
     * the clip by hand.
     */
    private void startWalkLoop(class_746 player, class_1268 hand) {
        ArmAnimationOverrides.setForceRender(hand, true);

        AnimatedTool.markNextActionHand(hand);
        BoneSnapshotBridge.queueSnapshotForNextAnimation(hand);
        BoneAnimationController.trigger(player, hand, CONTROLLER, CLIP);
        scheduleNextLoop(player, hand);
    }

    private void startFallLoop(class_746 player, class_1268 hand) {
        AnimatedTool.markNextActionHand(hand);
        BoneSnapshotBridge.queueSnapshotForNextAnimation(hand);
        BoneAnimationController.trigger(player, hand, CONTROLLER, FALL_CLIP);
        scheduleNextFallLoop(player, hand);
    }

    /**
     * Unlike the other loop starters, this also clears the hidden flag on the hand before forcing
     * it to render.
     */
    private void startSwimLoop(class_746 player, class_1268 hand) {
        AnimatedTool.markNextActionHand(hand);
        ArmAnimationOverrides.setHidden(hand, false);
        ArmAnimationOverrides.setForceRender(hand, true);
        BoneSnapshotBridge.queueSnapshotForNextAnimation(hand);
        BoneAnimationController.trigger(player, hand, CONTROLLER, SWIM_CLIP);
        scheduleNextSwimLoop(player, hand);
    }

    /**
     * With nothing to stop and the field_5810 hand not revealed for water, only the flag is
     * cleared. Otherwise the loop and transition-in schedules are dropped so tick cannot retrigger
     * them. Transition-outs then play, and any water reveal is undone.
     */
    private void stop(class_746 player) {
        EnumSet<class_1268> toStop = this.previousWaterHands.isEmpty()
                ? EnumSet.copyOf(this.activeHands)
                : EnumSet.copyOf(this.previousWaterHands);
        if (toStop.isEmpty() && !this.offhandShownForWater) {
            this.active = false;
            return;
        }
        this.nextLoopAtTick.clear();
        this.transitionInAtTick.clear();
        if (!toStop.isEmpty()) {
            handleTransitionOut(player, toStop);
        }
        this.activeHands.clear();
        this.previousWaterHands.clear();
        handleOffhandExit(player);
        this.active = false;
    }

    /**
     * Cuts all three modes at once without transition-outs. transitionOutAtTick is kept, so
     * pending transition-outs still complete through processTransitionOut.
     */
    private void pauseForSwap(class_746 player) {
        for (class_1268 hand : this.activeHands) {
            stopHand(player, hand);
        }
        for (class_1268 hand : this.fallingHands) {
            stopFallHand(player, hand);
        }
        for (class_1268 hand : this.swimHands) {
            stopSwimHand(player, hand);
        }
        this.activeHands.clear();
        this.fallingHands.clear();
        this.swimHands.clear();
        this.nextLoopAtTick.clear();
        this.nextFallLoopAtTick.clear();
        this.nextSwimLoopAtTick.clear();
        this.transitionInAtTick.clear();
        this.active = false;
        this.fallingActive = false;
        this.swimActive = false;
        this.pausedForSwap = true;
    }

    /**
     * Goes through the client's stopClip when an instance exists, otherwise straight to
     * BoneAnimationController. Both the loop and the transition-in are stopped, since either may
     * be playing.
     */
    private void stopHand(class_746 player, class_1268 hand) {
        PunchyClient inst = PunchyClient.getInstance();
        if (inst != null) {
            inst.stopClip(player, hand, CONTROLLER, CLIP);
            inst.stopClip(player, hand, CONTROLLER, TRANSITION_IN);
        } else {
            BoneAnimationController.stop(player, hand, CONTROLLER, CLIP);
            BoneAnimationController.stop(player, hand, CONTROLLER, TRANSITION_IN);
        }
    }

    private void stopFallHand(class_746 player, class_1268 hand) {
        PunchyClient inst = PunchyClient.getInstance();
        if (inst != null) {
            inst.stopClip(player, hand, CONTROLLER, FALL_CLIP);
        } else {
            BoneAnimationController.stop(player, hand, CONTROLLER, FALL_CLIP);
        }
    }

    private void stopSwimHand(class_746 player, class_1268 hand) {
        PunchyClient inst = PunchyClient.getInstance();
        if (inst != null) {
            inst.stopClip(player, hand, CONTROLLER, SWIM_CLIP);
        } else {
            BoneAnimationController.stop(player, hand, CONTROLLER, SWIM_CLIP);
        }
        ArmAnimationOverrides.setForceRender(hand, 0.0f);
    }

    /**
     * Hands that already have a pending transition-out are skipped, so repeated stop calls do not
     * restart the clip or push back its end tick.
     */
    private void handleTransitionOut(class_746 player, EnumSet<class_1268> hands) {
        for (class_1268 hand : hands) {
            if (this.transitionOutAtTick.containsKey(hand)) {
                continue;
            }
            AnimatedTool.markNextActionHand(hand);
            BoneAnimationController.trigger(player, hand, CONTROLLER, TRANSITION_OUT);
            scheduleTransitionOut(player, hand);
        }
    }

    /**
     * The delay is the clip's duration in seconds times 20, rounded, with a minimum of 1. It falls
     * back to 10 when there is no proxy or the duration is not positive. Examples: 0.75 s gives 15
     * ticks; 0.01 s rounds to 0 and is raised to 1.
     */
    private void scheduleTransitionIn(class_746 player, class_1268 hand) {
        long now = player.method_73183().method_75260();
        long delayTicks = 10L;
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        if (proxy != null) {
            double sec = proxy.getAnimationDurationSeconds(TRANSITION_IN);
            if (sec > 0.0) {
                delayTicks = Math.max(1L, Math.round(sec * 20.0));
            }
        }
        this.transitionInAtTick.put(hand, now + delayTicks);
    }

    private void scheduleTransitionOut(class_746 player, class_1268 hand) {
        long now = player.method_73183().method_75260();
        long delayTicks = 10L;
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        if (proxy != null) {
            double sec = proxy.getAnimationDurationSeconds(TRANSITION_OUT);
            if (sec > 0.0) {
                delayTicks = Math.max(1L, Math.round(sec * 20.0));
            }
        }
        this.transitionOutAtTick.put(hand, now + delayTicks);
        // The particle window outlasts the clip by two ticks. With now = 200 and a delay of 15,
        // the transition ends at 215 and particles are allowed through 217.
        this.waterParticleUntilTick.put(hand, now + delayTicks + 2L);
    }

    /**
     * Removes entries through the iterator, since the map is changed while it is walked. Each due
     * hand is queued to blend to idle. For the field_5810 hand holding a non-empty item, the
     * client is also asked to force it visible.
     */
    private void processTransitionOut(class_746 player, long now) {
        if (this.transitionOutAtTick.isEmpty()) {
            return;
        }
        var it = this.transitionOutAtTick.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            if (now >= entry.getValue().longValue()) {
                class_1268 hand = entry.getKey();
                it.remove();
                BoneSnapshotBridge.queueBlendToIdle(hand);
                if (hand == class_1268.field_5810) {
                    class_1799 off = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
                    if (off != null && !off.method_7960()) {
                        PunchyClient inst = PunchyClient.getInstance();
                        if (inst != null) {
                            inst.forceShowOffhandForWater();
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when there is no player. It leaves the swim loop, fall loop, pending swim start,
     * particle, and pause state untouched.
     */
    public void reset() {
        this.activeHands.clear();
        this.active = false;
        this.wasInWater = false;
        this.transitionInAtTick.clear();
        this.transitionOutAtTick.clear();
        this.nextLoopAtTick.clear();
        this.shouldRunFalseTicks = 0;
        this.fallingActive = false;
        this.swimActive = false;
        this.fallingHands.clear();
        this.swimHands.clear();
        this.previousWaterHands.clear();
        this.transitionOutTriggered = false;
    }

    /**
     * True while the hand is in any mode or still has a pending transition in or out.
     */
    public boolean isBusy(class_1268 hand) {
        return this.activeHands.contains(hand)
                || this.fallingHands.contains(hand)
                || this.swimHands.contains(hand)
                || this.transitionInAtTick.containsKey(hand)
                || this.transitionOutAtTick.containsKey(hand);
    }

    /**
     * An entry of 0 means no transition-out was ever scheduled for the hand; otherwise the window
     * is inclusive of its end tick.
     */
    public boolean shouldSpawnWaterParticles(class_746 player, class_1268 hand) {
        if (player == null || player.method_73183() == null || hand == null) {
            return false;
        }
        long now = player.method_73183().method_75260();
        long until = this.waterParticleUntilTick.getOrDefault(hand, 0L).longValue();
        return until > 0L && now <= until;
    }

    /**
     * Runs only when the field_5810 hand's configured item is null or method_7960 is true, and a
     * client is present. It reveals that hand, plays Select/hand_in on it, and records the reveal
     * so stop can undo it.
     */
    private void handleOffhandEntry(PunchyClient client, class_746 player) {
        class_1799 off = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
        if (off != null && !off.method_7960()) {
            return;
        }
        if (client == null) {
            return;
        }
        client.revealOffhandForWater();
        AnimatedTool.markNextActionHand(class_1268.field_5810);
        BoneAnimationController.trigger(player, class_1268.field_5810, "Select", "hand_in");
        this.offhandShownForWater = true;
    }

    private void handleOffhandExit(class_746 player) {
        if (!this.offhandShownForWater) {
            return;
        }
        PunchyClient inst = PunchyClient.getInstance();
        if (inst != null) {
            inst.forceShowOffhandForWater();
        }
        this.offhandShownForWater = false;
    }

    /**
     * This is the opposite case from handleOffhandEntry: a non-empty item in the field_5810 hand
     * is revealed directly, without the hand_in clip.
     */
    private void refreshOffhandVisibility(PunchyClient client, class_746 player) {
        class_1799 off = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
        if (off != null && !off.method_7960() && client != null) {
            client.revealOffhandForWater();
        }
    }

    /**
     * Same conversion as the transition schedules, but with a default of 20 ticks; the three loop
     * schedulers differ only in clip and target map.
     */
    private void scheduleNextLoop(class_746 player, class_1268 hand) {
        long delayTicks = 20L;
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        if (proxy != null) {
            double sec = proxy.getAnimationDurationSeconds(CLIP);
            if (sec > 0.0) {
                delayTicks = Math.max(1L, Math.round(sec * 20.0));
            }
        }
        this.nextLoopAtTick.put(hand, player.method_73183().method_75260() + delayTicks);
    }

    private void scheduleNextFallLoop(class_746 player, class_1268 hand) {
        long delayTicks = 20L;
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        if (proxy != null) {
            double sec = proxy.getAnimationDurationSeconds(FALL_CLIP);
            if (sec > 0.0) {
                delayTicks = Math.max(1L, Math.round(sec * 20.0));
            }
        }
        this.nextFallLoopAtTick.put(hand, player.method_73183().method_75260() + delayTicks);
    }

    private void scheduleNextSwimLoop(class_746 player, class_1268 hand) {
        long delayTicks = 20L;
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        if (proxy != null) {
            double sec = proxy.getAnimationDurationSeconds(SWIM_CLIP);
            if (sec > 0.0) {
                delayTicks = Math.max(1L, Math.round(sec * 20.0));
            }
        }
        this.nextSwimLoopAtTick.put(hand, player.method_73183().method_75260() + delayTicks);
    }

    /**
     * Counts as supported when method_24828 or field_36331 is true; a null player is never
     * supported.
     */
    private static boolean isSupportedBySolid(class_1657 player) {
        return player != null && (player.method_24828() || player.field_36331);
    }

    private EnumSet<class_1268> collectProxyHands(class_746 player) {
        EnumSet<class_1268> out = EnumSet.noneOf(class_1268.class);
        for (class_1268 hand : class_1268.values()) {
            if (ProxyItemHelper.requiresProxy(HandHelper.getConfiguredHandItem(player, hand))) {
                out.add(hand);
            }
        }
        return out;
    }

    private EnumSet<class_1268> collectWaterHands() {
        EnumSet<class_1268> out = EnumSet.allOf(class_1268.class);
        return out;
    }

    /**
     * Pure strafing picks one hand. When |field_6212| > 0.01 and |field_6250| <= 0.01, a negative
     * strafe selects field_5810 and a positive one selects field_5808. For example, strafe -0.98
     * with forward 0 gives only field_5810. Every other input, or a null player, gives all hands.
     */
    private EnumSet<class_1268> resolveSwimHands(class_746 player) {
        if (player == null) {
            return collectWaterHands();
        }
        float strafe = player.field_6212;
        float forward = player.field_6250;
        if (Math.abs(strafe) > 0.01f && Math.abs(forward) <= 0.01f) {
            return strafe < 0.0f ? EnumSet.of(class_1268.field_5810) : EnumSet.of(class_1268.field_5808);
        }
        return collectWaterHands();
    }

    /**
     * Surface swimming needs method_5799 true, method_5869 false, no solid support, and deep
     * water. Any failed check resets the grace timer to -1. The first qualifying tick only arms a
     * 6-tick delay: first qualifying at 500, it returns false through 505 and may return true from
     * 506.
     */
    private boolean shouldSwimAtSurface(class_746 player, class_310 minecraft) {
        if (player == null || !player.method_5799() || player.method_5869()) {
            this.surfaceSwimAllowAtTick = -1L;
            return false;
        }
        if (isSupportedBySolid(player)) {
            this.surfaceSwimAllowAtTick = -1L;
            return false;
        }
        if (!isDeepWater(player)) {
            this.surfaceSwimAllowAtTick = -1L;
            return false;
        }
        long now = player.method_73183().method_75260();
        if (this.surfaceSwimAllowAtTick < 0L) {
            this.surfaceSwimAllowAtTick = now + SURFACE_SWIM_GRACE_TICKS;
            return false;
        }
        if (now < this.surfaceSwimAllowAtTick) {
            return false;
        }
        // && binds tighter than ||, so this reads (options present and field_1903.method_1434())
        // or isSwimMoving.
        return minecraft != null && minecraft.field_1690 != null && minecraft.field_1690.field_1903.method_1434() || isSwimMoving(player);
    }

    /**
     * Deep means the fluid at method_24515 and in the two blocks below it all match field_15517.
     */
    private boolean isDeepWater(class_746 player) {
        if (player == null || player.method_73183() == null) {
            return false;
        }
        class_2338 pos = player.method_24515();
        class_1937 level = player.method_73183();
        return level.method_8316(pos).method_15767(class_3486.field_15517)
                && level.method_8316(pos.method_10087(1)).method_15767(class_3486.field_15517)
                && level.method_8316(pos.method_10087(2)).method_15767(class_3486.field_15517);
    }

    /**
     * Movement is either input above 0.01 on either axis or a method_37267 velocity value above
     * 0.02.
     */
    private boolean isSwimMoving(class_746 player) {
        if (player == null) {
            return false;
        }
        return Math.abs(player.field_6212) > 0.01f
                || Math.abs(player.field_6250) > 0.01f
                || player.method_18798().method_37267() > 0.02;
    }

    /**
     * The guards run in order: not submerged without the surface allowance, then idle without the
     * stationary allowance, then no hands. On a set change, removed hands stop at once, but added
     * hands are queued rather than started so they join in phase with the loops already running.
     */
    private void tickSwim(class_746 player, long now, EnumSet<class_1268> desired, boolean allowSurface, boolean allowStationary) {
        if (player == null) {
            stopSwim(null);
            return;
        }
        if (!player.method_5869() && !allowSurface) {
            stopSwim(player);
            return;
        }
        if (!isSwimMoving(player) && !allowStationary) {
            stopSwim(player);
            return;
        }
        if (desired.isEmpty()) {
            stopSwim(player);
            return;
        }
        if (!this.swimActive) {
            for (class_1268 hand : desired) {
                startSwimLoop(player, hand);
            }
            this.swimHands.clear();
            this.swimHands.addAll(desired);
            this.swimActive = true;
            return;
        }
        if (this.swimActive && desired.equals(this.swimHands)) {
            resumePendingSwimStarts(player, now);
            for (class_1268 hand : desired) {
                long nextTick = this.nextSwimLoopAtTick.getOrDefault(hand, 0L).longValue();
                if (nextTick <= now) {
                    startSwimLoop(player, hand);
                }
            }
            return;
        }
        EnumSet<class_1268> previous = EnumSet.copyOf(this.swimHands);
        for (class_1268 hand : previous) {
            if (!desired.contains(hand)) {
                stopSwimHand(player, hand);
            }
        }
        for (class_1268 hand : desired) {
            if (!previous.contains(hand)) {
                queueSwimStartSync(hand, now);
            }
        }
        resumePendingSwimStarts(player, now);
        this.swimHands.clear();
        this.swimHands.addAll(desired);
        this.swimActive = true;
    }

    /**
     * A new hand waits for the earliest future loop tick among existing swim schedules, or starts
     * now if there is none. Example: now = 330 and another hand is due at 340, so the new hand
     * starts at 340. A hand already queued keeps its original tick.
     */
    private void queueSwimStartSync(class_1268 hand, long now) {
        if (this.pendingSwimStartAtTick.containsKey(hand)) {
            return;
        }
        long syncTick = Long.MAX_VALUE;
        for (Long tick : this.nextSwimLoopAtTick.values()) {
            if (tick == null || tick <= now) {
                continue;
            }
            syncTick = Math.min(syncTick, tick);
        }
        if (syncTick == Long.MAX_VALUE) {
            syncTick = now;
        }
        this.pendingSwimStartAtTick.put(hand, syncTick);
    }

    /**
     * Loops over the enum values rather than the map, so removing entries during the loop is safe;
     * due hands start their swim loop.
     */
    private void resumePendingSwimStarts(class_746 player, long now) {
        if (this.pendingSwimStartAtTick.isEmpty()) {
            return;
        }
        for (class_1268 hand : class_1268.values()) {
            Long tick = this.pendingSwimStartAtTick.get(hand);
            if (tick == null || tick > now) {
                continue;
            }
            this.pendingSwimStartAtTick.remove(hand);
            startSwimLoop(player, hand);
        }
    }

    /**
     * If swimActive is set but no hands are recorded, every hand is stopped to be sure nothing
     * keeps playing.
     */
    private void stopSwim(class_746 player) {
        if (!this.swimActive && this.swimHands.isEmpty()) {
            return;
        }
        EnumSet<class_1268> toStop = this.swimHands.isEmpty() ? EnumSet.allOf(class_1268.class) : EnumSet.copyOf(this.swimHands);
        for (class_1268 hand : toStop) {
            stopSwimHand(player, hand);
        }
        this.nextSwimLoopAtTick.clear();
        this.pendingSwimStartAtTick.clear();
        this.swimHands.clear();
        this.swimActive = false;
    }

    /**
     * There is no early return. When no hands are recorded, each call issues a stop for every
     * hand, which happens on every tick that takes the falling exit path.
     */
    private void stopFalling(class_746 player) {
        EnumSet<class_1268> toStop = this.fallingHands.isEmpty() ? EnumSet.allOf(class_1268.class) : EnumSet.copyOf(this.fallingHands);
        for (class_1268 hand : toStop) {
            stopFallHand(player, hand);
        }
        this.nextFallLoopAtTick.clear();
        this.fallingHands.clear();
        this.fallingActive = false;
    }

    /**
     * Requires no water state, no method_6128, no support, and vertical velocity of -0.35 or less,
     * with water found within 64 blocks below. Example: method_23318 at 80 with the water hit at
     * 70 gives 10, which passes; at 75 the distance is 5, which fails.
     */
    private boolean shouldRunFalling(PunchyClient client, class_746 player) {
        if (player == null || player.method_5799() || player.method_5869() || player.method_6128()) {
            return false;
        }
        if (isSupportedBySolid(player)) {
            return false;
        }
        if (player.method_18798().field_1351 > -0.35F) {
            return false;
        }
        class_3965 impact = clipWaterBelow(player, 64.0);
        if (impact == null) {
            return false;
        }
        double distance = player.method_23318() - impact.method_17784().field_1351;
        return distance >= FALL_MIN_DISTANCE_BLOCKS;
    }

    /**
     * Casts straight down from method_73189 by maxDistance. It returns the hit only when the type
     * is field_1332 and the fluid state of the hit block matches field_15517; otherwise it returns
     * null.
     */
    private class_3965 clipWaterBelow(class_746 player, double maxDistance) {
        if (player == null || player.method_73183() == null) {
            return null;
        }
        class_243 start = player.method_73189();
        class_243 end = start.method_1031(0.0, -maxDistance, 0.0);
        class_3959 ctx = new class_3959(start, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1347, player);
        class_3965 result = player.method_73183().method_17742(ctx);
        if (result.method_17783() != class_239.class_240.field_1332) {
            return null;
        }
        return player.method_73183().method_8320(result.method_17777()).method_26227().method_15767(class_3486.field_15517) ? result : null;
    }
}
