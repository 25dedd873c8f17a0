/*
 * Smooths the switch between item animations by overriding six anchor bones on each render pass,
 * keeping all state per hand. register adds a bone updater to each render of an AnimatedBoneProxy
 * item, and handleBoneSnapshot then updates the spring speed, writes any queued pose, records the
 * current pose and writes the blended pose, in that order. queueSnapshotForNextAnimation freezes
 * the last pose and waits for the next animation's pose as target; queueBlendToIdle blends from
 * the last pose to identity at once. A speed factor derived from the blend is exposed through
 * transitionSpeedFactor, and select suppression pauses pending writes and blend progress.
 */
package com.valtevel.punchy.client.render;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.item.AnimatedBoneProxy;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.event.item.GeoItemPreRenderEvent;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.internal.BoneSnapshots;
import software.bernie.geckolib.renderer.internal.RenderPassInfo;

/**
 * Applies captured bone snapshots from previous animations when triggering the next one.
 */
public final class BoneSnapshotBridge {
    /**
     * Only these bones are captured into the last pose and blended, and identity fallbacks are
     * built for exactly these names.
     */
    private static final Set<String> TARGET_BONES = Set.of(
        "bone_anchor_right",
        "bone_anchor_left",
        "item_anchor_point_right",
        "item_anchor_point_left",
        "item_anchor_base_right",
        "item_anchor_base_left");

    /**
     * Single instance holding all per-hand state; the static methods and the bone updater both
     * reach it through INSTANCE.
     */
    private static final BoneSnapshotBridge INSTANCE = new BoneSnapshotBridge();
    /**
     * During a blend the factor is max(0.20, 1 - 0.80 * eased): 1 at the start, 0.60 at eased 0.5,
     * 0.20 at the end.
     */
    private static final float MIN_SLOWDOWN = 0.20f;
    /**
     * After a blend the factor is 1 + 0.25 * remaining / 20: 1.25 on the first pass with 20
     * remaining, 1.025 with 2 remaining.
     */
    private static final float SPRING_AMPLITUDE = 0.25f;
    private static final int SPRING_TICKS = 20;
    private static final int IDLE_CAPTURE_DELAY_TICKS = 2;

    /**
     * Pose of each target bone as seen on the latest render pass for that hand, before the blend
     * override of that pass.
     */
    private final EnumMap<net.minecraft.class_1268, Map<String, BonePose>> lastPoseByHand = new EnumMap<>(net.minecraft.class_1268.class);
    /**
     * Pose written onto the bones once, on the next pass that is not select-suppressed, and then
     * cleared.
     */
    private final EnumMap<net.minecraft.class_1268, Map<String, BonePose>> pendingPoseByHand = new EnumMap<>(net.minecraft.class_1268.class);
    private final EnumMap<net.minecraft.class_1268, TransitionBlend> blends = new EnumMap<>(net.minecraft.class_1268.class);
    private final EnumMap<net.minecraft.class_1268, Float> speedFactors = new EnumMap<>(net.minecraft.class_1268.class);
    private final EnumMap<net.minecraft.class_1268, Integer> springTicks = new EnumMap<>(net.minecraft.class_1268.class);
    private final EnumMap<net.minecraft.class_1268, Boolean> selectSuppressed = new EnumMap<>(net.minecraft.class_1268.class);
    /**
     * True from queueing until the pending pose is written, so a second queue in between is
     * ignored and the first start pose wins.
     */
    private final EnumMap<net.minecraft.class_1268, Boolean> snapshotQueued = new EnumMap<>(net.minecraft.class_1268.class);

    /**
     * Seeds each map for every hand value, so lookups for any non-null hand return an entry.
     */
    private BoneSnapshotBridge() {
        for (net.minecraft.class_1268 hand : net.minecraft.class_1268.values()) {
            lastPoseByHand.put(hand, new HashMap<>());
            pendingPoseByHand.put(hand, new HashMap<>());
            blends.put(hand, new TransitionBlend());
            speedFactors.put(hand, 1.0f);
            springTicks.put(hand, 0);
            selectSuppressed.put(hand, Boolean.FALSE);
            snapshotQueued.put(hand, Boolean.FALSE);
        }
    }

    /**
     * Each call adds a listener. The hand comes from VanillaProxyContext when the pass starts and
     * is captured in the updater, with null mapped to class_1268.field_5808; items that are not
     * AnimatedBoneProxy get no updater.
     */
    public static void register() {
        GeoItemPreRenderEvent.EVENT.register(event -> {
            RenderPassInfo<GeoRenderState> info = event.getRenderPassInfo();
            Object item = info.renderState().getGeckolibData(DataTickets.ITEM);
            if (!(item instanceof AnimatedBoneProxy)) {
                return true;
            }

            net.minecraft.class_1268 hand = VanillaProxyContext.getHand();
            net.minecraft.class_1268 resolvedHand = hand == null ? net.minecraft.class_1268.field_5808 : hand;
            info.addBoneUpdater((renderPass, snapshots) -> INSTANCE.handleBoneSnapshot(resolvedHand, snapshots));
            return true;
        });
    }

    /**
     * With a delay of 1, the first pass after queueing writes the old pose and counts down, and
     * the second captures the new animation's pose as target and starts the blend.
     */
    public static void queueSnapshotForNextAnimation(net.minecraft.class_1268 hand) {
        queueSnapshotInternal(hand, 1);
    }

    public static void queueBlendToIdle(net.minecraft.class_1268 hand) {
        queueIdleBlendFromLastPose(hand, IDLE_CAPTURE_DELAY_TICKS);
    }

    /**
     * Copies the last captured pose (identity for all six bones if none yet) into pending and into
     * the blend start, then leaves the blend waiting for a target rather than active. The speed
     * factor is reset to 1 here; applyBlend lowers it only once the blend becomes active.
     */
    private static void queueSnapshotInternal(net.minecraft.class_1268 hand, int captureDelayTicks) {
        if (hand == null) {
            hand = net.minecraft.class_1268.field_5808;
        }
        Map<String, BonePose> current = INSTANCE.lastPoseByHand.get(hand);
        Map<String, BonePose> pending = INSTANCE.pendingPoseByHand.computeIfAbsent(hand, h -> new HashMap<>());
        if (INSTANCE.snapshotQueued.getOrDefault(hand, false)) {
            Punchy.LOGGER.debug("[BoneSnapshotBridge] skipping snapshot queue for {} (still pending)", hand);
            return;
        }
        pending.clear();
        if (current == null || current.isEmpty()) {
            Punchy.LOGGER.debug("[BoneSnapshotBridge] no captured pose available for {}, using identity fallback", hand);
            for (String bone : TARGET_BONES) {
                pending.put(bone, BonePose.identity());
            }
        } else {
            Punchy.LOGGER.debug("[BoneSnapshotBridge] queued {} bone poses for {}", current.size(), hand);
            current.forEach(pending::put);
        }

        TransitionBlend blend = INSTANCE.blends.get(hand);
        if (blend != null) {
            blend.startSnapshots(pending);
            blend.waitingForTarget = true;
            blend.active = false;
            blend.progress = 0f;
            blend.springScheduled = false;
            blend.targetDelayTicks = Math.max(0, captureDelayTicks);
            INSTANCE.setSpeedFactor(hand, 1.0f);
            Punchy.LOGGER.debug("[BoneSnapshotBridge] queued blend start for {}", hand);
            INSTANCE.snapshotQueued.put(hand, true);
        }
    }

    /**
     * The target is identity for all six bones and known up front, so the blend goes active
     * immediately with progress 0 and nothing goes into pending; there is no queued check, so a
     * second call restarts the blend from the last pose.
     */
    private static void queueIdleBlendFromLastPose(net.minecraft.class_1268 hand, int captureDelayTicks) {
        if (hand == null) {
            hand = net.minecraft.class_1268.field_5808;
        }

        Map<String, BonePose> last = INSTANCE.lastPoseByHand.get(hand);
        Map<String, BonePose> start = new HashMap<>();
        if (last == null || last.isEmpty()) {
            for (String bone : TARGET_BONES) {
                start.put(bone, BonePose.identity());
            }
            Punchy.LOGGER.debug("[BoneSnapshotBridge] idle blend falling back to identity for {}", hand);
        } else {
            start.putAll(last);
        }

        TransitionBlend blend = INSTANCE.blends.get(hand);
        if (blend != null) {
            blend.startSnapshots(start);
            Map<String, BonePose> identityTarget = new HashMap<>();
            for (String bone : TARGET_BONES) {
                identityTarget.put(bone, BonePose.identity());
            }
            blend.targetSnapshots(identityTarget);
            blend.waitingForTarget = false;
            blend.active = true;
            blend.progress = 0f;
            blend.springScheduled = false;
            blend.targetDelayTicks = Math.max(0, captureDelayTicks);
            INSTANCE.setSpeedFactor(hand, 1.0f);
            Punchy.LOGGER.debug("[BoneSnapshotBridge] queued idle blend start for {}", hand);
        }
    }

    /**
     * Pending is written before the capture so the frozen pose becomes the last pose on that pass,
     * and the blend is written after the capture so lastPoseByHand holds the animation's own
     * output rather than the blended result.
     */
    private void handleBoneSnapshot(net.minecraft.class_1268 hand, BoneSnapshots snapshots) {
        if (hand == null) {
            hand = net.minecraft.class_1268.field_5808;
        }
        updateSpringState(hand);
        applyPendingSnapshot(hand, snapshots);
        captureCurrentPose(hand, snapshots);
        applyBlend(hand, snapshots);
    }

    private void applyPendingSnapshot(net.minecraft.class_1268 hand, BoneSnapshots snapshots) {
        Map<String, BonePose> pending = pendingPoseByHand.computeIfAbsent(hand, h -> new HashMap<>());
        if (pending.isEmpty()) {
            return;
        }

        // While suppressed, pending is kept and snapshotQueued stays true, so the pose is written
        // on the first pass after resumeBlendAfterSelect.
        if (isSelectSuppressed(hand)) {
            return;
        }

        Punchy.LOGGER.debug("[BoneSnapshotBridge] applying pending pose ({} bones) for {}", pending.size(), hand);
        for (Map.Entry<String, BonePose> entry : pending.entrySet()) {
            String boneName = entry.getKey();
            Punchy.LOGGER.debug("[BoneSnapshotBridge] applying bone {}", boneName);
            // Bones absent from this pass are skipped, yet pending is still cleared afterwards.
            snapshots.get(boneName).ifPresent(snapshot -> {
                logBoneSnapshotState("before pending apply", hand, boneName, snapshot);
                entry.getValue().applyTo(snapshot);
                logBoneSnapshotState("after pending apply", hand, boneName, snapshot);
            });
        }
        pending.clear();
        INSTANCE.snapshotQueued.put(hand, false);
    }

    private void logBoneSnapshotState(String context, net.minecraft.class_1268 hand, String boneName, BoneSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        if (!("bone_anchor_right".equals(boneName) || "item_anchor_base_right".equals(boneName))) {
            return;
        }
        resolveHand(hand);
    }

    private void applyBlend(net.minecraft.class_1268 hand, BoneSnapshots snapshots) {
        TransitionBlend blend = blends.get(hand);
        if (blend == null) {
            return;
        }

        // Until a target is captured, the start pose is forced onto the six bones every pass so
        // the new animation does not show yet; this hold runs even while select is suppressed.
        if (blend.waitingForTarget) {
            for (String boneName : TARGET_BONES) {
                BonePose start = blend.startPose(boneName);
                snapshots.get(boneName).ifPresent(start::applyTo);
            }
            return;
        }

        if (!blend.active) {
            return;
        }

        if (isSelectSuppressed(hand)) {
            return;
        }

        // With durationTicks 20 and progress rising by 1 per pass, t runs 0, 0.05, and so on to
        // 1.0; the pass that reaches 1 still writes the target pose, then clears active.
        float t = blend.progress / blend.durationTicks;
        if (t >= 1f) {
            t = 1f;
            blend.active = false;
            blend.waitingForTarget = false;
        }

        float eased = ease(t);
        float slowFactor = Math.max(MIN_SLOWDOWN, 1f - 0.80f * eased);
        setSpeedFactor(hand, slowFactor);
    Punchy.LOGGER.debug("[BoneSnapshotBridge] applying blend for {} (slowFactor={})", hand, String.format(Locale.ROOT, "%.2f", slowFactor));

        for (String boneName : TARGET_BONES) {
            BonePose start = blend.startPose(boneName);
            BonePose target = blend.targetPose(boneName);
            BonePose result = start.lerp(target, eased);
            // Stored so applyCurrentBlendToSnapshot can reapply this pass's blended pose outside
            // the updater.
            blend.recordPose(boneName, result);
            snapshots.get(boneName).ifPresent(result::applyTo);
        }

        blend.progress += 1f;
    Punchy.LOGGER.debug("[BoneSnapshotBridge] blend progress {} for {}", String.format(Locale.ROOT, "%.2f", t), hand);

        // springScheduled stops the spring from restarting on later passes; both queue methods
        // reset it to false.
        if (t >= 1f && !blend.springScheduled) {
            startSpring(hand);
            blend.springScheduled = true;
        }
    }

    /**
     * Quadratic ease-in-out on [0, 1]: 0.25 gives 0.125, 0.5 gives 0.5, 0.75 gives -1 + 2.5 * 0.75
     * = 0.875, 1 gives 1.
     */
    private static float ease(float value) {
        return value < 0.5f
            ? 2f * value * value
            : -1f + (4f - 2f * value) * value;
    }

    private void captureCurrentPose(net.minecraft.class_1268 hand, BoneSnapshots snapshots) {
        // The live map is overwritten bone by bone, so a bone missing from this pass keeps its
        // older pose.
        Map<String, BonePose> captured = lastPoseByHand.computeIfAbsent(hand, h -> new HashMap<>());
        for (String boneName : TARGET_BONES) {
            snapshots.get(boneName).ifPresent(snapshot -> captured.put(boneName, BonePose.from(snapshot)));
        }

        TransitionBlend blend = blends.get(hand);
        if (blend != null && blend.waitingForTarget) {
            if (blend.targetDelayTicks > 0) {
                blend.targetDelayTicks--;
                Punchy.LOGGER.debug("[BoneSnapshotBridge] waiting {} ticks before capturing target for {}", blend.targetDelayTicks, hand);
                return;
            }
            // targetSnapshots copies the entries, so later captures into the same map do not move
            // the target.
            blend.targetSnapshots(captured);
            blend.waitingForTarget = false;
            blend.active = true;
            blend.progress = 0f;
            Punchy.LOGGER.debug("[BoneSnapshotBridge] started blend for {}", hand);
        }
    }

    /** Debug helper, prints the latest captured pose for a hand. */
    public static void logPoseSnapshot(String context, net.minecraft.class_1268 hand) {
        net.minecraft.class_1268 resolved = hand == null ? net.minecraft.class_1268.field_5808 : hand;
        Map<String, BonePose> captured = INSTANCE.lastPoseByHand.get(resolved);
        if (captured == null || captured.isEmpty()) {
            Punchy.LOGGER.info("[BoneSnapshotBridge] {} {} has no pose yet", context, resolved);
            return;
        }
        // Bones with no captured pose are left out; scale is not printed.
        StringBuilder builder = new StringBuilder();
        for (String bone : TARGET_BONES) {
            BonePose pose = captured.get(bone);
            if (pose == null) continue;
            builder.append(String.format(Locale.ROOT,
                    "%s(rot=%.2f,%.2f,%.2f trans=%.2f,%.2f,%.2f) ",
                    bone,
                    pose.rotX, pose.rotY, pose.rotZ,
                    pose.posX, pose.posY, pose.posZ));
        }
        Punchy.LOGGER.info("[BoneSnapshotBridge] {} {} pose snapshot: {}", context, resolved, builder);
    }

    private void updateSpringState(net.minecraft.class_1268 hand) {
        net.minecraft.class_1268 resolved = hand == null ? net.minecraft.class_1268.field_5808 : hand;
        // While a blend is active applyBlend owns the factor, so the spring waits; it runs first
        // on the pass after the blend ends, starting at 1.25.
        if (isBlending(resolved)) {
            return;
        }
        int ticks = springTicks.getOrDefault(resolved, 0);
        if (ticks > 0) {
            float factor = 1f + SPRING_AMPLITUDE * (ticks / (float) SPRING_TICKS);
            setSpeedFactor(resolved, factor);
            springTicks.put(resolved, ticks - 1);
            // On the last spring pass (1 remaining) the factor is set to 1.0125 and then straight
            // back to 1, so the counter ends at 0.
            if (ticks - 1 <= 0) {
                springTicks.put(resolved, 0);
                setSpeedFactor(resolved, 1f);
            }
        } else {
            setSpeedFactor(resolved, 1f);
        }
    }

    /**
     * Immutable copy of one bone's rotation, translation and scale; identity is zero rotation and
     * translation with scale 1.
     */
    private static final class BonePose {
        private final float rotX;
        private final float rotY;
        private final float rotZ;
        private final float posX;
        private final float posY;
        private final float posZ;
        private final float scaleX;
        private final float scaleY;
        private final float scaleZ;

        private BonePose(float rotX, float rotY, float rotZ,
                          float posX, float posY, float posZ,
                          float scaleX, float scaleY, float scaleZ) {
            this.rotX = rotX;
            this.rotY = rotY;
            this.rotZ = rotZ;
            this.posX = posX;
            this.posY = posY;
            this.posZ = posZ;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.scaleZ = scaleZ;
        }

        static BonePose from(BoneSnapshot snapshot) {
            if (snapshot == null) {
                return new BonePose(0f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f);
            }
            return new BonePose(
                snapshot.getRotX(), snapshot.getRotY(), snapshot.getRotZ(),
                snapshot.getTranslateX(), snapshot.getTranslateY(), snapshot.getTranslateZ(),
                snapshot.getScaleX(), snapshot.getScaleY(), snapshot.getScaleZ());
        }

        static BonePose identity() {
            return new BonePose(0f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f);
        }

        /**
         * Writes rotation, translation and scale together, so every value held in the snapshot is
         * replaced.
         */
        void applyTo(BoneSnapshot snapshot) {
            if (snapshot == null) {
                return;
            }
            snapshot.setRotation(rotX, rotY, rotZ);
            snapshot.setTranslation(posX, posY, posZ);
            snapshot.setScale(scaleX, scaleY, scaleZ);
        }

        /**
         * Componentwise linear mix: t = 0 returns this pose and t = 1 the other, e.g. rotX 0 to
         * 1.0 at t = 0.125 gives 0.125.
         */
        BonePose lerp(BonePose other, float t) {
            float inv = 1f - t;
            return new BonePose(
                inv * rotX + t * other.rotX,
                inv * rotY + t * other.rotY,
                inv * rotZ + t * other.rotZ,
                inv * posX + t * other.posX,
                inv * posY + t * other.posY,
                inv * posZ + t * other.posZ,
                inv * scaleX + t * other.scaleX,
                inv * scaleY + t * other.scaleY,
                inv * scaleZ + t * other.scaleZ);
        }
    }

    /**
     * waitingForTarget means a start pose is held and no target captured yet; active means
     * progress advances by one per pass from start toward target over durationTicks passes.
     */
    private static final class TransitionBlend {
        private static final float DEFAULT_DURATION = 20f;

        private final Map<String, BonePose> start = new HashMap<>();
        private final Map<String, BonePose> target = new HashMap<>();
        private boolean waitingForTarget = false;
        private boolean active = false;
        private float progress = 0f;
    private float durationTicks = DEFAULT_DURATION;
        private boolean springScheduled = false;
        private int targetDelayTicks = 0;
        /**
         * Latest blended pose per bone for the running blend, cleared whenever a new start is set.
         */
        private final Map<String, BonePose> currentPoses = new HashMap<>();

        void startSnapshots(Map<String, BonePose> snapshots) {
            start.clear();
            start.putAll(snapshots);
            currentPoses.clear();
        }

        void targetSnapshots(Map<String, BonePose> snapshots) {
            target.clear();
            target.putAll(snapshots);
        }

        BonePose startPose(String bone) {
            return start.getOrDefault(bone, BonePose.identity());
        }

        BonePose targetPose(String bone) {
            // A bone with no target stays at its start pose, and one with no start either uses
            // identity.
            return target.getOrDefault(bone, startPose(bone));
        }

        void recordPose(String bone, BonePose pose) {
            if (pose == null) {
                currentPoses.remove(bone);
            } else {
                currentPoses.put(bone, pose);
            }
        }

        BonePose currentPose(String bone) {
            return currentPoses.get(bone);
        }
    }

    private boolean isBlending(net.minecraft.class_1268 hand) {
        TransitionBlend blend = blends.get(hand);
        return blend != null && blend.active;
    }

    private void startSpring(net.minecraft.class_1268 hand) {
        springTicks.put(hand, SPRING_TICKS);
        Punchy.LOGGER.debug("[BoneSnapshotBridge] spring scheduled for {} ({} ticks)", hand, SPRING_TICKS);
    }

    private void setSpeedFactor(net.minecraft.class_1268 hand, float factor) {
        speedFactors.put(hand, factor);
    }

    private net.minecraft.class_1268 resolveHand(net.minecraft.class_1268 hand) {
        return hand == null ? net.minecraft.class_1268.field_5808 : hand;
    }

    private void setSelectSuppressed(net.minecraft.class_1268 hand, boolean suppressed) {
        net.minecraft.class_1268 resolved = resolveHand(hand);
        selectSuppressed.put(resolved, suppressed);
    }

    private boolean isSelectSuppressed(net.minecraft.class_1268 hand) {
        return selectSuppressed.getOrDefault(resolveHand(hand), false);
    }

    /**
     * Pauses pending writes and blend progress for the hand; the waiting-for-target hold in
     * applyBlend still applies.
     */
    public static void suspendBlendForSelect(net.minecraft.class_1268 hand) {
        INSTANCE.setSelectSuppressed(hand, true);
    Punchy.LOGGER.debug("[BoneSnapshotBridge] suspend blend for {} (from select)", hand);
    }

    public static void resumeBlendAfterSelect(net.minecraft.class_1268 hand) {
        INSTANCE.setSelectSuppressed(hand, false);
    Punchy.LOGGER.debug("[BoneSnapshotBridge] resume blend for {} (after select)", hand);
    }

    /**
     * Returns 1 when idle, between 1 and 0.20 during a blend, and up to 1.25 during the spring
     * after it.
     */
    public static float transitionSpeedFactor(net.minecraft.class_1268 hand) {
        net.minecraft.class_1268 resolved = hand == null ? net.minecraft.class_1268.field_5808 : hand;
        return INSTANCE.speedFactors.getOrDefault(resolved, 1.0f);
    }

    /**
     * Does nothing unless a blend is active and a pose for that bone was recorded since its start;
     * unlike the other entry points, a null hand is ignored rather than mapped to field_5808.
     */
    public static void applyCurrentBlendToSnapshot(net.minecraft.class_1268 hand, String bone, BoneSnapshot snapshot) {
        if (hand == null || bone == null || snapshot == null) {
            return;
        }
        TransitionBlend blend = INSTANCE.blends.get(hand);
        if (blend == null || !blend.active) {
            return;
        }
        BonePose pose = blend.currentPose(bone);
        if (pose != null) {
            pose.applyTo(snapshot);
        }
    }
}
