package com.valtevel.punchy;

import com.valtevel.punchy.client.ClientBridge;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneSnapshotBridge;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.client.tuning.TuningKeybinds;
import com.valtevel.punchy.config.PunchyConfig;
import com.valtevel.punchy.config.PunchyTuningConfig;
import com.valtevel.punchy.platform.ClientPlatform;
import com.valtevel.punchy.platform.ClientPlatformServices;
import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1835;
import net.minecraft.class_2338;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_746;

public class PunchyClient {
    private static final int USE_ANIMATION_TICKS = 6;
	/**
	 * A bucket use is held far longer than an ordinary use: 40 ticks against 6.
	 */
	private static final int BUCKET_USE_ANIMATION_TICKS = 40;

    private static final JumpSpringPivot SPRING_PIVOT = new JumpSpringPivot(-1.0f, 0.3f, 0.2f);

    private static final float LANTERN_RIGHT_DELTA_X = 0.16f;
    private static final float LANTERN_LEFT_DELTA_X = -0.16f;
    private static final float LANTERN_DELTA_Y = 0.14f;
    private static final float LANTERN_DELTA_Z = 0.08f;
    private static final String TRANSITION_PREFIX = "transition_to_idle_";
    private static final String FLINT_STEEL_CLIP = "flint_and_steel";
    /**
     * One shared stack of field_8884 serves as the proxy item for the flint-and-steel dual-hand
     * pose; it is static, so every use sees the same object.
     */
    private static final class_1799 FLINT_AND_STEEL_PROXY_STACK = new class_1799(class_1802.field_8884);
	private static final String[] SWORD_ATTACK_VARIANTS = {"attack", "attack_2", "attack_3"};
	private static final String PUNCH_TRIGGER = "mining";
	private static final String PUNCH_ATTACK_TRIGGER = "punch_attack";
	private static final String CONTROLLER_ACTIVATION = "Activation";
	/**
	 * Filled once, then guarded by transitionAnimationsLoaded; it starts as an empty immutable set
	 * so lookups before loading simply find nothing.
	 */
	private static Set<String> cachedTransitionAnimations = Set.of();
	private static boolean transitionAnimationsLoaded = false;
	/**
	 * Fall charging needs a drop of at least 5 blocks from fallChargeStartY and a vertical speed
	 * below -0.08 per tick.
	 */
	private static final double FALL_CHARGE_MIN_DROP = 5.0;
	private static final double FALL_CHARGE_SPEED_THRESHOLD = -0.08;
	private static final String TRANSITION_TO_IDLE_PUNCH = "transition_to_idle_punch";
    private AttackTarget pendingAttackTarget;
    private long pendingAttackExpiryNanos;
	private enum ActivationSource { NONE, PUNCH, LOOP, USE }
	private static PunchyClient INSTANCE;
	private static class_304 inspectKey;

    public static boolean isMiningAnimationPlaying = false;
    public static long miningAnimationStartTime = -1L;
    public static class_2338 lastMiningTargetPos = null;

    private class_1799 lastMainhandStack = class_1799.field_8037;
    private class_1799 lastOffhandStack = class_1799.field_8037;
    private boolean offhandHoldActive = false;
    private boolean mainHandHiddenForSwap = false;
    private boolean needsOffhandLowerBootstrap = true;
    private int offhandAnimationDepth = 0;
    private final EnumSet<class_1268> idleHands = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, String> idleClips = new EnumMap<>(class_1268.class);
    private final Map<class_1268, LanternPhysicsState> lanternPhysics = new EnumMap<>(class_1268.class);
    private final Map<class_1268, LanternGripState> lanternGrips = new EnumMap<>(class_1268.class);
    private final Map<class_1268, JumpSpringState> jumpSprings = new EnumMap<>(class_1268.class);
    private final Map<class_1268, SneakSpringState> sneakSprings = new EnumMap<>(class_1268.class);
    private final Map<class_1268, IdleSpringState> idleSprings = new EnumMap<>(class_1268.class);
    private final Map<class_1268, WalkSpringState> walkSprings = new EnumMap<>(class_1268.class);
    private final Map<class_1268, PunchLoopState> punchLoops = new EnumMap<>(class_1268.class);
    private int useAnimationTicks = 0;
    private final Map<class_1268, ArrayDeque<TransitionRequest>> idleTransitionQueues = new EnumMap<>(class_1268.class);
    private final Map<class_1268, String> activeIdleTransitionClips = new EnumMap<>(class_1268.class);
    private final Map<class_1268, PendingTransition> pendingIdleTransitionSources = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Double> deferredWalkRequests = new EnumMap<>(class_1268.class);
    private final Map<class_1268, String> lastQueuedIdleClip = new EnumMap<>(class_1268.class);
    /**
     * These timestamps feed frame-rate-independent updates. Leftover time is kept in the matching
     * *Remainder field, so any fractional step carries over to the next frame.
     */
    private long lastLanternTickTime = System.nanoTime();
    private long lastSpringTickTime = System.nanoTime();
    private long lastIdleTickTime = System.nanoTime();
    private long lastWalkTickTime = System.nanoTime();
    private float lanternTimeRemainder = 0f;
    private float springTimeRemainder = 0f;
    private float idleTimeRemainder = 0f;
    private float walkTimeRemainder = 0f;
    // --- CONSUME TRACKING ---
    private boolean consuming = false;
    private String consumingAnim = null;
    private class_1268 consumeHand = class_1268.field_5808;
    private boolean wasAttacking = false;
    private int attackHoldTicks = 0;
    private boolean attackLoopArmed = false; // loop opt-in
    private boolean wasUsing = false;
    private class_1268 activationHand = class_1268.field_5808;
    private boolean transitionActive = false;
    private class_1268 transitionHand = class_1268.field_5808;
    private long transitionStopGameTime = -1L;

    private Runnable transitionCleanup = null;

    // Camera parallax tilt trackers
    private float lastCameraYaw = Float.NaN;
    private float lastCameraPitch = Float.NaN;
    private float lastCameraYawDelta = 0f;
    private float lastCameraPitchDelta = 0f;
    private float yawLag = 0f;
    private float pitchLag = 0f;
    // Tilt angles per hand, in degrees.
    private float cameraTiltMainDeg = 0f;
    private float cameraTiltOffDeg = 0f;
    // Smoothed tilt, split per hand.
    private float cameraTiltMainSmoothDeg = 0f;
    private float cameraTiltOffSmoothDeg = 0f;
    // Pivot offsets per hand.
    private float cameraTiltMainOffsetX = 0f;
    private float cameraTiltMainOffsetY = 0f;
    private float cameraTiltMainOffsetZ = 0f;
    private float cameraTiltOffOffsetX = 0f;
    private float cameraTiltOffOffsetY = 0f;
    private float cameraTiltOffOffsetZ = 0f;
    private long lastCameraLogTick = Long.MIN_VALUE;
    private float lastLoggedCameraMain = Float.NaN;
    private float lastLoggedCameraOff = Float.NaN;

    // Ranged charge bookkeeping
    private boolean rangedChargeActive = false;
    private class_1268 rangedChargeWeaponHand = class_1268.field_5808;
    private class_1268 rangedChargeArrowHand = null;
    private boolean rangedSpriteSuppressed = false;
    private class_1268 rangedSpriteHand = class_1268.field_5808;
    private int rangedSpriteHoldDepth = 0;
    private RangedChargeKind rangedChargeKind = RangedChargeKind.BOW;
    private final Map<class_1268, Long> rangedReleaseStopTimes = new EnumMap<>(class_1268.class);
    private final Map<class_1268, ReleaseCleanup> rangedReleaseCleanup = new EnumMap<>(class_1268.class);
    private final EnumSet<class_1268> activeArrowOverrides = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, class_1799> savedArrowOverrides = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Boolean> savedArrowHidden = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Boolean> crossbowHiddenStates = new EnumMap<>(class_1268.class);
    private boolean spyglassActive = false;
    private class_1268 spyglassHand = class_1268.field_5808;
    private boolean spyglassZoomAllowed = false;
    private boolean fallToWaterActive = false;
    private final EnumSet<class_1268> fallToWaterHands = EnumSet.noneOf(class_1268.class);
    private boolean swimmingActive = false;
    private double swimmingDirection = 1.0;
    private final EnumSet<class_1268> swimmingHands = EnumSet.noneOf(class_1268.class);
    private long swimmingStopDeadline = -1L;
    private boolean swimRightKeyDown = false;
    private boolean swimLeftKeyDown = false;
    private boolean swimRightPending = false;
    private boolean swimLeftPending = false;
    private boolean swimForwardHeldLast = false;
    private final Map<class_1268, String> swimmingStrafeClips = new EnumMap<>(class_1268.class);
    private static final int SWIM_STRAFE_BLEND_TICKS = 6;
    private final EnumSet<class_1268> fallingHands = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, String> fallingClips = new EnumMap<>(class_1268.class);
    private boolean fallChargeActive = false;
    private double fallChargeStartY = Double.NaN;
    private boolean fallChargeTracking = false;
    private int swimStrafeBlendTicks = 0;
    private boolean swimStrafeStopScheduled = false;
    private static final String HAND_IN_CLIP = "hand_in";
    private static final String HAND_OUT_CLIP = "hand_out";
    /**
     * Select clips run faster in the field_5810 hand (0.4) than in field_5808 (0.6).
     */
    private static final Map<class_1268, Double> SELECT_ANIMATION_DURATION_MULTIPLIERS = Map.of(
            class_1268.field_5808, 0.6,
            class_1268.field_5810, 0.4);
    private boolean shieldActive = false;
    private class_1268 shieldHand = class_1268.field_5808;
    private int shieldHurtTime = 0;
    private int shieldItemDamage = -1;
    private final EnumSet<class_1268> selectSuppressionHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> walkingHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> selectHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> selectStopInProgress = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, Long> selectStopDeadlines = new EnumMap<>(class_1268.class);
    private final Map<class_1268, String> activeSelectClips = new EnumMap<>(class_1268.class);
    private boolean pendingOffhandLowerSync = false;
    private boolean offhandRenderOverrideActive = false;
    private class_1799 offhandRenderOverrideBackup = class_1799.field_8037;
    private boolean offhandRenderHiddenBackup = false;
    private final MainHandSwapState mainHandSwapState = new MainHandSwapState();
    private final EnumSet<class_1268> jumpHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> jumpHoldHands = EnumSet.noneOf(class_1268.class);
    private final Map<class_1268, Double> jumpHoldProgress = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Long> jumpStopTimes = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Double> jumpClipDurations = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Double> walkSpeedByHand = new EnumMap<>(class_1268.class);
    private final Map<class_1268, String> walkingClips = new EnumMap<>(class_1268.class);
    private boolean walkActive = false;
    private double walkSpeedMultiplier = 1.0;
    private boolean jumpActive = false;
    private boolean wasOnGround = true;
    private boolean jumpInitialized = false;
    private boolean landingArmed = false;
    private long lastJumpSpringLogTick = Long.MIN_VALUE;
    private final Map<class_1268, JumpSpringPose> lastLoggedJumpSpringPoses = new EnumMap<>(class_1268.class);
    private final Map<class_1268, Long> landingStopTimes = new EnumMap<>(class_1268.class);
    private boolean idlePrimedThisSession = false;
    /**
     * Per-thread flag that starts false on every thread, so setting it during a map render does
     * not affect other threads.
     */
    public static final ThreadLocal<Boolean> IN_MAP_RENDER = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private enum RangedChargeKind {
        /**
         * Bow and crossbow both stop with "idle_stop", while the trident and spear each play their
         * own release clip.
         */
        BOW("BowLoad", "bow_load_bow_hand", "bow_load_arrow_hand", true, true, "idle_stop"),
        CROSSBOW("CrossbowLoad", "crossbow_load_crossbow_hand", "crossbow_load_arrow_hand", true, false, "idle_stop"),
        /**
         * TRIDENT and SPEAR leave arrowClip empty and usesArrowHand false, so no arrow-hand clip
         * is played for them.
         */
        TRIDENT("Trident", "trident_throw", "", false, false, "trident_throw_release"),
        SPEAR("SpearCharge", "spear_hold", "", false, true, "spear_release");

        private final String controller;
        private final String weaponClip;
        private final String arrowClip;
        private final boolean usesArrowHand;
        private final boolean suppressSprite;
				private final String releaseClip;

        RangedChargeKind(String controller, String weaponClip, String arrowClip, boolean usesArrowHand, boolean suppressSprite,String releaseClip) {
            this.controller = controller;
            this.weaponClip = weaponClip;
            this.arrowClip = arrowClip;
            this.usesArrowHand = usesArrowHand;
            this.suppressSprite = suppressSprite;
						this.releaseClip = releaseClip;
        }

        public String controller() {
            return controller;
        }

        public String weaponClip() {
            return weaponClip;
        }

        public String arrowClip() {
            return arrowClip;
        }

        public boolean usesArrowHand() {
            return usesArrowHand;
        }

        public boolean suppressSprite() {
            return suppressSprite;
        }
				public String releaseClip() { return releaseClip; }
        /**
         * Returns null for a null or empty stack and for items that match no kind. The order
         * matters: a stack that is a bow or crossbow is classified as such before the spear tag is
         * checked.
         */
        public static RangedChargeKind fromStack(class_1799 stack) {
            if (stack == null || stack.method_7960()) {
                return null;
            }
            class_1792 item = stack.method_7909();
            if (item instanceof class_1753) return BOW;
            if (item instanceof class_1764) return CROSSBOW;
            if (item instanceof class_1835) return TRIDENT;
            if (stack.method_31573(class_3489.field_63257)) return SPEAR;
            return null;
        }
    }

    private ActivationSource activationSource = ActivationSource.NONE;
    private boolean activationTargetIsEntity = false;

    private boolean inspectActive = false;

    private class_1799 inspectStack = class_1799.field_8037;

    private long inspectStopGameTime = -1L;

    private int inspectBlendTicks = 0;

    private static final int INSPECT_BLEND_TICKS = 8;

    private boolean pendingUseTrigger = false;
    private class_1268 pendingUseHand = class_1268.field_5808;
    private boolean pendingUseInteractsWithBlock = false;

    private class_1268 useAnimationHand = class_1268.field_5808;
    private String useAnimationClip = "";
    private boolean useInteractsWithBlock = false;
    private boolean usebrushHolding = false;
    private boolean useClickConsumed = false;
    private boolean useTargetWasEntity = false;

    private boolean flintAndSteelDualActive = false;
    private class_1268 flintAndSteelProxyHand = null;
    private class_1799 flintAndSteelSavedOverride = class_1799.field_8037;
    private boolean flintAndSteelSavedHidden = false;
    private boolean flintAndSteelCleanupPending = false;

    private class_1268 lockedUseHand = null;        // mão que iniciou o use/consume travado
    private class_1799 lockedUseStack = class_1799.field_8037; // cópia do item travado

    private final Map<class_1268, String> lastActivationClip = new EnumMap<>(class_1268.class);

    private final Map<AnimationRunKey, AnimationRunInfo> animationRuns = new HashMap<>();

    /**
     * A run is identified by instance, controller and clip together, so the same clip running on
     * two controllers is tracked separately.
     */
    private record AnimationRunKey(long instanceId, String controller, String clip) {}

    private boolean walkOnWaterActive = false;
    private final EnumSet<class_1268> walkOnWaterHands = EnumSet.noneOf(class_1268.class);
    private final EnumSet<class_1268> walkOnWaterPausedHands = EnumSet.noneOf(class_1268.class);
    private boolean walkOnWaterStopScheduled = false;
    private int walkOnWaterBlendTicks = 0;
    private double walkOnWaterAnimSpeed = 1.0;
    private int walkOnWaterExitGrace = 0;
    private static final int WALK_ON_WATER_BLEND_TICKS = 8;
    private static final int WALK_ON_WATER_EXIT_GRACE_TICKS = 6;
    private static final double SWAY_PRIMARY_WEIGHT = 0.85;
    private static final double SWAY_SECONDARY_WEIGHT = 0.15;

    /**
     * Conversion rate between ticks or seconds and GeckoLib animation frames.
     */
    private static final int GECKOLIB_FPS = 60;

    /**
     * Each construction replaces the static INSTANCE, so the static entry points always act on the
     * most recently built client.
     */
    public PunchyClient() {
        INSTANCE = this;
    }

    /**
     * Order matters: hooks and keys are registered before the tick and render callbacks that use
     * them, and handleResourceReload runs last so the overrides start empty and idle is primed.
     */
    public static void initialize() {
        Punchy.applyCombatToggles(PunchyConfig.load());
        ClientBridge.setHooks(new ClientHooks());
        registerInspectKey();

        PunchyClient client = new PunchyClient();
        ClientPlatformServices services = ClientPlatform.get();
        services.registerClientStarted(PunchyTuningConfig::loadAndApply);
        TuningKeybinds.register();
        BoneSnapshotBridge.register();
        // The client is looked up on every tick rather than captured, so these callbacks never
        // hold a stale reference.
        services.registerClientTick(() -> client.onClientTick(class_310.method_1551()));
        services.registerRenderFrame(() -> client.onRenderFrame(class_310.method_1551()));
        client.handleResourceReload();
    }

    /**
     * Wipes every override and per-hand bookkeeping entry so no animation state refers to clips
     * from before the reload. Punch loops are cancelled per hand before the map is cleared so that
     * each loop's own cleanup still runs.
     */
    private void handleResourceReload() {
        ToolAnimationOverrides.clearAll();
        ArmAnimationOverrides.clearAll();
        HandItemOverrides.clearAll();
        cancelPunchLoopForHand(class_1268.field_5808);
        cancelPunchLoopForHand(class_1268.field_5810);
        lastActivationClip.clear();
        pendingIdleTransitionSources.clear();
        punchLoops.clear();
        selectHands.clear();
        selectStopDeadlines.clear();
        activeSelectClips.clear();
        attackLoopArmed = false;
        class_310 client = class_310.method_1551();
        // During early startup the client may not exist yet; idle is then established later
        // instead of here.
        if (client != null) {
            ensureIdle(client);
        }
    }

    public static void queueUseAnimation(class_1268 hand) { queueUseAnimation(hand, false); }

    /**
     * Only records the request; the animation starts later when the pending flag is consumed. Does
     * nothing until an instance exists, because INSTANCE is set only by the constructor.
     */
    public static void queueUseAnimation(class_1268 hand, boolean interactsWithBlock) {
        var inst = PunchyClient.INSTANCE;
        if (inst != null) {
            // A null hand falls back to field_5808, so the lock, the pending hand and the
            // animation always agree on one concrete hand.
            class_1268 resolved = (hand == null) ? class_1268.field_5808 : hand;

            inst.lockedUseHand = resolved;
            class_1799 lockStack = inst.lastStackForHand(resolved);
            // The locked stack is a copy, so later changes to the held stack do not alter what the
            // locked use compares against; an empty stack stands in when none is recorded.
            inst.lockedUseStack = (lockStack == null) ? class_1799.field_8037 : lockStack.method_7972();

            inst.pendingUseTrigger = true;
            inst.pendingUseHand = resolved;
            inst.pendingUseInteractsWithBlock = interactsWithBlock;
        }
    }

    /**
     * Unlike queueUseAnimation, this starts the use action at once. The lock uses the resolved
     * hand, but startUseAction receives the raw hand, which may be null.
     */
    public static void triggerImmediateUse(class_746 player, class_1268 hand, boolean interactsWithBlock) {
        PunchyClient inst = PunchyClient.INSTANCE;
        // Calls made before initialize() creates the client are dropped silently.
        if (inst == null) return;

        class_310 client = class_310.method_1551();

        inst.lockedUseHand = (hand == null) ? class_1268.field_5808 : hand;
        class_1799 lockStack = inst.lastStackForHand(inst.lockedUseHand);
        inst.lockedUseStack = (lockStack == null) ? class_1799.field_8037 : lockStack.method_7972();

        inst.startUseAction(client, hand, interactsWithBlock);
    }

    /**
     * Eases blend toward 1 while active and toward 0 otherwise. With dt=0.05 s, alpha is 0.4, so
     * from 0 one step reaches 0.4 and the next reaches 0.64.
     */
    private static final class LanternGripState {
        private static final float SPEED = 8.0f;
        private float blend;
        void tick(boolean active, float dt) {
            float target = active ? 1.0f : 0.0f;
            // The clamp keeps a long frame (dt ≥ 0.125 s) from overshooting: it snaps straight to
            // the target instead.
            float alpha = class_3532.method_15363(dt * SPEED, 0f, 1f);
            blend = class_3532.method_16439(alpha, blend, target);
        }
        void reset() { blend = 0f; }
        float blend() { return blend; }
    }
    public record JumpSpringPose(float rotX, float rotZ, float offY) {
        public static final JumpSpringPose ZERO = new JumpSpringPose(0f, 0f, 0f);
    }
    public record JumpSpringPivot(float x, float y, float z) {
        public static final JumpSpringPivot ZERO = new JumpSpringPivot(0f, 0f, 0f);
        /**
         * Exact float comparison; only a pivot that is exactly zero on all three axes counts as
         * zero.
         */
        public boolean isZero() {
            return x == 0f && y == 0f && z == 0f;
        }
    }

    private record ReleaseCleanup(
            class_1268 arrowHand,
            boolean clearArrow,
            boolean releaseSprite,
            String controller,
            String releaseClip
    ) {}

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

    private record AttackTarget(boolean entity, boolean block) { }

}
