package com.valtevel.punchy;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valtevel.punchy.client.ClientBridge;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.client.render.anim.BoneAnimationIds;
import com.valtevel.punchy.item.AnimatedTool;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_239;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3414;
import net.minecraft.class_3489;
import net.minecraft.class_3518;
import net.minecraft.class_3965;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9362;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public class PunchyClient {
    private static Set<String> cachedTransitionAnimations = Set.of();
    private static boolean transitionAnimationsLoaded = false;
    private AttackTarget pendingAttackTarget;
    private long pendingAttackExpiryNanos;
    private static PunchyClient INSTANCE;
    private final Map<class_1268, ArrayDeque<TransitionRequest>> idleTransitionQueues = new EnumMap<>(class_1268.class);
    private final Map<class_1268, String> activeIdleTransitionClips = new EnumMap<>(class_1268.class);
    private final Map<class_1268, PendingTransition> pendingIdleTransitionSources = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Double> deferredWalkRequests = new EnumMap<>(class_1268.class);
    private final Map<class_1268, String> lastQueuedIdleClip = new EnumMap<>(class_1268.class);
    private final EnumSet<class_1268> walkingHands = EnumSet.noneOf(class_1268.class);
    private final MainHandSwapState mainHandSwapState = new MainHandSwapState();
    private boolean walkActive = false;
    private double walkSpeedMultiplier = 1.0;
    private final Map<AnimationRunKey, AnimationRunInfo> animationRuns = new HashMap<>();

    private static final class ClientHooks implements ClientBridge.Hooks {
        @Override
        public double walkSpeedForHand(class_1268 hand) {
            return PunchyClient.walkSpeedForHand(hand);
        }

        @Override
        public double walkOnWaterAnimationSpeed() {
            return PunchyClient.walkOnWaterAnimationSpeed();
        }

        @Override
        public double jumpSpeedForClip(String clip) {
            return PunchyClient.jumpSpeedForClip(clip);
        }

        @Override
        public void onArrowInstruction(boolean attached) {
            PunchyClient.onArrowInstruction(attached);
        }

        @Override
        public void onCrossbowItemVisibility(class_1268 hand, boolean hideItem) {
            PunchyClient.onCrossbowItemVisibility(hand, hideItem);
        }

        @Override
        public void onBowAnimationGate() {
            PunchyClient.onBowAnimationGate();
        }

        @Override
        public void onSpyglassInstruction() {
            PunchyClient.onSpyglassInstruction();
        }

        @Override
        public void onJumpGoingToLand(class_1268 hand, double animTick) {
            PunchyClient.onJumpGoingToLand(hand, animTick);
        }

        @Override
        public void onPunchImpact() {
            PunchyClient.onPunchImpact();
        }

        @Override
        public void onAnimationKeyframe(String controller, String clip, String label, double animTick) {
            PunchyClient.onAnimationKeyframe(controller, clip, label, animTick);
        }

        @Override
        public void onFlintAndSteelArmIn(class_1268 hand) {
            PunchyClient.onFlintAndSteelArmIn(hand);
        }

        @Override
        public void onFlintAndSteelArmOut(class_1268 hand) {
            PunchyClient.onFlintAndSteelArmOut(hand);
        }

        @Override
        public void onFlintAndSteelSpark(class_1268 hand) {
            PunchyClient.onFlintAndSteelSpark(hand);
        }

        @Override
        public void playLocalSound(class_3414 event, float volume, float pitch) {
            PunchyClient.playLocalSound(event, volume, pitch);
        }

        @Override
        public void handleImpactInstruction(AnimatedTool tool) {
            PunchyClient.handleImpactInstruction(tool);
        }

        @Override
        public void createAnimatedBoneRenderer(Consumer<GeoRenderProvider> consumer) {
            PunchyClient.createAnimatedBoneRenderer(consumer);
        }
    }
    /**
     * Runs when the clip that an idle transition was waiting on stops. It acts only if the stopped
     * clip, normalized, matches the pending source for that hand. A null hand counts as
     * field_5808.
     */
    private void onSourceClipStoppedForIdle(class_1268 hand, String clip) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        String normalized = normalizeClipKey(clip);
        PendingTransition pending = pendingIdleTransitionSources.get(resolved);
        if (pending == null || !pending.normalizedClip.equals(normalized)) {
            return;
        }
        pendingIdleTransitionSources.remove(resolved);
        TransitionRequest request = pending.request();
        // With no usable transition clip the hand goes straight back to idle and its tool
        // overrides are cleared.
        if (request == null || request.clip() == null || request.clip().isEmpty()) {
            class_310 mc = class_310.method_1551();
            class_746 player = mc.field_1724;
            if (player != null) {
                ToolAnimationOverrides.clear(resolved);
                ensureIdleAfterAction(player, resolved);
            }
            return;
        }
        ArrayDeque<TransitionRequest> queue = idleTransitionQueues.computeIfAbsent(resolved, h -> new ArrayDeque<>());
        // The queue is cleared first so only this transition plays, replacing anything left from
        // an earlier action.
        queue.clear();
        queue.add(request);
        processIdleTransitionQueue(resolved);
    }

    /**
     * Called when a queued transition clip ends. It is ignored unless it is the clip recorded as
     * active for that hand, so stops of unrelated clips do not advance the queue.
     */
    private void onQueuedIdleClipStopped(class_1268 hand, String clip) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        String normalized = normalizeClipKey(clip);
        String active = activeIdleTransitionClips.get(resolved);
        if (active == null || !active.equals(normalized)) {
            return;
        }
        activeIdleTransitionClips.remove(resolved);
        lastQueuedIdleClip.remove(resolved);
        processIdleTransitionQueue(resolved);
    }

    /**
     * Plays one queued transition per hand at a time. While a clip is active it returns, and the
     * next one is started from onQueuedIdleClipStopped. When the queue is drained, a deferred walk
     * takes precedence over returning to idle.
     */
    private void processIdleTransitionQueue(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        if (activeIdleTransitionClips.containsKey(resolved)) {
            return;
        }
        ArrayDeque<TransitionRequest> queue = idleTransitionQueues.get(resolved);
        if (queue == null || queue.isEmpty()) {
            idleTransitionQueues.remove(resolved);
            // A walk requested while the transition ran is started now instead of idle
            Double deferredWalk = deferredWalkRequests.remove(resolved);
            if (deferredWalk != null) {
                class_310 mc = class_310.method_1551();
                class_746 player = mc.field_1724;
                if (player != null) {
                    // The shared walk speed is taken from this request only when no other hand is
                    // already walking, so a hand that joins later does not change it.
                    if (!walkActive || walkingHands.isEmpty()) {
                        walkSpeedMultiplier = deferredWalk;
                        walkActive = true;
                    }
                    playWalkAnimation(player, resolved, deferredWalk);
                    walkingHands.add(resolved);
                }
            } else {
                ToolAnimationOverrides.clear(resolved);
                class_310 mcFinal = class_310.method_1551();
                class_746 playerFinal = mcFinal.field_1724;
                if (playerFinal != null) {
                    ensureIdleAfterAction(playerFinal, resolved);
                }
            }
            return;
        }
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        // With no player the queue is dropped instead of kept, since nothing could be triggered.
        if (player == null) {
            idleTransitionQueues.remove(resolved);
            ToolAnimationOverrides.clear(resolved);
            return;
        }
        TransitionRequest request = queue.poll();
        // Empty or null requests are skipped by recursing, which ends at the drained-queue branch.
        if (request == null || request.clip() == null || request.clip().isEmpty()) {
            processIdleTransitionQueue(resolved);
            return;
        }
        Punchy.LOGGER.info("[Transition] triggering {} -> {} (controller={})", request.clip(), resolved, request.controller());
        // Marks the hand before triggering so the next tool action is attributed to this hand.
        AnimatedTool.markNextActionHand(resolved);
        BoneAnimationController.trigger(player, resolved, request.controller(), request.clip());
        activeIdleTransitionClips.put(resolved, request.clip());
    }

    /**
     * True while any stage of a transition is pending, active or queued for the hand.
     */
    private boolean hasIdleTransitionInFlight(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        if (pendingIdleTransitionSources.containsKey(resolved)) {
            return true;
        }
        if (activeIdleTransitionClips.containsKey(resolved)) {
            return true;
        }
        ArrayDeque<TransitionRequest> queue = idleTransitionQueues.get(resolved);
        return queue != null && !queue.isEmpty();
    }

    /**
     * Drops every transition stage for the hand, including a deferred walk, but leaves
     * lastQueuedIdleClip and tool overrides untouched.
     */
    private void clearIdleTransitionState(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        pendingIdleTransitionSources.remove(resolved);
        activeIdleTransitionClips.remove(resolved);
        idleTransitionQueues.remove(resolved);
        deferredWalkRequests.remove(resolved);
    }

    private static boolean isSelectClipName(String cleanClip) {
        if (cleanClip == null || cleanClip.isEmpty()) {
            return false;
        }
        if (cleanClip.equals("hand_in")) {
            return true;
        }
        return cleanClip.startsWith("hand_in_");
    }

    private static boolean isSelectOutClipName(String cleanClip) {
        if (cleanClip == null || cleanClip.isEmpty()) {
            return false;
        }
        if (cleanClip.equals("hand_out")) {
            return true;
        }
        return cleanClip.startsWith("hand_out_");
    }

    /**
     * Deadlines are game-time ticks, with -1 meaning unset. They force the swap stage forward when
     * the clip-stopped event that would end it never arrives.
     */
    private void tickMainHandSwap(class_746 player) {
        if (player == null || player.method_73183() == null) {
            return;
        }
        long gameTime = player.method_73183().method_75260();
        if (mainHandSwapState.stage == MainHandSwapStage.LOWERING && mainHandSwapState.loweringDeadline >= 0 && gameTime >= mainHandSwapState.loweringDeadline) {
            forceLoweringComplete(player);
        }
        if (mainHandSwapState.stage == MainHandSwapStage.RAISING && mainHandSwapState.raisingDeadline >= 0 && gameTime >= mainHandSwapState.raisingDeadline) {
            forceRaisingComplete(player);
        }
    }

    private void forceLoweringComplete(class_746 player) {
        class_746 target = player;
        if (target == null) {
            class_310 mc = class_310.method_1551();
            target = mc.field_1724;
        }
        if (target == null) {
            resetMainHandSwapState();
            return;
        }

        // The deadline is cleared before the handler runs so the next tick cannot fire it again.
        mainHandSwapState.loweringDeadline = -1;
        handleMainHandLoweringFinished(target);
    }

    private void forceRaisingComplete(class_746 player) {
        class_746 target = player;
        if (target == null) {
            class_310 mc = class_310.method_1551();
            target = mc.field_1724;
        }
        if (target == null) {
            resetMainHandSwapState();
            return;
        }

        mainHandSwapState.raisingDeadline = -1;
        handleMainHandRaiseFinished(target);
        stopSelect(target, class_1268.field_5808, false);
    }

    /**
     * Returns an absolute game tick, or -1 with no player or level. For example, 0.5 s of clip is
     * 10 ticks; a multiplier of 1.5 makes 15, added to the current game time. The result is at
     * least one tick ahead.
     */
    private long estimateSelectDeadline(class_746 player, class_1268 hand, String clip) {
        if (player == null || player.method_73183() == null) {
            return -1;
        }
        int baseTicks = clipDurationTicks(player, hand, clip);
        double multiplier = selectAnimationDurationMultiplier(hand);
        long adjusted = Math.max(1L, Math.round((double) baseTicks * multiplier));
        return player.method_73183().method_75260() + adjusted;
    }

    private int clipDurationTicks(class_1657 player, class_1268 hand, String clip) {
        double seconds = clipDurationSeconds(player, hand, clip);
        // The duration is rounded up at 20 ticks per second, so 0.51 s becomes 11 ticks, and it is
        // never below 1.
        int ticks = (int) Math.ceil(seconds * 20.0);
        return Math.max(1, ticks);
    }

    /**
     * Strips the "animation.bone." prefix and one "_left" or "_right" suffix. For example,
     * "animation.bone.swing_left" becomes "swing". Null or empty input gives "".
     */
    private static String normalizeClipKey(String clip) {
        if (clip == null || clip.isEmpty()) {
            return "";
        }
        String normalized = clip;
        if (normalized.startsWith("animation.bone.")) {
            normalized = normalized.substring("animation.bone.".length());
        }
        if (normalized.endsWith("_left")) {
            normalized = normalized.substring(0, normalized.length() - "_left".length());
        } else if (normalized.endsWith("_right")) {
            normalized = normalized.substring(0, normalized.length() - "_right".length());
        }
        return normalized;
    }

    private static String clipKeyWithoutNamespace(String clip) {
        if (clip == null || clip.isEmpty()) {
            return "";
        }
        if (clip.startsWith("animation.bone.")) {
            return clip.substring("animation.bone.".length());
        }
        return clip;
    }

    private static boolean isIdleTransitionClip(String normalizedClip) {
        if (normalizedClip == null || normalizedClip.isEmpty()) {
            return false;
        }
        return normalizedClip.startsWith("transition_to_idle_");
    }

    private TransitionRequest buildTransitionRequest(String controller, String storedClip) {
        String transitionClip = findTransitionClipFor(storedClip);
        if (transitionClip.isEmpty()) {
            return null;
        }
        return new TransitionRequest(controller, transitionClip);
    }

    /**
     * Tries "transition_to_idle_" plus the clip without its prefix, then without its hand suffix.
     * For example, "animation.bone.swing_left" tries "transition_to_idle_swing_left", then
     * "transition_to_idle_swing". It returns "" if neither exists.
     */
    private static String findTransitionClipFor(String storedClip) {
        if (storedClip == null || storedClip.isEmpty()) {
            return "";
        }
        Set<String> transitions = transitionAnimations();
        String sourceKey = clipKeyWithoutNamespace(storedClip);
        if (!sourceKey.isEmpty()) {
            String candidate = "transition_to_idle_" + sourceKey;
            if (transitions.contains(candidate)) {
                return candidate;
            }
        }
        // Fall back to the clip name without its hand suffix
        String normalized = normalizeClipKey(storedClip);
        if (!normalized.isEmpty() && !normalized.equals(sourceKey)) {
            String candidate = "transition_to_idle_" + normalized;
            if (transitions.contains(candidate)) {
                return candidate;
            }
        }
        return "";
    }

    private static String clipKeyForTracking(String storedClip) {
        if (storedClip == null || storedClip.isEmpty()) {
            return "";
        }
        String normalized = normalizeClipKey(storedClip);
        return normalized.isEmpty() ? storedClip : normalized;
    }

    private static String normalizeTransitionAnimationName(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        if (name.startsWith("animation.bone.")) {
            return name.substring("animation.bone.".length());
        }
        return name;
    }

    // Reads the transition clip names once from the bone animation file and caches them
    private static Set<String> transitionAnimations() {
        if (transitionAnimationsLoaded) {
            return cachedTransitionAnimations;
        }
        transitionAnimationsLoaded = true;
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            cachedTransitionAnimations = Set.of();
            return cachedTransitionAnimations;
        }
        class_3300 manager = mc.method_1478();
        class_2960 location = class_2960.method_12829("punchy:geckolib/animations/bone_anchor.animation.json");
        try {
            Optional<class_3298> optional = manager.method_14486(location);
            if (optional.isEmpty()) {
                cachedTransitionAnimations = Set.of();
                return cachedTransitionAnimations;
            }
            class_3298 resource = optional.get();
            try (InputStreamReader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject animations = class_3518.method_15281(root, "animations", new JsonObject());
                Set<String> names = new HashSet<>();
                for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
                    String name = entry.getKey();
                    String normalizedName = normalizeTransitionAnimationName(name);
                    // Both the raw and the prefix-stripped key are stored, so lookups match either
                    // form of the name.
                    if (name != null && name.startsWith("transition_to_idle_")) {
                        names.add(name);
                    }
                    if (normalizedName.startsWith("transition_to_idle_")) {
                        names.add(normalizedName);
                    }
                }
                cachedTransitionAnimations = Set.copyOf(names);
            }
        } catch (Exception ignored) {
            cachedTransitionAnimations = Set.of();
        }
        return cachedTransitionAnimations;
    }

    private enum MainHandSwapStage {
        IDLE,
        LOWERING,
        RAISING
    }

    private static final class TransitionRequest {
        private final String controller;
        private final String clip;

        private TransitionRequest(String controller, String clip) {
            this.controller = controller;
            this.clip = clip;
        }

        public String controller() {
            return controller;
        }

        public String clip() {
            return clip;
        }
    }

    private static final class PendingTransition {
        private final String normalizedClip;
        private final TransitionRequest request;

        private PendingTransition(String normalizedClip, TransitionRequest request) {
            this.normalizedClip = normalizedClip;
            this.request = request;
        }

        public TransitionRequest request() {
            return request;
        }
    }

    private record AnimationRunKey(long instanceId, String controller, String clip) {
    }

    /**
     * Lookup order is main hand id, then off-hand id, then any run with the same controller and
     * clip whatever its instance.
     */
    private AnimationRunInfo findAnimationRunInfo(class_1657 player, String controller, String clip) {
        if (player == null || controller == null || clip == null || clip.isEmpty()) {
            return null;
        }
        long mainId = BoneAnimationIds.compute(player, class_1268.field_5808);
        AnimationRunInfo info = animationRuns.get(new AnimationRunKey(mainId, controller, clip));
        if (info != null) {
            return info;
        }
        long offId = BoneAnimationIds.compute(player, class_1268.field_5810);
        info = animationRuns.get(new AnimationRunKey(offId, controller, clip));
        if (info != null) {
            return info;
        }
        for (var entry : animationRuns.entrySet()) {
            AnimationRunKey key = entry.getKey();
            if (controller.equals(key.controller()) && clip.equals(key.clip())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static boolean hasViableBlockTarget(class_310 mc) {
        if (mc == null || mc.field_1765 == null || mc.field_1687 == null) {
            return false;
        }
        if (mc.field_1765.method_17783() != class_239.class_240.field_1332) {
            return false;
        }
        // The cast holds because the type check above guarantees a block hit.
        class_3965 blockHit = (class_3965) mc.field_1765;
        return blockHit != null && !mc.field_1687.method_8320(blockHit.method_17777()).method_26215();
    }

    public static void markNextAttackTarget(boolean entityHit, boolean blockHit) {
        PunchyClient instance = INSTANCE;
        if (instance != null) {
            instance.setPendingAttackTarget(entityHit, blockHit);
        }
    }

    // The marked target stays valid for 200 ms
    private void setPendingAttackTarget(boolean entityHit, boolean blockHit) {
        pendingAttackTarget = new AttackTarget(entityHit, blockHit);
        pendingAttackExpiryNanos = System.nanoTime() + 200_000_000L;
    }

    /**
     * Returns the mark at most once. An expired mark is discarded, and the caller gets null.
     */
    private AttackTarget consumePendingAttackTarget() {
        if (pendingAttackTarget == null) {
            return null;
        }
        long now = System.nanoTime();
        if (now <= pendingAttackExpiryNanos) {
            AttackTarget result = pendingAttackTarget;
            pendingAttackTarget = null;
            return result;
        }
        pendingAttackTarget = null;
        return null;
    }

    /**
     * Prefers the client's crosshair entity and hit result. Only if neither is there does it
     * raycast, using 6.0 blocks when method_68878 is true and 4.5 otherwise. A block counts only
     * if its state fails method_26215.
     */
    private static AttackTarget detectAttackTarget(class_746 player) {
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            class_1297 crosshairEntity = mc.field_1692;
            if (crosshairEntity != null && crosshairEntity.method_5863() && !crosshairEntity.method_7325()) {
                return new AttackTarget(true, false);
            }
            class_239 clientHit = mc.field_1765;
            if (clientHit != null) {
                class_239.class_240 type = clientHit.method_17783();
                if (type == class_239.class_240.field_1331) {
                    return new AttackTarget(true, false);
                }
                if (clientHit instanceof class_3965 blockHit) {
                    boolean solid = mc.field_1687 != null && !mc.field_1687.method_8320(blockHit.method_17777()).method_26215();
                    return new AttackTarget(false, solid);
                }
            }
        }
        // Fall back to a raycast from the player
        if (player == null || player.method_73183() == null) {
            return new AttackTarget(false, false);
        }
        double reach = player.method_68878() ? 6.0 : 4.5;
        class_239 hit = player.method_5745(reach, 0.0f, false);
        if (hit == null) {
            return new AttackTarget(false, false);
        }
        if (hit.method_17783() == class_239.class_240.field_1331) {
            return new AttackTarget(true, false);
        }
        if (hit instanceof class_3965 blockHit) {
            boolean solid = !player.method_73183().method_8320(blockHit.method_17777()).method_26215();
            return new AttackTarget(false, solid);
        }
        return new AttackTarget(false, false);
    }

    private record AttackTarget(boolean entity, boolean block) {
    }

    /**
     * Matches by tag first, then by the two item classes, and finally by a registry path
     * containing "sword".
     */
    private static boolean isSwordItem(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (stack.method_31573(class_3489.field_42611)) {
            return true;
        }
        class_1792 item = stack.method_7909();
        if (item instanceof class_1835 || item instanceof class_9362) {
            return true;
        }
        class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
        return key != null && key.method_12832().contains("sword");
    }

    private static final class PunchLoopState {
        private String clip;
        private int durationTicks;
        private int remainingTicks;
        private boolean stopRequested = false;
        private boolean justLooped = false;

        private static final int MIN_TAIL_TICKS = 6;

        PunchLoopState(String clip, int durationTicks) {
            this.clip = clip;
            // Clamped to at least one tick so tick() never loops on a zero-length cycle every
            // call.
            this.durationTicks = Math.max(1, durationTicks);
            this.remainingTicks = this.durationTicks;
        }

        static int defaultTailTicks() {
            return MIN_TAIL_TICKS;
        }

        /**
         * The tail length argument is ignored; this only sets the stop flag, so the clip ends at
         * the next zero of remainingTicks.
         */
        void requestStop(int tailTicks) {
            stopRequested = true;
        }

        boolean stopRequested() {
            return stopRequested;
        }

        boolean justLooped() {
            return justLooped;
        }

        /**
         * Resets remainingTicks as well, so a changed duration restarts the current cycle in full
         * rather than shortening it.
         */
        void updateDuration(int newDurationTicks) {
            this.durationTicks = Math.max(1, newDurationTicks);
            this.remainingTicks = this.durationTicks;
        }

        /**
         * Counts down one tick and reports whether the clip is still playing. At zero it restarts
         * from durationTicks only if no stop was asked for and canLoop holds; otherwise it latches
         * stopRequested and returns false. justLooped is true only for the tick on which the
         * restart happened.
         */
        boolean tick(boolean canLoop) {
            justLooped = false;
            remainingTicks--;
            if (remainingTicks > 0) {
                return true;
            }
            if (!stopRequested && canLoop) {
                remainingTicks = durationTicks;
                justLooped = true;
                return true;
            }
            stopRequested = true;
            return false;
        }
    }
}
