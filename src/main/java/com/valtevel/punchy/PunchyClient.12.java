package com.valtevel.punchy;

import com.valtevel.punchy.client.render.VanillaProxyContext;
import com.valtevel.punchy.geo.renderer.LeftArmRenderer;
import com.valtevel.punchy.geo.renderer.RightArmRenderer;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.util.HandHelper;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_746;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class PunchyClient {

    private static PunchyClient INSTANCE;

    public static class_2338 lastMiningTargetPos = null;

    private final Map<class_1268, ArrayDeque<TransitionRequest>> idleTransitionQueues = new EnumMap<>(class_1268.class);
    private final Map<class_1268, String> activeIdleTransitionClips = new EnumMap<>(class_1268.class);
    private final Map<class_1268, PendingTransition> pendingIdleTransitionSources = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Double> deferredWalkRequests = new EnumMap<>(class_1268.class);
    private final Map<class_1268, String> lastQueuedIdleClip = new EnumMap<>(class_1268.class);
    private boolean attackLoopArmed = false;
    private float lastCameraYawDelta = 0.0F;
    private float lastCameraPitchDelta = 0.0F;
    private boolean jumpActive = false;
    private final Map<class_1268, Long> landingStopTimes = new EnumMap<>(class_1268.class);

    private static final class TransitionRequest {
        private final String controller;
        private final String clip;

        private TransitionRequest(String controller, String clip) {
            this.controller = controller;
            this.clip = clip;
        }

        public String controller() { return controller; }

        public String clip() { return clip; }
    }

    private static final class PendingTransition {
        private final String normalizedClip;
        private final TransitionRequest request;

        private PendingTransition(String normalizedClip, TransitionRequest request) {
            this.normalizedClip = normalizedClip;
            this.request = request;
        }

        public TransitionRequest request() { return request; }
    }

    /**
     * Playback speed multiplier for an activation clip on the given hand; a null player or hand
     * leaves the tool scale at 1.0.
     */
    private double activationSpeedFactor(class_1657 player, class_1268 hand, String clip) {
        boolean isSway = clip != null && clip.startsWith("sway_");
        boolean isFlint = "flint_and_steel".equals(clip);
        // USE activations that are not sway or flint clips run at fixed speed 1.0; every other
        // activation is scaled by the global animation speed.
        double baseSpeed = (activationSource == ActivationSource.USE && !isSway && !isFlint)
                ? 1.0
                : Punchy.ANIM_SPEED;
        double actionSpeed = AnimatedTool.currentActivationSpeedValue();
        // Same rule as the base speed: a plain USE ignores the per-action speed value too, so only
        // the held tool's scale can change it.
        if (activationSource == ActivationSource.USE && !isSway && !isFlint) {
            actionSpeed = 1.0;
        }
        double toolScale = 1.0;
        if (player != null && hand != null) {
            class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
            if (held != null && held.method_7909() instanceof AnimatedTool tool) {
                toolScale = tool.getToolSpeedScale();
            }
        }
        // Example: base 1.5, tool scale 0.8 and action speed 1.0 give a factor of 1.2.
        double factor = baseSpeed * toolScale * actionSpeed;
        // A zero or negative product falls back to 1.0, so callers never get a factor that would
        // freeze or reverse playback.
        return factor <= 0.0 ? 1.0 : factor;
    }

    /**
     * Plays a sound only for the local player; it does nothing when the event, client or player is
     * missing.
     */
    private static void playLocalSound(class_3414 event, float volume, float pitch) {
        class_310 client = class_310.method_1551();
        if (event != null && client != null && client.field_1724 != null) {
            client.field_1724.method_5783(event, volume, pitch);
        }
    }

    /**
     * Runs at the impact keyframe of a punch; it does nothing for USE actions or when impact
     * timing is turned off.
     */
    private static void handleImpactInstruction(AnimatedTool tool) {
        if (tool == null) return;
        class_310 client = class_310.method_1551();
        PunchyClient inst = INSTANCE;
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;
        if (!Punchy.USE_IMPACT_TIMING) {
            // Impact timing disabled
            return;
        }
        if (AnimatedTool.isCurrentActionUse()) {
            return;
        }
        // The last mining target is read before the crosshair result, so a swing can still resolve
        // on a block after the crosshair has left it.
        class_2338 fallbackPos = lastMiningTargetPos;
        boolean resetAttackCooldown = false;
        class_1268 actionHand = AnimatedTool.currentActionHand();

        class_239 hr = client.field_1765;
        class_3965 bhr = hr instanceof class_3965 ? (class_3965) hr : null;
        boolean attackHeld = client.field_1690.field_1886.method_1434();
        // A block under the crosshair without the attack key held means the swing was released;
        // nothing in this method runs.
        if (bhr != null && !attackHeld) return;

        if (bhr != null || fallbackPos != null) {
            class_2338 pos = bhr != null ? bhr.method_17777() : fallbackPos;
            // This ray check only runs when the block hit result gave no position, and it is
            // limited to 5 blocks.
            if (pos == null) {
                class_239 ray = client.field_1724.method_5745(5.0, 0.0F, false);
                if (ray instanceof class_3965) {
                    pos = ((class_3965) ray).method_17777();
                }
            }
            if (pos == null) return;
            client.field_1687.method_8320(pos);
        } else {
            // If not targeting a block, try handling an entity hit with the bone proxy
            if (hr instanceof class_3966) {
                class_3966 ehr = (class_3966) hr;
                    // Only bone proxy tools treat an entity hit as the end of the punch; other
                    // tools fall through without a cooldown reset.
                    if (tool instanceof AnimatedBoneProxy) {
                        class_1297 ent = ehr.method_17782();
                        if (ent != null) {
                            if (inst != null) {
                                // Cancel the punch loop and mark the activation as entity-targeted
                                inst.cancelPunchLoopForHand(actionHand);
                                inst.activationTargetIsEntity = true;
                            }
                            resetAttackCooldown = true;
                        }
                    }
            }
        }

        // On impact: reset cooldown, clear animation state, allow new attacks
        class_1268 resolvedActionHand = actionHand == null ? class_1268.field_5808 : actionHand;
        if (resetAttackCooldown) {
            // Any failure while resetting the attack cooldown is swallowed so that the punch loop
            // below is still cancelled and finalized.
            try {
                client.field_1724.method_7350();
            } catch (Throwable ignored) {}
            if (inst != null) {
                inst.cancelPunchLoopForHand(resolvedActionHand);
                // Disarming the loop with the cancel and finalize calls stops the same swing from
                // hitting again.
                inst.attackLoopArmed = false;
                inst.finalizePunch(client.field_1724, resolvedActionHand);
            }
        }
        // The next-hand marker is set on every path that reaches this point, not only after an
        // entity hit.
        AnimatedTool.markNextActionHand(resolvedActionHand);

        onPunchImpact();
    }

    /**
     * Each provider keeps one renderer per arm and picks one per call from the hand in the proxy
     * context; the off hand gets the left renderer.
     */
    private static void createAnimatedBoneRenderer(Consumer<GeoRenderProvider> consumer) {
        if (consumer == null) return;
        consumer.accept(new GeoRenderProvider() {
            private final RightArmRenderer<AnimatedBoneProxy> rightRenderer =
                new RightArmRenderer<>();
            private final LeftArmRenderer<AnimatedBoneProxy> leftRenderer =
                new LeftArmRenderer<>();
            @Override
            public GeoItemRenderer<AnimatedBoneProxy> getGeoItemRenderer() {
                class_1268 hand = VanillaProxyContext.getHand();
                return hand == class_1268.field_5810 ? leftRenderer : rightRenderer;
            }
        });
    }

    /** Identifies an animation run by instance, controller and clip. */
    private record AnimationRunKey(long instanceId, String controller, String clip) {
    }

    /** Info about an animation run. */
    private static final class AnimationRunInfo {
        private final long startGameTime;
        private final long startNanoTime;
        private final class_1268 hand;
        private final List<String> keyframes = new ArrayList<>();
        private final long expectedTicks;
        private final double expectedSeconds;
        private boolean stopScheduled = false;
        private boolean idleBlendQueued = false;

        AnimationRunInfo(long startGameTime, long startNanoTime, class_1268 hand, long expectedTicks, double expectedSeconds) {
            this.startGameTime = startGameTime;
            this.startNanoTime = startNanoTime;
            this.hand = hand;
            this.expectedTicks = expectedTicks;
            this.expectedSeconds = expectedSeconds;
        }

        long startGameTime() {
            return startGameTime;
        }

        long startNanoTime() {
            return startNanoTime;
        }

        class_1268 hand() {
            return hand;
        }

        List<String> keyframes() {
            return keyframes;
        }

        long expectedTicks() {
            return expectedTicks;
        }

        double expectedSeconds() {
            return expectedSeconds;
        }

        boolean stopScheduled() {
            return stopScheduled;
        }

        void markStopScheduled() {
            this.stopScheduled = true;
        }

        boolean idleBlendQueued() {
            return idleBlendQueued;
        }

        void markIdleBlendQueued() {
            this.idleBlendQueued = true;
        }
    }

    private static final class LanternPhysicsState {
        private static final float GRAVITY = 45.0F;
        private static final float DRAG = 3.0F;
        private static final float INERTIA_GAIN = 50.0F;

        private float pitch, pitchVel;
        private float roll, rollVel;
        private LanternPose pose = LanternPose.ZERO;

        /**
         * Two damped springs, one for pitch and one for roll, stepped with semi-implicit Euler:
         * velocity is updated first, then position.
         */
        void tick(class_746 player, boolean active, boolean leftHand, float yawDeltaDeg, float pitchDeltaDeg, float dt, long gameTime) {
            // An inactive lantern drops straight to rest, so the next activation starts from a
            // still pose instead of keeping old momentum.
            if (!active) {
                // Reset dynamic state when inactive
                rollVel = 0;
                roll = 0;
                pitchVel = 0;
                pitch = 0;
                pose = LanternPose.ZERO;
                return;
            }
            // Spring physics for active lantern
            // 1. Gravity: pull toward the player's pitch
            float playerPitchRad = (float) Math.toRadians(player.method_36455());
            float targetPitch = playerPitchRad;
            
            // 2. Inertia inputs
            float yawRad = (float) Math.toRadians(yawDeltaDeg);
            float pitchRad = (float) Math.toRadians(pitchDeltaDeg);
            
            // Roll (side sway) driven by Yaw (pan left/right)
            // Tilt pitch (fwd/back) driven by Pitch (look up/down)
            
            float rollKick = -yawRad * INERTIA_GAIN * 2.0F;
            float pitchKick = pitchRad * INERTIA_GAIN;
            
            // Pitch dynamics (fwd/back swing)
            float pitchForce = (targetPitch - pitch) * GRAVITY;
            pitchForce += pitchKick;
            pitchForce -= pitchVel * DRAG;
            pitchVel += pitchForce * dt;
            pitch += pitchVel * dt;
            
            // Roll dynamics (side swing)
            float rollForce = (0f - roll) * (GRAVITY * 0.6f);
            rollForce += rollKick;
            
            // Walking bob
            float bob = (float) Math.sin(gameTime * 0.15f) * 0.05f * (player.field_42108.method_48566() > 0.1f ? 1.0f : 0.0f);
            rollForce += bob * 40.0F;
            
            rollForce -= rollVel * DRAG;
            rollVel += rollForce * dt;
            roll += rollVel * dt;
            
            // Clamp states
            pitch = class_3532.method_15363(pitch, -1.0f, 1.5f);
            roll = class_3532.method_15363(roll, -1.5f, 1.5f);

            float pivotLen = 0.25f;
            
            // Compute pivot offsets (vertical swing around a pivot point)
            float offZ = (float) Math.sin(pitch - targetPitch) * pivotLen;
            float offX = -(float) Math.sin(roll) * pivotLen;
            
            pose = new LanternPose(pitch, 0f, roll, offX, 0f, offZ);
        }

        /**
         * Left empty on purpose, because tick() already builds the whole pose.
         */
        void setBasePose(class_746 player, class_1268 hand) {
            // Pose is computed in tick()
        }

        /**
         * A kick changes only the velocities, scaled by 5, so its effect shows up over the
         * following ticks.
         */
        void impulse(float forwardKick, float lateralKick) {
            pitchVel += forwardKick * 5.0F;
            rollVel += lateralKick * 5.0F;
        }

        void reset() {
            rollVel = 0;
            roll = 0;
            pitchVel = 0;
            pitch = 0;
            pose = LanternPose.ZERO;
        }

        LanternPose snapshot() {
            return pose;
        }
    }

    /** Defines the full pose of the lantern */
    public record LanternPose(
            float rotX, float rotY, float rotZ,
            float offX, float offY, float offZ
    ) {
        public static final LanternPose ZERO = new LanternPose(0, 0, 0, 0, 0, 0);
    }

    private enum ActivationSource { NONE, PUNCH, LOOP, USE }

    private ActivationSource activationSource = ActivationSource.NONE;

    // When true the current activation / loop targeted an entity (not a block).
    private boolean activationTargetIsEntity = false;

    // Track the hand that currently owns an active `use` animation.
    private class_1268 useAnimationHand = class_1268.field_5808;

    private static final class LanternGripState {
        private static final float SPEED = 8.0F;

        private float blend;

        void tick(boolean active, float dt) {
            float target = active ? 1.0F : 0.0F;
            // Alpha is clamped to 1, so a long frame (dt of 0.125 or more at speed 8) jumps
            // straight to the target instead of overshooting.
            float alpha = class_3532.method_15363(dt * SPEED, 0.0F, 1.0F);
            blend = class_3532.method_16439(alpha, blend, target);
        }

        void reset() {
            blend = 0.0F;
        }

        float blend() {
            return blend;
        }
    }

    public record JumpSpringPose(float rotX, float rotZ, float offY) {
        public static final JumpSpringPose ZERO = new JumpSpringPose(0.0f, 0.0f, 0.0f);
    }

    public record IdleSpringPose(float rotX, float rotY, float rotZ, float offY) {
        public static final IdleSpringPose ZERO = new IdleSpringPose(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public record WalkSpringPose(float rotX, float rotZ, float offY) {
        public static final WalkSpringPose ZERO = new WalkSpringPose(0.0f, 0.0f, 0.0f);
    }

    public record JumpSpringPivot(float x, float y, float z) {
        public static final JumpSpringPivot ZERO = new JumpSpringPivot(0.0f, 0.0f, 0.0f);

        public boolean isZero() {
            return x == 0.0f && y == 0.0f && z == 0.0f;
        }
    }

    /** Last camera drift in degrees. */
    public static CameraDrift cameraDrift() {
        PunchyClient inst = INSTANCE;
        if (inst == null) return CameraDrift.ZERO;
        return new CameraDrift(inst.lastCameraYawDelta, inst.lastCameraPitchDelta);
    }

    public record CameraDrift(float yawDeg, float pitchDeg) {
        public static final CameraDrift ZERO = new CameraDrift(0f, 0f);
    }

    /** True while the jump spring animation is active.*/
    public static boolean isJumpActive() {
        PunchyClient inst = INSTANCE;
        return inst != null && inst.jumpActive;
    }

    /** True while a landing stop is tracked for the given hand. */
    public static boolean isLanding(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst == null || hand == null) return false;
        return inst.landingStopTimes.containsKey(hand);
    }

    private record ReleaseCleanup(class_1268 arrowHand, boolean clearArrow, boolean releaseSprite, String controller,
            String releaseClip) {
    }

    private static final class JumpSpringState {
        private static final float DRIVE_UP = 10.0F;
        private static final float DRIVE_DOWN = 10.0F;
        private static final float RETURN_RATE = 10.0F;
        private static final float MAX_OFFSET = 10.0F;

        private float value;
        private float target;
        private JumpSpringPose pose = JumpSpringPose.ZERO;

        void tick(boolean active, boolean leftHand, float dt) {
            // The value chases the target at a capped rate while the target decays toward zero.
            // Decay is slower (35% of the rate) while active, so a held jump lasts longer.
            float drive = value < target ? DRIVE_UP : DRIVE_DOWN;
            value = approach(value, target, drive * dt);

            float settleRate = active ? RETURN_RATE * 0.35F : RETURN_RATE;
            target = approach(target, 0.0F, settleRate * dt);

            float normalized = class_3532.method_15363(value, -MAX_OFFSET, MAX_OFFSET);
            // A clamp of ±10 times 0.65 lets the sine pass its peak, so large values ease back
            // down instead of growing further.
            float eased = (float) Math.sin(normalized * 0.65F);
            float pitch = (eased * 0.2F);
            float roll = (eased * -0.2F);
            // The roll sign is flipped for the left hand so both arms tilt outward.
            if (leftHand) roll = -roll;
            float offY = eased * -0.22F;
            pose = new JumpSpringPose(pitch, roll, offY);
        }

        void impulse(float value) {
            // Impulses build up in the target, scaled by 0.22, and stay inside ±MAX_OFFSET.
            target = class_3532.method_15363(target + value * 0.22F, -MAX_OFFSET, MAX_OFFSET);
        }

        void reset() {
            value = 0.0F;
            target = 0.0F;
            pose = JumpSpringPose.ZERO;
        }

        JumpSpringPose snapshot() {
            return pose;
        }

        private static float approach(float current, float goal, float delta) {
            if (current < goal) {
                return Math.min(goal, current + delta);
            }
            if (current > goal) {
                return Math.max(goal, current - delta);
            }
            return current;
        }
    }

    private static final class IdleSpringState {
        private static final float SPEED = 4.5F;
        private static final float OFF_AMPLITUDE = 0.02F;
        private static final float BURST_DECAY = 2.5F;
        private static final float BURST_MULT = 1.0F;

        private float time;
        private float burst;
        private IdleSpringPose pose = IdleSpringPose.ZERO;

        void tick(boolean active, boolean leftHand, float dt) {
            if (!active) {
                // The burst keeps decaying while inactive, but the pose and phase are zeroed, so
                // the sway always starts again at phase 0.
                burst = Math.max(0.0F, burst - BURST_DECAY * dt);
                pose = IdleSpringPose.ZERO;
                time = 0.0F;
                return;
            }

            time += dt;
            // The left hand is offset by 0.9 in phase so the two arms do not sway in step.
            float phase = time * 1.2F + (leftHand ? 0.9F : 0.0F);
            float targetRotX = (float) Math.sin(phase * 0.65F) * 0.035F;
            float targetRotY = (float) Math.sin(phase * 0.43F) * 0.018F;
            float targetRotZ = (float) Math.sin(phase * 0.92F) * 0.03F * (leftHand ? -1.0F : 1.0F);
            float targetOffY = (float) Math.sin(phase * 1.1F) * OFF_AMPLITUDE;

            // Squaring the burst makes small kicks very faint: a burst of 0.5 gives only 0.25
            // gain.
            float burstGain = burst * burst * BURST_MULT;
            targetRotX += 0.20F * burstGain;
            targetRotY += 0.10F * burstGain;
            targetRotZ += (leftHand ? -0.2F : 0.2F) * burstGain;
            targetOffY += 0.05F * burstGain;

            float rotX = approach(pose.rotX(), targetRotX, SPEED * dt);
            float rotY = approach(pose.rotY(), targetRotY, SPEED * dt);
            float rotZ = approach(pose.rotZ(), targetRotZ, SPEED * dt);
            // The rotations ease toward their targets at SPEED per second, but offY is set
            // directly and is not smoothed.
            pose = new IdleSpringPose(rotX, rotY, rotZ, targetOffY);

            burst = Math.max(0.0F, burst - BURST_DECAY * dt);
        }

        void impulse(float strength) {
            // Strength is clamped to 0..1 and the total burst is capped at 1, so repeated kicks
            // saturate.
            float clamped = Math.max(0.0F, Math.min(1.0F, strength));
            burst = Math.min(1.0F, burst + clamped);
        }

        void reset() {
            time = 0.0F;
            burst = 0.0F;
            pose = IdleSpringPose.ZERO;
        }

        IdleSpringPose snapshot() {
            return pose;
        }

        private static float approach(float current, float goal, float delta) {
            if (current < goal) {
                return Math.min(goal, current + delta);
            }
            if (current > goal) {
                return Math.max(goal, current - delta);
            }
            return current;
        }
    }

    private static final class WalkSpringState {
        private static final float SPEED = 6.0F;
        private static final float WALK_OFFSET = 0.1F;
        private static final float ROT_AMP = 0.2F;

        private float time;
        private WalkSpringPose pose = WalkSpringPose.ZERO;

        void tick(boolean active, double speed, float dt) {
            if (!active || speed <= 0.0) {
                pose = WalkSpringPose.ZERO;
                time = 0.0F;
                return;
            }

            // The phase advances with movement speed, so the bob cadence follows walking pace.
            time += dt * (float) speed;

            float phase = time * 2.0F;
            float rotX = (float) Math.sin(phase) * ROT_AMP;
            float rotZ = (float) Math.cos(phase) * ROT_AMP * 0.5F;
            float offY = (float) Math.sin(phase * 0.75F) * WALK_OFFSET;

            pose = new WalkSpringPose(rotX, rotZ, offY);
        }

        void impulse(double speed) {
            // This restarts the cycle and seeds half of the peak pose at once; zero or negative
            // speed only resets time.
            time = 0.0F;
            if (speed > 0.0) {
                pose = new WalkSpringPose(
                        (float) (ROT_AMP * speed * 0.5),
                        0.0F,
                        WALK_OFFSET * (float) speed * 0.5F
                );
            }
        }

        void reset() {
            time = 0.0F;
            pose = WalkSpringPose.ZERO;
        }

        WalkSpringPose snapshot() {
            return pose;
        }
    }

    private enum MainHandSwapStage {
        IDLE,
        LOWERING,
        RAISING
    }

    private static final class MainHandSwapState {
        private class_1799 displayed = class_1799.field_8037;
        private class_1799 pending = class_1799.field_8037;
        private MainHandSwapStage stage = MainHandSwapStage.IDLE;
        private boolean restartAfterRaise = false;
        private long loweringDeadline = -1L;
        private long raisingDeadline = -1L;

        void reset() {
            reset(class_1799.field_8037);
        }

        void reset(class_1799 fallback) {
            // The fallback is copied, so later changes to the caller's stack do not show up here.
            this.displayed = fallback == null ? class_1799.field_8037 : fallback.method_7972();
            this.pending = class_1799.field_8037;
            this.stage = MainHandSwapStage.IDLE;
            this.restartAfterRaise = false;
            this.loweringDeadline = -1L;
            this.raisingDeadline = -1L;
        }

        /**
         * IDLE always returns the live item. LOWERING shows the old stack even if it is empty.
         * RAISING falls back when there is nothing to show.
         */
        class_1799 displayedOr(class_1799 fallback) {
            if (stage == MainHandSwapStage.IDLE) {
                return fallback;
            }
            if (stage == MainHandSwapStage.LOWERING) {
                return displayed == null ? class_1799.field_8037 : displayed;
            }
            return displayed.method_7960() ? fallback : displayed;
        }
    }

    // Sneaking spring physics (lowers the arms while sneaking)
    private static final class SneakSpringState {
        private static final float TARGET_DEPTH = -0.095F;
        private static final float DOWN_STIFFNESS = 42.0F;
        private static final float UP_STIFFNESS = 32.0F;
        private static final float DAMPING = 14.0F;
        private static final float DOWN_IMPULSE = -2.4F;
        private static final float UP_IMPULSE = 2.0F;

        private float value;
        private float velocity;
        private boolean sneaking;

        void setSneaking(boolean sneaking) {
            // The impulse fires only on a change of state, so calling this every tick with the
            // same value adds nothing.
            if (this.sneaking == sneaking) return;
            this.sneaking = sneaking;
            velocity += sneaking ? DOWN_IMPULSE : UP_IMPULSE;
        }

        void tick(float dt) {
            float target = sneaking ? TARGET_DEPTH : 0.0F;
            float stiffness = sneaking ? DOWN_STIFFNESS : UP_STIFFNESS;
            float accel = stiffness * (target - value) - DAMPING * velocity;
            velocity += accel * dt;
            value += velocity * dt;
            // It snaps to exact zero only when standing and nearly at rest, which stops an endless
            // tiny drift.
            if (!sneaking && Math.abs(value) < 0.0001F && Math.abs(velocity) < 0.0001F) {
                value = 0.0F;
                velocity = 0.0F;
            }
        }

        float offset() {
            return value;
        }

        void reset() {
            value = 0.0F;
            velocity = 0.0F;
            sneaking = false;
        }
    }

    private void resetIdleTransitionState() {
        idleTransitionQueues.clear();
        activeIdleTransitionClips.clear();
        pendingIdleTransitionSources.clear();
        deferredWalkRequests.clear();
        lastQueuedIdleClip.clear();
    }

    /**
     * Records at most one pending idle transition per hand; it returns false when a USE animation
     * owns the hand or the clip is empty, already an idle clip, or unbuildable.
     */
    private boolean queueIdleTransitionAfterClip(class_1268 hand, String controller, String clip) {
        // No idle transition for the hand that owns an active use animation.
        if (activationSource == ActivationSource.USE && hand == useAnimationHand) {
            return false;
        }
        if (clip == null || clip.isEmpty()) {
            return false;
        }
        String normalized = normalizeClipKey(clip);
        if (isIdleTransitionClip(normalized)) {
            return false;
        }
        TransitionRequest request = buildTransitionRequest(controller, clip);
        if (request == null) {
            return false;
        }
        // A null hand is treated as the main hand, so requests are always stored under a real key.
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        PendingTransition existing = pendingIdleTransitionSources.get(resolved);
        // Duplicate clips are skipped whether they are still pending or were the last ones queued,
        // so a looping clip does not queue the same idle again.
        if (existing != null && existing.normalizedClip.equals(normalized)) {
            return false;
        }
        String queued = lastQueuedIdleClip.get(resolved);
        if (queued != null && queued.equals(normalized)) {
            return false;
        }
        pendingIdleTransitionSources.put(resolved, new PendingTransition(normalized, request));
        lastQueuedIdleClip.put(resolved, normalized);
        Punchy.LOGGER.info("[Transition] queued {} -> {} (controller={})", request.clip(), resolved, controller);
        return true;
    }

}
