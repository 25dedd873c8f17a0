package com.valtevel.punchy;

import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.platform.ClientPlatform;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1753;
import net.minecraft.class_1755;
import net.minecraft.class_1764;
import net.minecraft.class_1771;
import net.minecraft.class_1776;
import net.minecraft.class_1779;
import net.minecraft.class_1786;
import net.minecraft.class_1787;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_1823;
import net.minecraft.class_1826;
import net.minecraft.class_1835;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_4537;
import net.minecraft.class_746;
import net.minecraft.class_9334;
import org.lwjgl.glfw.GLFW;

public class PunchyClient {
    private static PunchyClient INSTANCE;
    private static class_304 inspectKey;

    private final Map<class_1268, LanternPhysicsState> lanternPhysics = new EnumMap<>(class_1268.class);
    private final Map<class_1268, LanternGripState> lanternGrips = new EnumMap<>(class_1268.class);
    private final Map<class_1268, JumpSpringState> jumpSprings = new EnumMap<>(class_1268.class);
    private final Map<class_1268, SneakSpringState> sneakSprings = new EnumMap<>(class_1268.class);
    private final Map<class_1268, IdleSpringState> idleSprings = new EnumMap<>(class_1268.class);
    private final Map<class_1268, WalkSpringState> walkSprings = new EnumMap<>(class_1268.class);
    private float lastCameraYaw = Float.NaN;
    private float lastCameraPitch = Float.NaN;
    private float lastCameraYawDelta = 0f;
    private float lastCameraPitchDelta = 0f;
    private float yawLag = 0f;
    private float pitchLag = 0f;
    private float cameraTiltMainDeg = 0f;
    private float cameraTiltOffDeg = 0f;
    private float cameraTiltMainSmoothDeg = 0f;
    private float cameraTiltOffSmoothDeg = 0f;
    private float cameraTiltMainOffsetX = 0f;
    private float cameraTiltMainOffsetY = 0f;
    private float cameraTiltMainOffsetZ = 0f;
    private float cameraTiltOffOffsetX = 0f;
    private float cameraTiltOffOffsetY = 0f;
    private float cameraTiltOffOffsetZ = 0f;
    private long lastCameraLogTick = Long.MIN_VALUE;
    private float lastLoggedCameraMain = Float.NaN;
    private float lastLoggedCameraOff = Float.NaN;

    private boolean shieldActive = false;
    private class_1268 shieldHand = class_1268.field_5808;

    private final Map<class_1268, Double> walkSpeedByHand = new EnumMap<>(class_1268.class);
    private double walkOnWaterAnimSpeed = 1.0;

    public record LanternPose(float rotX, float rotY, float rotZ, float offX, float offY, float offZ) {
        public static final LanternPose ZERO = new LanternPose(0f, 0f, 0f, 0f, 0f, 0f);
    }

    private static final class LanternGripState {
        private static final float SPEED = 8f;
        private float blend;

        void tick(boolean active, float dt) {
            float target = active ? 1f : 0f;
            float alpha = class_3532.method_15363(dt * SPEED, 0f, 1f);
            blend = class_3532.method_16439(alpha, blend, target);
        }

        void reset() {
            blend = 0f;
        }

        float blend() {
            return blend;
        }
    }

    public record JumpSpringPose(float rotX, float rotZ, float offY) {
        public static final JumpSpringPose ZERO = new JumpSpringPose(0f, 0f, 0f);
    }

    public record IdleSpringPose(float rotX, float rotY, float rotZ, float offY) {
        public static final IdleSpringPose ZERO = new IdleSpringPose(0f, 0f, 0f, 0f);
    }

    public record WalkSpringPose(float rotX, float rotZ, float offY) {
        public static final WalkSpringPose ZERO = new WalkSpringPose(0f, 0f, 0f);
    }

    /**
     * Runs once per frame with the frame's partial tick. Every clamp caps the output, so one very
     * large mouse flick can never push an arm beyond +/-24 degrees of tilt.
     */
    private void updateCameraLag(class_310 client, float partialTicks) {
        class_746 player = client.field_1724;
        // With no player, all lag state is cleared, so the next player starts from a fresh
        // first-sample frame instead of an old angle.
        if (player == null) {
            resetCameraLag();
            return;
        }

        player.method_73183();
        float yaw = player.method_5705(partialTicks);
        float pitch = player.method_5695(partialTicks);

        // NaN marks "no previous sample": the first frame after a reset only records the angles,
        // so a stale or default angle never produces one huge delta and a tilt spike.
        if (Float.isNaN(lastCameraYaw) || Float.isNaN(lastCameraPitch)) {
            lastCameraYaw = yaw;
            lastCameraPitch = pitch;
            yawLag = 0f;
            pitchLag = 0f;
            cameraTiltMainDeg = 0f;
            cameraTiltOffDeg = 0f;
            return;
        }

        float prevYaw = lastCameraYaw;
        float prevPitch = lastCameraPitch;

        lastCameraYaw = yaw;
        lastCameraPitch = pitch;

        // Yaw is wrapped to the -180..180 range so crossing the 0/360 seam reads as a small turn,
        // not a full spin; pitch is bounded by the game and needs no wrap.
        float yawDelta = class_3532.method_15393(yaw - prevYaw);
        float pitchDelta = pitch - prevPitch;
        lastCameraYawDelta = yawDelta;
        lastCameraPitchDelta = pitchDelta;

        float yawContribution = class_3532.method_15363(yawDelta * 1.55f, -20f, 20f);
        // Exponential follow with factor 0.78: a steady contribution c converges on c (0.22 / (1 -
        // 0.78) = 1). Example: a 10 degree yaw step gives contribution 15.5, so the lag becomes
        // 3.41 on the first frame.
        yawLag = yawLag * 0.78f + yawContribution * 0.22f;

        float pitchContribution = class_3532.method_15363(pitchDelta * 1.5f, -26f, 26f);
        pitchLag = pitchLag * 0.78f + pitchContribution * 0.22f;

        // Only positive pitch lag becomes tilt, and it is turned into a downward (negative) angle;
        // looking the other way leaves the downward term at zero.
        float downward = -Math.max(0f, pitchLag * 1.85f);
        downward = class_3532.method_15363(downward, -26f, 0f);

        float yawTilt = class_3532.method_15363(yawLag * 1.3f, -19f, 19f);

        // Yaw tilt enters with opposite signs for the two hands, so turning tips one arm up and
        // the other down, while the pitch term moves both the same way.
        cameraTiltMainDeg = class_3532.method_15363(downward - yawTilt, -24f, 24f);
        cameraTiltOffDeg = class_3532.method_15363(downward + yawTilt, -24f, 24f);
        // A second smoothing pass at 0.4 per frame sits on top of the clamped target, so readers
        // see the Smooth values and never the raw per-frame target.
        cameraTiltMainSmoothDeg = class_3532.method_16439(0.4f, cameraTiltMainSmoothDeg, cameraTiltMainDeg);
        cameraTiltOffSmoothDeg = class_3532.method_16439(0.4f, cameraTiltOffSmoothDeg, cameraTiltOffDeg);

        float lateral = class_3532.method_15363(yawLag * 0.004575f, -0.12f, 0.12f);
        float vertical = class_3532.method_15363(-pitchLag * 0.0061f, -0.175f, 0.175f);

        // Depth uses the raw per-frame deltas, not the lagged values, so it reacts to the turn
        // itself and fades as soon as the camera stops.
        float depth = class_3532.method_15363(yawDelta * 0.002f + pitchDelta * 0.0034f, -0.11f, 0.11f);

        float mainTargetX = -lateral;
        float mainTargetY = vertical;
        float mainTargetZ = depth;

        // The off hand mirrors the main hand laterally and in depth, with slightly different
        // gains, so the two arms do not move in lockstep.
        float offTargetX = lateral * 1.1f;
        float offTargetY = vertical * 0.9f;
        float offTargetZ = -depth * 0.8f;

        cameraTiltMainOffsetX = class_3532.method_16439(0.3f, cameraTiltMainOffsetX, mainTargetX);
        cameraTiltMainOffsetY = class_3532.method_16439(0.3f, cameraTiltMainOffsetY, mainTargetY);
        cameraTiltMainOffsetZ = class_3532.method_16439(0.3f, cameraTiltMainOffsetZ, mainTargetZ);
        cameraTiltOffOffsetX = class_3532.method_16439(0.3f, cameraTiltOffOffsetX, offTargetX);
        cameraTiltOffOffsetY = class_3532.method_16439(0.3f, cameraTiltOffOffsetY, offTargetY);
        cameraTiltOffOffsetZ = class_3532.method_16439(0.3f, cameraTiltOffOffsetZ, offTargetZ);
    }

    /**
     * Puts every field back to the value it has on construction, including the NaN "no sample yet"
     * markers that the next update looks for.
     */
    private void resetCameraLag() {
        lastCameraYaw = Float.NaN;
        lastCameraPitch = Float.NaN;
        yawLag = 0f;
        pitchLag = 0f;
        cameraTiltMainDeg = 0f;
        cameraTiltOffDeg = 0f;
        cameraTiltMainSmoothDeg = 0f;
        cameraTiltOffSmoothDeg = 0f;
        cameraTiltMainOffsetX = 0f;
        cameraTiltMainOffsetY = 0f;
        cameraTiltMainOffsetZ = 0f;
        cameraTiltOffOffsetX = 0f;
        cameraTiltOffOffsetY = 0f;
        cameraTiltOffOffsetZ = 0f;
        lastCameraYawDelta = 0f;
        lastCameraPitchDelta = 0f;
        lastCameraLogTick = Long.MIN_VALUE;
        lastLoggedCameraMain = Float.NaN;
        lastLoggedCameraOff = Float.NaN;
    }

    /**
     * Returns 0 before an instance exists, so renderers can call this at any time. Only the off
     * hand enum picks the off values; anything else, including null, gets the main ones.
     */
    public static float cameraTiltRadians(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return 0f;
        }
        float deg = (hand == class_1268.field_5810) ? inst.cameraTiltOffSmoothDeg : inst.cameraTiltMainSmoothDeg;
        return (float) Math.toRadians(deg);
    }

    public static class_243 cameraTiltOffset(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return class_243.field_1353;
        }
        if (hand == class_1268.field_5810) {
            return new class_243(inst.cameraTiltOffOffsetX, inst.cameraTiltOffOffsetY, inst.cameraTiltOffOffsetZ);
        }
        return new class_243(inst.cameraTiltMainOffsetX, inst.cameraTiltMainOffsetY, inst.cameraTiltMainOffsetZ);
    }

    /**
     * Chooses the hand whose item needs a proxy. While a shield is raised, the shield hand cannot
     * attack: the other hand is used only if its item itself needs a proxy, otherwise the result
     * is null.
     */
    private class_1268 findAttackHand(class_746 player) {
        if (player == null) {
            return null;
        }

        class_1268 hand = findProxyHand(player);
        hand = preferMainHandWhenProxyingFor(player, hand);
        if (shieldActive && hand != null) {
            if (hand != shieldHand) {
                return mapToPlayerMainHand(player, hand);
            }
            class_1268 other = (shieldHand == class_1268.field_5808) ? class_1268.field_5810 : class_1268.field_5808;
            class_1799 otherStack = HandHelper.getConfiguredHandItem(player, other);
            class_1268 result = ProxyItemHelper.requiresProxy(otherStack) ? other : null;
            return mapToPlayerMainHand(player, result);
        }

        return mapToPlayerMainHand(player, hand);
    }

    /**
     * Turns a logical main/off hand into the slot that matches the player's arm setting. For a
     * left-handed player the two are swapped.
     */
    private static class_1268 mapToPlayerMainHand(class_746 player, class_1268 hand) {
        if (hand == null || player == null) {
            return hand;
        }
        if (hand == class_1268.field_5808) {
            return mainHandFor(player);
        }
        if (hand == class_1268.field_5810) {
            return offHandFor(player);
        }
        return hand;
    }

    private static class_1268 mainHandFor(class_746 player) {
        return player.method_6068() == class_1306.field_6182 ? class_1268.field_5810 : class_1268.field_5808;
    }

    private static class_1268 offHandFor(class_746 player) {
        return mainHandFor(player) == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
    }

    /**
     * Non-empty stacks are checked first, so a held proxy item wins over an empty slot that
     * requiresProxy may also accept. Main hand comes before off hand at each stage.
     */
    private static class_1268 findProxyHand(class_746 player) {
        if (player == null) {
            return null;
        }

        class_1799 main = HandHelper.getConfiguredMainHandItem(player);
        class_1799 off = HandHelper.getConfiguredOffHandItem(player);
        boolean mainHasItem = main != null && !main.method_7960();
        boolean offHasItem = off != null && !off.method_7960();
        if (mainHasItem && ProxyItemHelper.requiresProxy(main)) {
            return class_1268.field_5808;
        }
        if (offHasItem && ProxyItemHelper.requiresProxy(off)) {
            return class_1268.field_5810;
        }
        if (ProxyItemHelper.requiresProxy(main)) {
            return class_1268.field_5808;
        }
        if (ProxyItemHelper.requiresProxy(off)) {
            return class_1268.field_5810;
        }
        return null;
    }

    /**
     * An off hand result is moved to the main hand when the main hand is empty and the off hand
     * holds something. Any other candidate, including null, passes through unchanged.
     */
    private static class_1268 preferMainHandWhenProxyingFor(class_746 player, class_1268 candidate) {
        if (candidate != class_1268.field_5810 || player == null) {
            return candidate;
        }

        class_1799 main = HandHelper.getConfiguredMainHandItem(player);
        class_1799 off = HandHelper.getConfiguredOffHandItem(player);
        if ((main == null || main.method_7960()) && off != null && !off.method_7960()) {
            return class_1268.field_5808;
        }
        return candidate;
    }

    /**
     * Speeds default to 1.0 when there is no instance, no hand, or no entry for that hand.
     */
    public static double walkSpeedForHand(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst == null || hand == null) {
            return 1.0;
        }
        return inst.walkSpeedByHand.getOrDefault(hand, 1.0);
    }

    public static double walkOnWaterAnimationSpeed() {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return 1.0;
        }
        return inst.walkOnWaterAnimSpeed;
    }

    private static EnumSet<class_1268> collectProxyHands(class_1657 player) {
        EnumSet<class_1268> hands = EnumSet.noneOf(class_1268.class);
        if (player == null) {
            return hands;
        }
        for (class_1268 hand : class_1268.values()) {
            class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
            if (ProxyItemHelper.requiresProxy(held)) {
                hands.add(hand);
            }
        }
        return hands;
    }

    /**
     * Looks at velocity first (squared horizontal length above 1e-4). For the local player,
     * movement input also counts, so pressing a key registers before any velocity builds up.
     */
    private static boolean isMovingHorizontally(class_1657 player) {
        if (player == null) {
            return false;
        }
        class_243 motion = player.method_18798();
        if (motion.method_37268() > 0.0001d) {
            return true;
        }
        if (player instanceof class_746 local) {
            return Math.abs(local.field_6250) > 0.001 || Math.abs(local.field_6212) > 0.001;
        }
        return false;
    }

    private static boolean isBlockItem(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_7909() instanceof class_1747;
    }

    private static boolean isConsumable(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_57826(class_9334.field_53964);
    }

    private static boolean isEmptyHand(class_1799 stack) {
        return stack == null || stack.method_7960();
    }

    /**
     * Empty hands drop every override; any held item forces the arm to render.
     */
    private static void applyMovementArmVisibility(class_1657 player, class_1268 hand) {
        if (hand == null) {
            return;
        }
        class_1799 held = (player == null) ? class_1799.field_8037 : HandHelper.getConfiguredHandItem(player, hand);
        if (isEmptyHand(held)) {
            ArmAnimationOverrides.clear(hand);
            return;
        }
        ArmAnimationOverrides.setForceRender(hand, true);
    }

    /**
     * Idempotent: a second call would register a duplicate key binding, so the first result is
     * kept.
     */
    private static void registerInspectKey() {
        if (inspectKey != null) {
            return;
        }
        inspectKey = ClientPlatform.get().registerKeyBinding(new class_304(
                "key.punchy.inspect",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_I,
                class_304.class_11900.field_62556));
    }

    private static boolean isSupportedBySolid(class_1657 player) {
        if (player == null) {
            return false;
        }
        // The extra field counts as support along with on-ground, so standing on that kind of
        // surface is treated like solid ground.
        return player.method_24828() || player.field_36331;
    }

    private static boolean isTouchingGroundOrLiquid(class_1657 player) {
        if (player == null) {
            return false;
        }
        return player.method_24828() || player.field_36331 || player.method_5799() || player.method_5771();
    }

    private static boolean isProjectileWeapon(class_1799 stack) {
        return stack != null && !stack.method_7960()
                && (stack.method_7909() instanceof class_1753
                || stack.method_7909() instanceof class_1764
                || stack.method_31573(class_3489.field_63257));
    }

    private static boolean isEmptyBucket(class_1799 stack) {
        return stack != null && stack.method_31574(class_1802.field_8550);
    }

    private static boolean isBucket(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_7909() instanceof class_1755;
    }

    /**
     * Filled means any bucket-type item that is not the plain empty bucket.
     */
    private static boolean isFilledBucket(class_1799 stack) {
        return isBucket(stack) && !isEmptyBucket(stack);
    }

    private static boolean isShield(class_1799 stack) {
        return stack != null && stack.method_7909() instanceof class_1819;
    }

    private static boolean isFishingRod(class_1799 stack) {
        return stack != null && stack.method_7909() instanceof class_1787;
    }

    private static boolean isThrowableItem(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        class_1792 item = stack.method_7909();
        return item instanceof class_1823
                || item instanceof class_1771
                || item instanceof class_1776
                || item instanceof class_1779
                || item instanceof class_4537
                || item instanceof class_1835
                || stack.method_31573(class_3489.field_63257);
    }

    private static String describeStack(class_1799 stack) {
        if (stack == null) {
            return "null";
        }
        if (stack.method_7960()) {
            return "empty";
        }
        return stack.method_7947() + "x" + stack.method_7909().method_7876();
    }

    private static String describeHand(class_1268 hand) {
        return hand == null ? "null" : hand.name();
    }

    private static boolean isBrush(class_1799 stack) {
        return stack != null && stack.method_31574(class_1802.field_42716);
    }

    private static boolean isLead(class_1799 stack) {
        return stack != null && stack.method_31574(class_1802.field_8719);
    }

    /**
     * The order of checks decides the clip: against a block, flint and steel and buckets come
     * before the generic insert cases; in the air, shield, rod and projectile weapons come first.
     * Anything not listed falls back to "insert".
     */
    private static String resolveRightClickClip(class_1799 stack, boolean interactingWithBlock) {
        if (isEmptyHand(stack)) {
            // An empty hand inserts into a block and otherwise plays the mining clip.
            return interactingWithBlock ? "insert" : "mining";
        }

        if (interactingWithBlock) {
            if (stack.method_7909() instanceof class_1786) {
                return "flint_and_steel";
            }
            if (isEmptyBucket(stack)) {
                return "bucket_fill";
            }
            if (isFilledBucket(stack)) {
                return "bucket_throw";
            }
            if (isBrush(stack)) {
                return "usebrush";
            }
            if (stack.method_7909() instanceof class_1826) {
                return "insert";
            }
            if (isBlockItem(stack)) {
                return "insert";
            }
            if (isLead(stack)) {
                return "insert";
            }
            if (isToolSwayItem(stack)) {
                return resolveToolLoopClip(stack);
            }
            if (isThrowableItem(stack)) {
                return "sway_throw";
            }
            return "insert";
        }

        if (isShield(stack)) {
            return "rise_shield";
        }
        if (isFishingRod(stack)) {
            return "fishing";
        }
        if (isProjectileWeapon(stack)) {
            return "attack";
        }
        if (isThrowableItem(stack)) {
            return "sway_throw";
        }
        if (isBrush(stack)) {
            return "usebrush";
        }
        if (isToolSwayItem(stack)) {
            return resolveToolLoopClip(stack);
        }
        if (isBlockItem(stack)) {
            return "insert";
        }
        if (isLead(stack)) {
            return "insert";
        }
        if (isConsumable(stack)) {
            return "mining";
        }
        return "insert";
    }

    public static LanternPose lanternPhysics(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return LanternPose.ZERO;
        }
        return inst.lanternPhysicsPose(hand);
    }

    public static float lanternGripBlend(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return 0f;
        }
        // A null hand is read as the main hand here and in the spring accessors below, so callers
        // never get a miss just for passing null.
        LanternGripState state = inst.lanternGrips.get(hand == null ? class_1268.field_5808 : hand);
        return state == null ? 0f : state.blend();
    }

    public static float lanternGripDeltaX(boolean leftHand) {
        return leftHand ? -0.16f : 0.16f;
    }

    public static float lanternGripDeltaY() {
        return 0.14f;
    }

    public static float lanternGripDeltaZ() {
        return 0.08f;
    }

    /**
     * Does nothing until physics state exists for the hand; this call never creates one.
     */
    public static void nudgeLantern(class_1268 hand, float forwardImpulse, float lateralImpulse) {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return;
        }
        LanternPhysicsState state = inst.lanternPhysics.get(hand == null ? class_1268.field_5808 : hand);
        if (state != null) {
            state.impulse(forwardImpulse, lateralImpulse);
        }
    }

    private LanternPose lanternPhysicsPose(class_1268 hand) {
        LanternPhysicsState state = lanternPhysics.get(hand == null ? class_1268.field_5808 : hand);
        return state == null ? LanternPose.ZERO : state.snapshot();
    }

    /**
     * The private accessors create state on first use, while the public pose readers only read and
     * return ZERO when nothing exists yet.
     */
    private JumpSpringState jumpSpringState(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        return jumpSprings.computeIfAbsent(resolved, h -> new JumpSpringState());
    }

    private IdleSpringState idleSpringState(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        return idleSprings.computeIfAbsent(resolved, h -> new IdleSpringState());
    }

    public static IdleSpringPose idleSpringPose(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return IdleSpringPose.ZERO;
        }
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        IdleSpringState state = inst.idleSprings.get(resolved);
        return state == null ? IdleSpringPose.ZERO : state.snapshot();
    }

    private WalkSpringState walkSpringState(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        return walkSprings.computeIfAbsent(resolved, h -> new WalkSpringState());
    }

    public static WalkSpringPose walkSpringPose(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return WalkSpringPose.ZERO;
        }
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        WalkSpringState state = inst.walkSprings.get(resolved);
        return state == null ? WalkSpringPose.ZERO : state.snapshot();
    }

    private SneakSpringState sneakSpringState(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        return sneakSprings.computeIfAbsent(resolved, h -> new SneakSpringState());
    }

    public static JumpSpringPose jumpSpringPose(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return JumpSpringPose.ZERO;
        }
        JumpSpringState state = inst.jumpSprings.get(hand == null ? class_1268.field_5808 : hand);
        return state == null ? JumpSpringPose.ZERO : state.snapshot();
    }
}
