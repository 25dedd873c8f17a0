package com.valtevel.punchy;

import com.valtevel.punchy.client.ClientBridge;
import com.valtevel.punchy.client.render.ArmAnimationOverrides;
import com.valtevel.punchy.client.render.BoneSnapshotBridge;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;
import com.valtevel.punchy.client.tuning.TuningKeybinds;
import com.valtevel.punchy.combat.ImpactClientHooks;
import com.valtevel.punchy.compat.BetterCombatCompat;
import com.valtevel.punchy.config.PunchyConfig;
import com.valtevel.punchy.config.PunchyTuningConfig;
import com.valtevel.punchy.networking.packet.BlockImpactPayload;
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valtevel.punchy.client.debug.AnchorDebugProbe;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandSwayPhysics;
import com.valtevel.punchy.client.render.ToolKindResolver;
import com.valtevel.punchy.client.render.UseAnimationSuppressor;
import com.valtevel.punchy.client.render.VanillaProxyContext;
import com.valtevel.punchy.client.render.anim.BoneAnimationIds;
import com.valtevel.punchy.geo.renderer.LeftArmRenderer;
import com.valtevel.punchy.geo.renderer.RightArmRenderer;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.valtevel.punchy.item.AnimatedTool;
import com.valtevel.punchy.item.AnimationRandomizer;
import com.valtevel.punchy.mixin.accessor.LivingEntityAccessor;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1755;
import net.minecraft.class_1771;
import net.minecraft.class_1776;
import net.minecraft.class_1779;
import net.minecraft.class_1786;
import net.minecraft.class_1787;
import net.minecraft.class_1819;
import net.minecraft.class_1823;
import net.minecraft.class_1826;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3414;
import net.minecraft.class_3486;
import net.minecraft.class_3518;
import net.minecraft.class_3610;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4537;
import net.minecraft.class_5498;
import net.minecraft.class_5538;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.class_9362;

import org.lwjgl.glfw.GLFW;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Client-side animation driver that turns input and player state into per-hand clips, spring poses
 * and lantern physics. Per-tick state (input edges, activation, transitions) is updated in
 * onClientTick; per-frame springs and physics advance in onRenderFrame from wall-clock time.
 */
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
    // What started the current action, if anything.
    private enum ActivationSource {
        NONE,
        PUNCH,
        LOOP,
        USE
    }
	private static PunchyClient INSTANCE;
	private static class_304 inspectKey;

    public static boolean isMiningAnimationPlaying = false;
    public static long miningAnimationStartTime = -1L;
    /**
     * Static so other classes can read the block position under the crosshair while the attack key
     * is held; it is null when the key is up or the crosshair is not on a block.
     */
    public static class_2338 lastMiningTargetPos = null;

    // Tracks previous main-hand stack so we can animate swapping weapons smoothly.
    private class_1799 lastMainhandStack = class_1799.field_8037;
    private class_1799 lastOffhandStack = class_1799.field_8037;
    private boolean offhandHoldActive = false;
    // Remember whether we hid the main-hand item while swapping.
    private boolean mainHandHiddenForSwap = false;
    /**
     * Starts true and is set back to true by resetState, so each new session redoes the offhand
     * lowering setup once.
     */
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
     * Nanosecond timestamps for fixed-step accumulation. They are seeded at construction, so the
     * first frame's dt covers the time since this object was created; the remainder clamp limits
     * that jump.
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
    private class_1268 consumeHand = class_1268.field_5808; // Track which hand is consuming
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
    private static int cameraTiltDisabledDepth = 0;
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
    /**
     * NaN marks "no fall start recorded", and resetFallCharge restores it.
     */
    private double fallChargeStartY = Double.NaN;
    private boolean fallChargeTracking = false;
    private int swimStrafeBlendTicks = 0;
    private boolean swimStrafeStopScheduled = false;
    private static final String HAND_IN_CLIP = "hand_in";
    private static final String HAND_OUT_CLIP = "hand_out";
	// Per-hand scale applied to select clip durations when scheduling their auto-stop.
	private static final Map<class_1268, Double> SELECT_ANIMATION_DURATION_MULTIPLIERS = Map.of(
		class_1268.field_5808, 0.6,
		class_1268.field_5810, 0.4
	);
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

    /**
     * This decides which teardown path runs. tickPunchLoops clears every punch loop whenever this
     * is not PUNCH, and stopUseAction does nothing unless it is USE.
     */
    private ActivationSource activationSource = ActivationSource.NONE;
    // When true the current activation / loop targeted an entity (not a block).
    private boolean activationTargetIsEntity = false;

    private boolean inspectActive = false;

    private class_1799 inspectStack = class_1799.field_8037;

    private long inspectStopGameTime = -1L;

    private int inspectBlendTicks = 0;

    private static final int INSPECT_BLEND_TICKS = 8;

    private boolean pendingUseTrigger = false;
    private class_1268 pendingUseHand = class_1268.field_5808;
    private boolean pendingUseInteractsWithBlock = false;

    // Track the hand that currently owns an active `use` animation.
    private class_1268 useAnimationHand = class_1268.field_5808;
    /**
     * An empty string means no use clip is playing. stopUseAction then re-resolves the clip from
     * the held item.
     */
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

    public static PunchyClient getInstance() {
        return INSTANCE;
    }

    /**
     * Order matters: hooks and keys are registered before the tick and render callbacks that use
     * them, and handleResourceReload runs last so the overrides start empty and idle is primed.
     */
    public static void initialize() {
        Punchy.applyCombatToggles(PunchyConfig.load());
        BetterCombatCompat.initialize();
        BetterCombatCompat.applyTrailOverride(Punchy.BETTER_COMPAT_ENABLED);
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
     * Smoothed 0..1 weight that eases a hand toward or away from its lantern grip pose.
     */
    private static final class LanternGripState {
        private static final float SPEED = 8.0F;
        private float blend;

        /**
         * Exponential approach with alpha = clamp(dt * 8, 0, 1). At 60 fps dt is about 0.0167, so
         * alpha is about 0.133 and blend covers 13% of the gap each frame. Any dt of 0.125 s or
         * more snaps straight to the target.
         */
        void tick(boolean active, float dt) {
            float target = active ? 1.0F : 0.0F;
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

    /**
     * Runs once per client tick. The order matters: the attack and use edges are read before
     * pending triggers and transitions are processed, and ensureIdle runs last so it sees every
     * state change made earlier in this tick.
     */
    private void onClientTick(class_310 client) {
        TuningKeybinds.handleClientTick(client);
        AnchorDebugProbe.tick(client);
        BetterCombatCompat.tickTrailSuppression();
        class_746 player = client.field_1724;
        // With no player or world, for example on a menu or after a disconnect, all animation
        // state is torn down so nothing carries into the next world.
        if (player == null || client.field_1687 == null) {
            resetCameraLag();
            resetState(client);
            return;
        }

        // The idle state is primed once per session; resetState clears the flag so the next world
        // primes it again.
        if (!idlePrimedThisSession) {
            primeIdleState(player);
        }
        maintainFlintAndSteelVisibility();

        class_239 crosshair = client.field_1765;
        // Only a non-air block under the crosshair counts as a block target.
        boolean hasBlockTarget = false;
        if (crosshair instanceof class_3965 blockHit
            && crosshair.method_17783() == class_239.class_240.field_1332) {
            class_2680 state = client.field_1687.method_8320(blockHit.method_17777());
            hasBlockTarget = state != null && !state.method_26215();
        }

        boolean attackKeyDown = client.field_1690.field_1886.method_1434();
        boolean attackBlocked = player.method_6039();
        // A new punch starts only on the press edge (the key was not held last tick) or, while the
        // key stays held, when a block is targeted. This lets mining keep retriggering while
        // hitting air or entities needs a fresh click. It is also refused while the player is
        // blocking or while any activation is already running.
        boolean canStartAttack = attackKeyDown && !attackBlocked && activationSource == ActivationSource.NONE && (!wasAttacking || hasBlockTarget);
        // Counts the consecutive ticks the key is held and goes back to 0 on release. After 6
        // ticks (0.3 s at 20 tps) the hold counts as a loop.
        attackHoldTicks = attackKeyDown ? attackHoldTicks + 1 : 0;
        if (!attackKeyDown) {
            attackLoopArmed = false;
        } else if (attackHoldTicks >= 6) {
            attackLoopArmed = true;
        }
        if (canStartAttack) {
            startPunch(client);
        } else if (!attackKeyDown && activationSource == ActivationSource.PUNCH) {
            attackLoopArmed = false;
        }
        wasAttacking = attackKeyDown;

        // Handle Use Animations
        boolean useKeyDown = client.field_1690.field_1904.method_1434();
        if (!useKeyDown) {
            useClickConsumed = false;
        }
        // The value is stored after the use-key check so the next tick can compare against this
        // one.
        wasUsing = useKeyDown;
        if (attackKeyDown) {
            updateMiningTarget(client);
        }
        // A use requested earlier is started here, one tick later, and then cleared so it fires
        // only once.
        if (pendingUseTrigger) {
            startUseAction(client, pendingUseHand, pendingUseInteractsWithBlock);
            pendingUseTrigger = false;
            pendingUseInteractsWithBlock = false;
        }

        // Check if transition has expired
        if (transitionActive) {
            // A transition on the hand that is currently consuming is not stopped on its timer;
            // consumption owns that hand until it ends.
            boolean releasingHand = transitionHand == consumeHand && consuming;
            // transitionStopGameTime is -1 when no deadline is set; the > 0 test keeps that
            // sentinel from ever expiring a transition.
            if (!releasingHand && client.field_1724 != null && client.field_1687 != null && transitionStopGameTime > 0) {
                long now = client.field_1687.method_75260();
                if (now >= transitionStopGameTime) {
                    handleTransitionStopped(transitionHand);
                }
            }
        }
        tickLoops(client);
        handleSelectAnimation(client);
        handleConsume(client);
        handleSpyglassUse(client);
        handleWaterFall(client);
        handleSwimming(client);
        tickSwimStrafeBlend(client.field_1724);
        handleJumpAndLanding(client);
        handleWalk(client);
        handleRangedCharge(client);
        updateRangedReleaseStops(client.field_1724);
        handleShieldUse(client);
        tickInspect(client);
        handleInspect(client);
        ensureIdle(client);
    }

    /**
     * Runs once per rendered frame. The spring updates run before the null checks so they still
     * decay or reset when no player exists.
     */
    private void onRenderFrame(class_310 client) {
        if (client == null) {
            return;
        }

        class_746 player = client.field_1724;
        updateIdleSprings(client);
        updateWalkSprings(client);
        if (player == null || client.field_1687 == null) {
            resetCameraLag();
            resetLanternPhysicsStates();
            resetJumpSpringStates();
            resetIdleSpringStates();
            resetWalkSpringStates();
            return;
        }

        // With jump physics turned off, every frame-driven pose is reset so no stale offset stays
        // visible.
        if (!Punchy.JUMP_PHYSICS_ENABLED) {
            resetCameraLag();
            resetLanternPhysicsStates();
            resetJumpSpringStates();
            resetIdleSpringStates();
            resetWalkSpringStates();
            return;
        }

        // Uses the frame's partial tick. The argument is the negated pause state, so a paused game
        // does not advance interpolation.
        float partial = client.method_61966().method_60637(!client.method_1493());
        updateCameraLag(client, partial);
        updateLanternPhysics(client);
        updateJumpSprings(client);
        HandSwayPhysics.get().tick(client);
    }

    private void ensureHandsRaised(class_746 player) {
        if (offhandHoldActive) {
            stopOffhandHold(player);
        }
    }

    private void startPunch(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            return;
        }
        // The attack hand is resolved both before and after the stop calls below, because those
        // calls can change which hand is eligible. If no hand qualifies, walk and fall animations
        // are stopped so the arms do not stay in a moving pose.
        class_1268 firstAttackHand = findAttackHand(player);
        if (firstAttackHand == null) {
            stopWalk(player);
            stopFallingAnimations(player);
            return;
        }
        HandHelper.getConfiguredHandItem(player, firstAttackHand);
        if (player == null) {
            return;
        }
        cancelSwimming(player);
        stopInspect(player);
        interruptSelectForMouseAction(player, null);
        stopTransition(player);
        stopJump(player);
        stopLanding(player);
        class_1268 activeHand = findAttackHand(player);
        if (activeHand == null) {
            stopWalk(player);
            stopFallingAnimations(player);
            return;
        }
        stopWalkForHands(player, EnumSet.of(activeHand));
        activationHand = activeHand;
        triggerPunchCycle(player, activeHand);
    }

    /**
     * Chooses and starts one punch clip for the hand. Block-only targets get a randomized loop
     * clip, and anything else gets an attack clip. If the result is empty, it is resolved again,
     * with the non-block case forced to the entity variant as a fallback.
     */
    /**
     * A Better Combat swing plays this mod's attack for its hand, and for both hands when it is
     * dual-handed.
     */
    public void onBetterCombatAttack(class_1268 hand, boolean dualHanded) {
        class_746 player = class_310.method_1551().field_1724;
        triggerPunchCycle(player, hand);
        if (dualHanded) {
            triggerPunchCycle(player, hand == class_1268.field_5810 ? class_1268.field_5808 : class_1268.field_5810);
        }
    }

    private void triggerPunchCycle(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        stopFallingAnimation(player, hand);
        AnimatedTool.markNextActionHand(hand);
        AnimatedTool.markNextActionFromUse(false);
        class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
        Punchy.LOGGER.info("[PunchyClient] triggerPunchCycle - Processing hand: {}, held: {}", hand, held.method_7909().toString());
        class_1799 clipStack = stackForAttackResolution(held, hand);
        // Prefer a pending attack target, otherwise look under the crosshair
        AttackTarget target = consumePendingAttackTarget();
        if (target == null) {
            target = detectAttackTarget(player);
        }
        boolean entityTarget = target.entity();
        boolean blockTarget = target.block();
        String previousClip = lastActivationClip.get(hand);
        boolean loopClip = false;
        String clip;
        if (!entityTarget && blockTarget) {
            clip = randomizeLoopClip(resolveBlockLoopClip(clipStack), previousClip);
            loopClip = true;
        } else {
            clip = resolveAttackClip(clipStack, entityTarget, previousClip);
        }
        Punchy.LOGGER.info("[PunchyClient] triggerPunchCycle - Resolved Attack Clip: {}", clip);
        if (clip == null || clip.isEmpty()) {
            if (!entityTarget && blockTarget) {
                clip = randomizeLoopClip(resolveBlockLoopClip(clipStack), previousClip);
                loopClip = true;
            } else {
                clip = resolveAttackClip(clipStack, true, previousClip);
            }
        }
        BoneAnimationController.triggerActivation(player, hand, clip);
        // The sway impulse goes to the opposite hand, so the non-punching arm reacts to the punch.
        HandSwayPhysics.get().trigger(hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
        lastActivationClip.put(hand, clip);
        activationSource = ActivationSource.PUNCH;
        activationTargetIsEntity = entityTarget;
        // Converts the clip length from seconds to 20 tps game ticks, with a minimum of 1. For
        // example, 0.33 s becomes round(6.6) = 7 ticks, and 0.02 s becomes round(0.4) = 0, which
        // is raised to 1.
        int durationTicks = Math.max(1, (int) Math.round(clipDurationSeconds(player, hand, clip) * 20.0));
        punchLoops.put(hand, new PunchLoopState(clip, durationTicks));
    }

    /**
     * Does nothing unless a punch is the current activation. It prefers a queued idle transition,
     * then a release transition for proxied items, and otherwise stops the loop directly at speed
     * 5.0. Cleanup always runs through finalizePunch, even when there is no player.
     */
    private void stopPunch(class_310 client) {
        if (activationSource != ActivationSource.PUNCH) {
            return;
        }
        class_746 player = client.field_1724;
        class_1268 cleanupHand = class_1268.field_5808;
        if (player != null) {
            class_1268 activeHand = findAttackHand(player);
            class_1268 handToUse = activeHand != null ? activeHand : class_1268.field_5808;
            class_1799 held = HandHelper.getConfiguredHandItem(player, handToUse);
            class_1799 clipStack = stackForAttackResolution(held, handToUse);
            boolean shouldTransition = ProxyItemHelper.requiresProxy(held);
            String clip = lastActivationClip.get(handToUse);
            // If no clip was recorded for the hand, the clip is derived again from the current
            // target so the stop logic still has a name to use.
            if (clip == null || clip.isEmpty()) {
                AttackTarget target = detectAttackTarget(player);
                boolean entityTarget = target.entity();
                boolean blockTarget = target.block();
                clip = blockTarget ? randomizeLoopClip(resolveBlockLoopClip(clipStack), null) : resolveAttackClip(clipStack, entityTarget, null);
            }
            boolean playedTransition = false;
            boolean queuedIdleTransition = queueIdleTransitionAfterClip(handToUse, "Activation", clip);
            if (!queuedIdleTransition && shouldTransition) {
                playedTransition = playReleaseTransition(player, handToUse);
            }
            if (!playedTransition) {
                AnimatedTool.markNextActivationSpeed(5.0);
                stopTransition(player);
                stopActivationLoop(player, handToUse, clip, false);
            }
            cleanupHand = handToUse;
            finalizePunch(player, cleanupHand);
            return;
        }
        finalizePunch(null, cleanupHand);
    }

    /**
     * Clears the activation state for one hand. Overrides are cleared and idle is restored only
     * when neither a transition nor an idle transition is still playing, since clearing earlier
     * would cut them off. A null hand is treated as the main hand.
     */
    private void finalizePunch(class_1657 player, class_1268 cleanupHand) {
        activationSource = ActivationSource.NONE;
        activationHand = class_1268.field_5808;
        class_1268 safeHand = cleanupHand == null ? class_1268.field_5808 : cleanupHand;
        // lastActivationClip is kept: the next punch reads it to avoid repeating the clip.
        punchLoops.remove(safeHand);
        activationTargetIsEntity = false;
        AnimatedTool.resetActivationSpeed();
        // Falls back to the global client player when the caller passes null or a non-local
        // player.
        class_746 localPlayer = player instanceof class_746 lp ? lp : class_310.method_1551().field_1724;
        if (!transitionActive && localPlayer != null && !hasIdleTransitionInFlight(safeHand)) {
            ToolAnimationOverrides.clear(safeHand);
            ensureIdleAfterAction(localPlayer, safeHand);
        }
        resumeWalkOnWaterForHands(localPlayer, EnumSet.of(safeHand));
    }

    private void updateMiningTarget(class_310 client) {
        class_239 target = client.field_1765;
        if (target instanceof class_3965 blockHit && target.method_17783() == class_239.class_240.field_1332) {
            lastMiningTargetPos = blockHit.method_17777();
        } else {
            lastMiningTargetPos = null;
        }
    }

    /**
     * Full teardown used when the player or world is missing. Every per-hand map, override and
     * spring is cleared and the session flags are rearmed. stopPunch runs while activationSource
     * is still intact so it can finalize correctly.
     */
    private void resetState(class_310 client) {
        finalizeFlintAndSteelCleanup(true);
        wasAttacking = false;
        stopPunch(client);
        stopJump(client != null ? client.field_1724 : null);
        stopLanding(client != null ? client.field_1724 : null);
        stopWalk(client != null ? client.field_1724 : null);
        stopTransition(client != null ? client.field_1724 : null);
        // Stop use loop and clear state
        stopUseAction(client);
        stopInspect(client != null ? client.field_1724 : null);
        stopConsume(client != null ? client.field_1724 : null);
        punchLoops.clear();
        stopRangedCharge(client != null ? client.field_1724 : null);
        stopSpyglassUse(client != null ? client.field_1724 : null);
        stopShieldUse(client != null ? client.field_1724 : null);
        stopOffhandHold(client != null ? client.field_1724 : null);
        stopIdle(client != null ? client.field_1724 : null);
        needsOffhandLowerBootstrap = true;
        pendingUseTrigger = false;
        pendingUseHand = class_1268.field_5808;
        pendingUseInteractsWithBlock = false;
        useAnimationHand = class_1268.field_5808;
        wasUsing = false;
        attackHoldTicks = 0;
        attackLoopArmed = false;
        useInteractsWithBlock = false;
        ToolAnimationOverrides.clearAll();
        ArmAnimationOverrides.clearAll();
        lanternPhysics.clear();
        lastLanternTickTime = System.nanoTime();
        idlePrimedThisSession = false;
        HandItemOverrides.clearAll();
        mainHandHiddenForSwap = false;
        crossbowHiddenStates.clear();
        releaseBowSpriteSuppression();
        selectSuppressionHands.clear();
        selectHands.clear();
        selectStopDeadlines.clear();
        activeSelectClips.clear();
        resetCameraLag();
        resetLanternPhysicsStates();
        resetJumpSpringStates();
        resetIdleSpringStates();
        resetWalkSpringStates();
        resetIdleTransitionState();
        rangedReleaseStopTimes.clear();
        rangedReleaseCleanup.clear();
        lastActivationClip.clear();
    }

    private void resetLanternPhysicsStates() {
        for (LanternPhysicsState state : lanternPhysics.values()) {
            if (state != null) {
                state.reset();
            }
        }
        for (LanternGripState state : lanternGrips.values()) {
            if (state != null) {
                state.reset();
            }
        }
        lanternTimeRemainder = 0.0F;
    }

    /**
     * Fixed 60 Hz substeps driven by wall time. The accumulator is capped at 0.5 s and the loop
     * runs at most 8 steps per frame (about 133 ms). Any leftover time stays in the remainder, and
     * later frames keep draining it at 8 steps each.
     */
    private void updateWalkSprings(class_310 client) {
        if (client == null) {
            resetWalkSpringStates();
            return;
        }
        long now = System.nanoTime();
        float rawDt = Math.max(0.0F, (now - lastWalkTickTime) / 1_000_000_000.0F);
        lastWalkTickTime = now;
        // When paused, elapsed time is discarded so the springs freeze instead of catching up
        // after unpause.
        if (client.method_1493()) {
            rawDt = 0.0F;
        }
        walkTimeRemainder = class_3532.method_15363(walkTimeRemainder + rawDt, 0.0F, 0.5F);
        float targetStep = 1.0F / 60.0F;
        class_1268[] hands = class_1268.values();
        int guard = 0;
        while (walkTimeRemainder >= targetStep && guard < 8) {
            walkTimeRemainder -= targetStep;
            guard++;
            for (class_1268 hand : hands) {
                WalkSpringState state = walkSpringState(hand);
                if (state == null) {
                    continue;
                }
                boolean active = walkActive && walkingHands.contains(hand);
                // A walking hand uses its own speed if one is set, otherwise the shared
                // multiplier; idle hands always use the shared one.
                double speed = active
                    ? walkSpeedByHand.getOrDefault(hand, walkSpeedMultiplier)
                    : walkSpeedMultiplier;
                state.tick(active, speed, targetStep);
            }
        }
    }

    private void resetJumpSpringStates() {
        for (JumpSpringState state : jumpSprings.values()) {
            if (state != null) {
                state.reset();
            }
        }
        for (SneakSpringState state : sneakSprings.values()) {
            if (state != null) {
                state.reset();
            }
        }
        springTimeRemainder = 0.0F;
        lastLoggedJumpSpringPoses.clear();
        lastJumpSpringLogTick = Long.MIN_VALUE;
    }

    private void resetIdleSpringStates() {
        for (IdleSpringState state : idleSprings.values()) {
            if (state != null) {
                state.reset();
            }
        }
        idleTimeRemainder = 0.0F;
    }

    private void resetWalkSpringStates() {
        for (WalkSpringState state : walkSprings.values()) {
            if (state != null) {
                state.reset();
            }
        }
        walkTimeRemainder = 0.0F;
    }

    /**
     * Maps a logical hand to the side it appears on screen: unchanged for one main-arm setting,
     * swapped otherwise.
     */
    private class_1268 resolveVisualHand(class_746 player, class_1268 hand) {
        if (player.method_6068() == class_1306.field_6183) {
            return hand;
        }
        return hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
    }

    /**
     * Returns null when no use hand is locked. Without a player, the logical hand is returned
     * unmapped.
     */
    private class_1268 visualLockedUseHand(class_746 player) {
        if (lockedUseHand == null) {
            return null;
        }
        if (player == null) {
            return lockedUseHand;
        }
        return resolveVisualHand(player, lockedUseHand);
    }

    /**
     * Starts a right-click animation on the visual hand. It returns early without touching state
     * when there is no player or hand, when a locked use hand differs, when the item needs no
     * proxy, or when the item is a shield, trident, bow, crossbow or spear, since those are
     * animated elsewhere.
     */
    private void startUseAction(class_310 client, class_1268 hand, boolean interactsWithBlockHint) {
        class_746 player = client.field_1724;
        if (player == null) return;

        cancelSwimming(player);

        stopInspect(player);

        // A null hand means the caller did not know the hand, so the hand holding a proxy item is
        // used instead.
        class_1268 rawHand = hand == null ? findProxyHand(player) : hand;
        if (rawHand == null) return;

        class_1268 targetHand = resolveVisualHand(player, rawHand);
        class_1268 lockedVisualHand = visualLockedUseHand(player);

        // This runs before the lock check, so selection is interrupted even when the click is then
        // ignored because another hand holds the use lock.
        interruptSelectForMouseAction(player, targetHand);

        if (lockedVisualHand != null && targetHand != lockedVisualHand) {
            return;
        }

        class_1799 stack = HandHelper.getConfiguredHandItem(player, targetHand);
        if (!ProxyItemHelper.requiresProxy(stack)) return;
        if (isShield(stack)) return;
        if (stack.method_7909() instanceof class_1835) return;

        if (stack.method_7909() instanceof class_1753 || stack.method_7909() instanceof class_1764
                || stack.method_31573(class_3489.field_63257)) return;

        boolean hasEntityTarget = client.field_1692 != null;
        boolean entityTarget = hasEntityTarget || client.field_1765 instanceof class_3966;

        boolean blockTarget = client.field_1765 instanceof class_3965 blockHit
                && blockHit.method_17783() == class_239.class_240.field_1332
                && client.field_1687 != null
                && !client.field_1687.method_8320(blockHit.method_17777()).method_26215();

        // The caller's hint wins. Otherwise only a solid, non-air block under the crosshair
        // counts, and only when no entity is targeted.
        boolean interactingWithBlock = interactsWithBlockHint || (!entityTarget && blockTarget);

        // Consumables play their clip only when used on a block. Eating or drinking is left
        // untouched.
        if (isConsumable(stack) && !interactingWithBlock) {
            return;
        }

        // An empty main hand clicking an entity plays the block-interaction (insert) variant.
        boolean specialEntityInsert = entityTarget && targetHand == class_1268.field_5808 && isEmptyHand(stack);
        if (specialEntityInsert) {
            interactingWithBlock = true;
        }

        // An empty main hand clicking air does nothing, so the click is marked consumed.
        // handleUseCycleComplete then skips its own stop.
        boolean airClickEmptyMain = targetHand == class_1268.field_5808 && isEmptyHand(stack)
                && (client.field_1765 == null || client.field_1765.method_17783() == class_239.class_240.field_1333);

        if (airClickEmptyMain && !specialEntityInsert) {
            useClickConsumed = true;
            return;
        }

        // Throwables always use their air clip, even when they are aimed at a block.
        if (interactingWithBlock && isThrowableItem(stack)) {
            interactingWithBlock = false;
        }

        // A running insert clip on the same hand is torn down first so the new click restarts it
        // cleanly. Both branches store the same interaction flag.
        if (activationSource == ActivationSource.USE && useAnimationHand == targetHand && "insert".equals(useAnimationClip)) {
            stopActivationLoop(player, targetHand, "insert", false);
            ToolAnimationOverrides.clear(targetHand);
            activationSource = ActivationSource.NONE;
            useAnimationTicks = 0;
            useAnimationClip = "";
            useInteractsWithBlock = interactingWithBlock;
        } else {
            useInteractsWithBlock = interactingWithBlock;
        }
        useTargetWasEntity = specialEntityInsert;

        stopWalkForHands(player, EnumSet.of(targetHand));
        // These one-shot markers must be set before triggerUseClip, because the activation trigger
        // reads them.
        AnimatedTool.markNextActionHand(targetHand);
        AnimatedTool.markNextActionFromUse(true);
        triggerUseClip(player, targetHand, stack, interactingWithBlock);
        stopIdleForHand(player, targetHand);
    }

    private void triggerUseClip(class_746 player, class_1268 hand, class_1799 sourceStack, boolean interactingWithBlock) {
        if (player == null || hand == null) return;

        class_1268 lockedVisualHand = visualLockedUseHand(player);
        if (lockedVisualHand != null && hand != lockedVisualHand) {
            return;
        }

        // The clip is resolved from the stack that is actually rendered for the hand, which can
        // differ from the source stack.
        class_1799 clipStack = stackForClipResolution(sourceStack, hand);

        if (isThrowableItem(clipStack)) {
            interactingWithBlock = false;
        }

        // If randomization returns nothing, the base clip is used as it is.
        String clip = randomizeLoopClip(resolveRightClickClip(clipStack, interactingWithBlock));
        if (clip == null || clip.isEmpty()) {
            clip = resolveRightClickClip(clipStack, interactingWithBlock);
        }
        if (isBucketClip(clip)) {
            suppressNextSelect(hand);
        }
        BoneAnimationController.triggerActivation(player, hand, clip);
        // The opposite hand gets a sway impulse as a reaction to the active hand.
        HandSwayPhysics.get().trigger(hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
        maybeTriggerFlintAndSteelDualAnimation(player, hand, clip);
        activationSource = ActivationSource.USE;
        // These fields are set after the trigger. tickLoops counts useAnimationTicks down to 0 and
        // then completes the cycle.
        useAnimationTicks = resolveUseAnimationTicks(player, hand, clip);
        useAnimationHand = hand;
        useAnimationClip = clip;
        usebrushHolding = "usebrush".equals(clip);
    }

    /**
     * Flint and steel animates both hands. The other hand shows a proxy flint-and-steel stack and
     * plays the same clip.
     */
    private void maybeTriggerFlintAndSteelDualAnimation(class_746 player, class_1268 hand, String clip) {
        if (player == null || hand == null) {
            return;
        }
        if (!"flint_and_steel".equals(clip)) {
            return;
        }

        ensureHandsRaised(player);

        class_1268 other = hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
        // The proxy is set up only once per dual session, so the saved override is not overwritten
        // with the proxy itself.
        if (!flintAndSteelDualActive || flintAndSteelProxyHand != other) {
            beginFlintAndSteelProxy(other);
        }
        AnimatedTool.markNextActionHand(other);
        AnimatedTool.markNextActionFromUse(true);
        stopIdleForHand(player, other);
        BoneAnimationController.triggerActivation(player, other, "flint_and_steel");
    }

    private void beginFlintAndSteelProxy(class_1268 other) {
        if (other == null) {
            return;
        }
        flintAndSteelProxyHand = other;
        class_1799 previous = com.valtevel.punchy.client.render.HandItemOverrides.getOverride(other);
        // The previous override is copied, and null becomes the empty stack, so
        // finalizeFlintAndSteelCleanup can restore it exactly.
        flintAndSteelSavedOverride = previous == null ? class_1799.field_8037 : previous.method_7972();
        flintAndSteelSavedHidden = com.valtevel.punchy.client.render.HandItemOverrides.isHidden(other);
        com.valtevel.punchy.client.render.HandItemOverrides.setHidden(other, false);
        com.valtevel.punchy.client.render.HandItemOverrides.setOverride(other, FLINT_AND_STEEL_PROXY_STACK);
        flintAndSteelDualActive = true;
        flintAndSteelCleanupPending = false;
        ArmAnimationOverrides.setForceRender(other, true);
    }

    private void maintainFlintAndSteelVisibility() {
        if (!flintAndSteelDualActive || flintAndSteelProxyHand == null) {
            return;
        }
        ArmAnimationOverrides.setForceRender(flintAndSteelProxyHand, true);
    }

    /**
     * First stage of cleanup: this stops the proxy hand's animation once. The overrides stay in
     * place until finalizeFlintAndSteelCleanup restores them.
     */
    private void requestFlintAndSteelCleanup(class_1657 player) {
        if (!flintAndSteelDualActive || flintAndSteelProxyHand == null) {
            return;
        }
        if (flintAndSteelCleanupPending) {
            return;
        }
        class_1268 other = flintAndSteelProxyHand;
        if (player != null) {
            stopActivationLoop(player, other, "flint_and_steel", false);
            ToolAnimationOverrides.clear(other);
        }
        flintAndSteelCleanupPending = true;
    }

    /**
     * Restores the proxy hand's saved override and hidden flag and resets all dual state. With
     * force set, it runs even when no cleanup was requested. When no dual session exists, it only
     * clears the pending flag.
     */
    private void finalizeFlintAndSteelCleanup(boolean force) {
        if (!flintAndSteelDualActive || flintAndSteelProxyHand == null) {
            flintAndSteelCleanupPending = false;
            return;
        }
        if (!force && !flintAndSteelCleanupPending) {
            return;
        }
        class_1268 other = flintAndSteelProxyHand;
        com.valtevel.punchy.client.render.HandItemOverrides.setOverride(other, flintAndSteelSavedOverride);
        com.valtevel.punchy.client.render.HandItemOverrides.setHidden(other, flintAndSteelSavedHidden);
        ArmAnimationOverrides.clear(other);
        flintAndSteelDualActive = false;
        flintAndSteelProxyHand = null;
        flintAndSteelSavedOverride = class_1799.field_8037;
        flintAndSteelSavedHidden = false;
        flintAndSteelCleanupPending = false;
    }

    /**
     * Ends the USE activation. The insert clip is left to finish on its own, while other clips are
     * stopped at double speed. All use state and the use lock are then reset.
     */
    private void stopUseAction(class_310 client) {
        if (activationSource != ActivationSource.USE) return;

        class_746 player = client.field_1724;
        if (player != null) {
            class_1799 held = HandHelper.getConfiguredHandItem(player, useAnimationHand);
            String clip = useAnimationClip != null && !useAnimationClip.isEmpty()
                    ? useAnimationClip
                    : resolveRightClickClip(held, useInteractsWithBlock);

            boolean playedTransition = false;
            boolean queuedIdleTransition = !"insert".equals(clip)
                    && queueIdleTransitionAfterClip(useAnimationHand, "Activation", clip);
            if (!playedTransition) {
                AnimatedTool.markNextActivationSpeed(2.0);
                if (!"insert".equals(clip)) {
                    stopActivationLoop(player, useAnimationHand, clip, false);
                }
            }
        }

        ToolAnimationOverrides.clear(useAnimationHand);
        // request must come before the forced finalize, so the proxy hand's loop is stopped before
        // its overrides are restored.
        requestFlintAndSteelCleanup(player);
        finalizeFlintAndSteelCleanup(true);
        lockedUseHand = null;
        lockedUseStack = class_1799.field_8037;
        activationSource = ActivationSource.NONE;
        useAnimationHand = class_1268.field_5808;
        useAnimationClip = "";
        useInteractsWithBlock = false;
        usebrushHolding = false;
        useTargetWasEntity = false;
        AnimatedTool.resetActivationSpeed();
    }

    /**
     * Called when the use clip's tick budget runs out. A held brush or an already consumed click
     * keeps the animation alive and only refreshes the interaction flag. The first completion
     * marks the click consumed and stops the action.
     */
    private void handleUseCycleComplete(class_310 client) {
        if (activationSource != ActivationSource.USE) return;

        class_746 player = client == null ? null : client.field_1724;
        if (player == null) {
            stopUseAction(client);
            return;
        }

        boolean hasEntityTarget = client.field_1692 != null;
        boolean entityTarget = hasEntityTarget || client.field_1765 instanceof class_3966;

        boolean blockTarget = client.field_1765 instanceof class_3965 blockHit
                && blockHit.method_17783() == class_239.class_240.field_1332
                && client.field_1687 != null
                && !client.field_1687.method_8320(blockHit.method_17777()).method_26215();

        boolean interactingWithBlock = (!entityTarget && blockTarget) || useInteractsWithBlock;

        if (usebrushHolding && client.field_1690.field_1904.method_1434()) {
            useInteractsWithBlock = interactingWithBlock;
            return;
        }

        if (useClickConsumed) {
            useInteractsWithBlock = interactingWithBlock;
            return;
        }

        useClickConsumed = true;
        useInteractsWithBlock = interactingWithBlock;

        if (useTargetWasEntity) {
            useTargetWasEntity = false;
            stopUseAction(client);
            return;
        }

        stopUseAction(client);
    }

    /**
     * Punch loops are ticked every call. The use countdown only runs while the source is USE. With
     * no player, or with the counter already at 0, completion fires straight away.
     */
    private void tickLoops(class_310 client) {
        tickPunchLoops(client);

        if (activationSource == ActivationSource.USE) {
            class_746 player = client.field_1724;
            if (player != null && useAnimationTicks > 0) {
                useAnimationTicks--;
                if (useAnimationTicks <= 0) {
                    handleUseCycleComplete(client);
                }
            } else if (useAnimationTicks <= 0) {
                handleUseCycleComplete(client);
            }
        }
    }

    /**
     * Keeps a mining animation looping while attack is held on a solid block with a proxy item and
     * a mining clip. Otherwise it drops the loop and stops the clip with finalization.
     */
    private void tickPunchLoops(class_310 client) {
        if (activationSource != ActivationSource.PUNCH) {
            punchLoops.clear();
            return;
        }

        class_1268 hand = activationHand == null ? class_1268.field_5808 : activationHand;
        PunchLoopState state = punchLoops.get(hand);
        if (state == null) return;

        class_746 player = client == null ? null : client.field_1724;
        boolean stillHolding = client != null && client.field_1690.field_1886.method_1434();

        String clip = lastActivationClip.get(hand);

        boolean hasBlockTarget = false;
        if (client != null) {
            class_239 target = client.field_1765;
            if (target instanceof class_3965 blockHit && target.method_17783() == class_239.class_240.field_1332 && client.field_1687 != null) {
                hasBlockTarget = !client.field_1687.method_8320(blockHit.method_17777()).method_26215();
            }
        }

        boolean canLoop = stillHolding
                && !state.stopRequested()
                && attackLoopArmed
                && player != null
                && ProxyItemHelper.requiresProxy(HandHelper.getConfiguredHandItem(player, hand))
                && hasBlockTarget
                && isMiningLoopClip(clip);

        if (state.tick(canLoop)) {
            if (state.justLooped()) {
                HandSwayPhysics.get().trigger(hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
                String nextClip = AnimationRandomizer.nextMiningClip(HandHelper.getConfiguredHandItem(player, hand), state.clip);
                state.clip = nextClip;
                BoneAnimationController.triggerActivation(player, hand, nextClip);
                lastActivationClip.put(hand, nextClip);

                // Seconds are converted to ticks at 20 per second with a minimum of 1. For
                // example, a 0.33 s clip gives round(6.6) = 7 ticks.
                int newDuration = Math.max(1, (int) Math.round(clipDurationSeconds(player, hand, nextClip) * 20.0));
                state.updateDuration(newDuration);
            }
        } else {
            punchLoops.remove(hand);
            if (player != null) {
                if (clip == null || clip.isEmpty()) {
                    clip = "attack";
                }
                AnimatedTool.markNextActivationSpeed(2.0);
                stopActivationLoop(player, hand, clip, true);
            } else {
                // With no player the animation cannot be stopped, so only the punch bookkeeping is
                // finalized.
                finalizePunch(null, hand);
            }
        }
    }

    /**
     * A null hand means the main hand. The state is removed before the stop is requested, so the
     * loop is never ticked again.
     */
    private void cancelPunchLoopForHand(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        PunchLoopState state = punchLoops.remove(resolved);
        if (state != null) {
            state.requestStop(0);
        }
    }

    private void stopLoopedAnimation(class_1657 player, String controller, String clip, class_1268 hand) {
        requestStopForClip(player, hand, controller, clip);
        // Punch loops run on the Activation controller; a stop on another controller leaves them alone.
        if ("Activation".equals(controller)) {
            cancelPunchLoopForHand(hand);
        }
    }
    /**
     * Finalization applies only while a punch is the active source, so use clips never finalize a
     * punch.
     */
    private void stopActivationLoop(class_1657 player, class_1268 hand, String clip, boolean finalize) {
        stopLoopedAnimation(player, "Activation", clip, hand);
        if (finalize && activationSource == ActivationSource.PUNCH) {
            finalizePunch(player, hand);
        }
    }

    /**
     * Only these clips may repeat while mining. Any key starting with "walk_" or "mine" also
     * qualifies, and a null or empty key never does.
     */
    private static boolean isMiningLoopClip(String clip) {
        String normalized = normalizeClipKey(clip);
        if (normalized == null || normalized.isEmpty()) {
            return false;
        }
        switch (normalized) {
            case "sway_forward":
            case "sway_forward_2":
            case "sway_forward_3":
            case "sway_sideways":
            case "sway_sideways_2":
            case "sway_sideways_3":
            case "sway_digging":
            case "punch":
            case "mining":
                return true;
            default:
                return normalized.startsWith("walk_") || normalized.startsWith("mine");
        }
    }

    private void resetFallCharge(class_1657 player) {
        if (player != null) {
            stopFallingAnimation(player, class_1268.field_5808);
            stopFallingAnimation(player, class_1268.field_5810);
        }
        fallChargeActive = false;
        fallChargeStartY = Double.NaN;
        fallChargeTracking = false;
    }

    /**
     * Keeps the bow, crossbow or spear charge animation in step with vanilla item use. Holding use
     * on a spear counts as charging even without vanilla use. Any mismatch stops the charge.
     */
    private void handleRangedCharge(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopRangedCharge(null);
            return;
        }

        boolean vanillaUsing = player.method_6115();
        boolean isSpearInHand = HandHelper.getConfiguredHandItem(player, player.method_6058())
                .method_31573(class_3489.field_63257);
        boolean holdActiveForSpear = client.field_1690.field_1904.method_1434() && isSpearInHand;
        boolean holdSuppressed = UseAnimationSuppressor.isSuppressed() && rangedChargeActive;

        if (!vanillaUsing && !holdActiveForSpear && !holdSuppressed) {
            stopRangedCharge(player);
            return;
        }

        if (holdSuppressed) {
            // While suppressed, the vanilla use counter is clamped so the charge cannot progress
            // underneath the held animation.
            clampBowUseTicks(player);
        }

        class_1799 useStack = player.method_6030();
        
        // With the use key held on a spear but no stack in use, take the spear from one of the hands.
        if (useStack.method_7960() && holdActiveForSpear) {
            if (HandHelper.getConfiguredHandItem(player, class_1268.field_5808).method_31573(class_3489.field_63257)) {
                useStack = HandHelper.getConfiguredHandItem(player, class_1268.field_5808);
            } else if (HandHelper.getConfiguredHandItem(player, class_1268.field_5810).method_31573(class_3489.field_63257)) {
                useStack = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
            }
        }

        RangedChargeKind kind = RangedChargeKind.fromStack(useStack);
        if (kind == null) {
            stopRangedCharge(player);
            return;
        }

        // A null visual hand falls back to the current charge hand. A hand whose configured stack
        // is the same instance as the one in use overrides both, with the off hand checked first.
        class_1268 usedHand = resolveVisualHand(player, player.method_6058());
        if (usedHand == null && rangedChargeActive) {
            usedHand = rangedChargeWeaponHand;
        }
        // Prefer the visual hand whose configured item is the stack in use
        if (useStack == HandHelper.getConfiguredHandItem(player, class_1268.field_5810)) {
            usedHand = resolveVisualHand(player, class_1268.field_5810);
        } else if (useStack == HandHelper.getConfiguredHandItem(player, class_1268.field_5808)) {
            usedHand = resolveVisualHand(player, class_1268.field_5808);
        }

        if (usedHand == null || !ProxyItemHelper.requiresProxy(HandHelper.getConfiguredHandItem(player, usedHand))) {
            stopRangedCharge(player);
            return;
        }

        class_1268 arrowHand = null;
        if (kind.usesArrowHand()) {
            // The arrow hand is always the hand opposite the weapon.
            arrowHand = usedHand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
        }

        // The charge restarts only when the kind or either hand changes, so the animation is not
        // retriggered every tick.
        if (!rangedChargeActive || rangedChargeWeaponHand != usedHand || rangedChargeArrowHand != arrowHand || rangedChargeKind != kind) {
            startRangedCharge(player, kind, usedHand, arrowHand);
        }
    }

    private void startRangedCharge(class_746 player, RangedChargeKind kind, class_1268 weaponHand, class_1268 arrowHand) {
        ensureHandsRaised(player);
        // Any previous charge is stopped first. The fields below are assigned only after the new
        // clips are triggered.
        stopRangedCharge(player);
        EnumSet<class_1268> walkHandsToStop = EnumSet.noneOf(class_1268.class);
        walkHandsToStop.add(weaponHand);
        if (arrowHand != null) {
            walkHandsToStop.add(arrowHand);
        }
        stopWalkForHands(player, walkHandsToStop);

        if (kind.suppressSprite()) {
            suppressBowSprite(weaponHand, true);
        }
        rangedReleaseStopTimes.remove(weaponHand);
        Punchy.LOGGER.info("[PunchyClient] startRangedCharge - Triggering {} animation for weaponHand={} with clip={}", kind, weaponHand, kind.weaponClip());
        AnimatedTool.markNextActionHand(weaponHand);
        BoneAnimationController.trigger(player, weaponHand, kind.controller(), kind.weaponClip());

        if (kind.usesArrowHand() && arrowHand != null && !kind.arrowClip().isEmpty()) {
            AnimatedTool.markNextActionHand(arrowHand);
            rangedReleaseStopTimes.remove(arrowHand);
            BoneAnimationController.trigger(player, arrowHand, kind.controller(), kind.arrowClip());
            ArmAnimationOverrides.setForceRender(arrowHand, true);
        } else {
            // Without an arrow clip no arrow hand is recorded, so later comparisons in
            // handleRangedCharge expect null.
            arrowHand = null;
        }

        rangedChargeActive = true;
        rangedChargeKind = kind;
        rangedChargeWeaponHand = weaponHand;
        rangedChargeArrowHand = arrowHand;

        stopIdleForHand(player, weaponHand);
        if (arrowHand != null) {
            stopIdleForHand(player, arrowHand);
        }
    }

    /**
     * Ends an active ranged charge; a no-op when none is active. With a null player no clips are
     * played or stopped, but overrides and state are still reset.
     */
    private void stopRangedCharge(class_1657 player) {
        if (!rangedChargeActive) {
            return;
        }

        if (player != null) {
            if (!rangedChargeKind.releaseClip().isEmpty()) {
                playRangedReleaseClip(player, rangedChargeWeaponHand, rangedChargeKind);
                if (rangedChargeKind.usesArrowHand() && rangedChargeArrowHand != null) {
                    playRangedReleaseClip(player, rangedChargeArrowHand, rangedChargeKind);
                }
                queueRangedReleaseCleanup(rangedChargeWeaponHand, rangedChargeArrowHand, rangedChargeKind);
            } else {
                queueIdleTransitionAfterClip(rangedChargeWeaponHand, rangedChargeKind.controller(),
                        rangedChargeKind.weaponClip());
                BoneAnimationController.stop(player, rangedChargeWeaponHand, rangedChargeKind.controller(),
                        rangedChargeKind.weaponClip());
                if (rangedChargeKind == RangedChargeKind.BOW || rangedChargeKind == RangedChargeKind.CROSSBOW) {
                    BoneAnimationController.stop(player, rangedChargeWeaponHand, rangedChargeKind.controller(),
                            rangedChargeKind.weaponClip());
                }
                finalizeRangedReleaseCleanup(player, rangedChargeWeaponHand, rangedChargeArrowHand,
                        rangedChargeKind.suppressSprite());
                if (player instanceof class_746 local) {
                    ensureIdleAfterAction(local, rangedChargeWeaponHand);
                }
            }

            // The arrow-hand clip is stopped whether or not a release clip exists; only the idle
            // fallback is limited to the no-release-clip path, since with a release clip the
            // queued release cleanup handles idle.
            if (rangedChargeKind.usesArrowHand() && rangedChargeArrowHand != null
                    && !rangedChargeKind.arrowClip().isEmpty()) {
                queueIdleTransitionAfterClip(rangedChargeArrowHand, rangedChargeKind.controller(),
                        rangedChargeKind.arrowClip());
                BoneAnimationController.stop(player, rangedChargeArrowHand, rangedChargeKind.controller(),
                        rangedChargeKind.arrowClip());
                if (rangedChargeKind.releaseClip().isEmpty() && player instanceof class_746 local) {
                    ensureIdleAfterAction(local, rangedChargeArrowHand);
                }
            }
        }

        // Without a release clip the overrides are cleared right away instead of after the release.
        if (rangedChargeKind.releaseClip().isEmpty()) {
            ArmAnimationOverrides.clear(rangedChargeWeaponHand);
            if (rangedChargeArrowHand != null) {
                ArmAnimationOverrides.clear(rangedChargeArrowHand);
                HandItemOverrides.clear(rangedChargeArrowHand);
                HandItemOverrides.setHidden(rangedChargeArrowHand, false);
            }
            ToolAnimationOverrides.clear(rangedChargeWeaponHand);
            if (rangedChargeArrowHand != null) {
                ToolAnimationOverrides.clear(rangedChargeArrowHand);
            }
            if (rangedChargeKind.suppressSprite()) {
                releaseBowSpriteSuppression();
            }
        }

        // Runs on every stop regardless of kind, then the fields return to their defaults (main
        // hand, no arrow hand, BOW) so the next charge starts from a known state.
        restoreAllCrossbowVisibility();
        rangedChargeActive = false;
        rangedChargeWeaponHand = class_1268.field_5808;
        rangedChargeArrowHand = null;
        rangedChargeKind = RangedChargeKind.BOW;
    }

    /**
     * Plays the release clip on one hand and schedules its stop after the clip's own length; does
     * nothing if any argument is null or the kind has no release clip.
     */
    private void playRangedReleaseClip(class_1657 player, class_1268 hand, RangedChargeKind kind) {
        if (player == null || hand == null || kind == null || kind.releaseClip().isEmpty()) {
            return;
        }

        // The hand mark is set before the trigger so the controller applies the clip to this hand.
        AnimatedTool.markNextActionHand(hand);
        BoneAnimationController.trigger(player, hand, kind.controller(), kind.releaseClip());
        double seconds = clipDurationSeconds(player, hand, kind.releaseClip());
        scheduleRangedReleaseStop(player, hand, seconds);
    }

    private void handleSpyglassUse(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopSpyglassUse(null);
            return;
        }
        if (!player.method_6115()) {
            stopSpyglassUse(player);
            return;
        }

        class_1799 useStack = player.method_6030();
        if (useStack == null || !(useStack.method_7909() instanceof class_5538)) {
            stopSpyglassUse(player);
            return;
        }

        // If no visual hand resolves, or the resolved hand no longer holds a proxied item, an
        // already running spyglass keeps its old hand instead of stopping mid-use; only a fresh
        // use is refused.
        class_1268 usedHand = resolveVisualHand(player, player.method_6058());
        if (usedHand == null) {
            if (!spyglassActive) {
                stopSpyglassUse(player);
                return;
            }
            usedHand = spyglassHand;
        }
        if (!ProxyItemHelper.requiresProxy(HandHelper.getConfiguredHandItem(player, usedHand))) {
            if (!spyglassActive) {
                stopSpyglassUse(player);
                return;
            }
            usedHand = spyglassHand;
        }

        // Restarts only when idle or when the hand changed, so a steady use does not retrigger the
        // clip every tick.
        if (!spyglassActive || spyglassHand != usedHand) {
            startSpyglassUse(player, usedHand);
        }
    }

    /**
     * Stops any previous spyglass first so its idle_stop transition is queued before the new clip
     * starts; zoom is disallowed again until later enabled.
     */
    private void startSpyglassUse(class_746 player, class_1268 hand) {
        ensureHandsRaised(player);
        stopSpyglassUse(player);

        AnimatedTool.markNextActionHand(hand);
        BoneAnimationController.trigger(player, hand, "Spyglass", "usespyglass");
        spyglassActive = true;
        spyglassHand = hand;
        spyglassZoomAllowed = false;
        stopIdleForHand(player, hand);
    }

    /**
     * State is cleared before playing idle_stop so a re-entrant call sees the spyglass as
     * inactive.
     */
    private void stopSpyglassUse(class_1657 player) {
        if (!spyglassActive) {
            return;
        }

        class_1268 hand = spyglassHand;
        spyglassActive = false;
        spyglassZoomAllowed = false;
        spyglassHand = class_1268.field_5808;

        if (player != null) {
            AnimatedTool.markNextActionHand(hand);
            BoneAnimationController.trigger(player, hand, "Spyglass", "idle_stop");
            stopTransition(player);
            // Replaces any pending transition; its cleanup stops the idle_stop clip once the game
            // time reaches the stop tick.
            transitionActive = true;
            transitionHand = hand;
            transitionCleanup = () -> BoneAnimationController.stop(player, hand, "Spyglass", "idle_stop");

            if (player.method_73183() != null) {
                // Clip length in seconds is turned into ticks at 20 per second, with at least 1
                // tick; for example a 0.4 s clip gives 8 ticks. A missing world leaves the stop
                // time at -1.
                long durationTicks = Math.max(1L,
                        Math.round(clipDurationSeconds(player, hand, "idle_stop") * 20.0D));
                transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
            } else {
                transitionStopGameTime = -1L;
            }

            BoneAnimationController.stop(player, hand, "Spyglass", "usespyglass");
        }

        releaseBowSpriteSuppression();
    }

    private void handleWaterFall(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopWaterFall(null);
            return;
        }

        // An active fall ends on landing on a solid block, entering water, or when vertical speed
        // rises above -0.05 (nearly stopped or moving up).
        if (fallToWaterActive
                && (isSupportedBySolid(player) || player.method_5799() || player.method_18798().field_1351 > -0.05)) {
            stopWaterFall(player);
            return;
        }
        if (fallToWaterActive) {
            return;
        }
        if (isSupportedBySolid(player) || player.method_5799()) {
            return;
        }

        // Only start once falling fast enough and far enough above water.
        if (player.method_18798().field_1351 > -0.3499999940395355) {
            return;
        }
        class_3965 impact = clipWaterBelow(player, 64.0);
        if (impact == null) {
            return;
        }
        double drop = player.method_23318() - impact.method_17784().field_1351;
        if (drop < 7.0) {
            return;
        }

        class_1268 hand = findAttackHand(player);
        if (hand == null) {
            hand = class_1268.field_5808;
        }
        startWaterFall(player, hand);
    }

    /**
     * Both hands always play the fall clips, whatever hand is preferred; the preferred hand is not
     * used here.
     */
    private void startWaterFall(class_746 player, class_1268 preferredHand) {
        stopWaterFall(player);
        ensureHandsRaised(player);
        fallToWaterHands.clear();

        for (class_1268 hand : class_1268.values()) {
            AnimatedTool.markNextActionHand(hand);
            BoneAnimationController.trigger(player, hand, "FallingWater", "falling_in_water");
            BoneAnimationController.trigger(player, hand, "FallingWaterLoop", "falling_in_water_loop");
            ArmAnimationOverrides.setForceRender(hand, true);
            fallToWaterHands.add(hand);
        }

        fallToWaterActive = true;
    }

    private void stopWaterFall(class_1657 player) {
        if (!fallToWaterActive) {
            return;
        }

        if (player != null) {
            // The hand set is copied because it is cleared below while the cleanup lambda still
            // needs it.
            EnumSet<class_1268> cleanupHands = EnumSet.copyOf(fallToWaterHands);
            for (class_1268 hand : cleanupHands) {
                BoneAnimationController.stop(player, hand, "FallingWaterLoop", "falling_in_water_loop");
                AnimatedTool.markNextActionHand(hand);
                BoneAnimationController.trigger(player, hand, "FallingWater", "idle_stop");
                BoneAnimationController.stop(player, hand, "FallingWater", "falling_in_water");
            }

            stopTransition(player);
            transitionActive = true;
            // The transition uses the main hand only for timing; the cleanup walks every hand that
            // was falling.
            transitionHand = class_1268.field_5808;
            transitionCleanup = () -> {
                for (class_1268 cleanupHand : cleanupHands) {
                    BoneAnimationController.stop(player, cleanupHand, "FallingWater", "idle_stop");
                    ArmAnimationOverrides.clear(cleanupHand);
                }
            };

            if (player.method_73183() != null) {
                long durationTicks = Math.max(1L,
                        Math.round(clipDurationSeconds(player, class_1268.field_5808, "idle_stop") * 20.0D));
                transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
            } else {
                transitionStopGameTime = -1L;
            }
        }

        fallToWaterHands.clear();
        fallToWaterActive = false;
    }

    private void handleSwimming(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopSwimming(null);
            updateSwimStrafeState(false, false, null, client);
            return;
        }

        boolean forwardKey = client.field_1690.field_1894.method_1434();
        boolean backwardKey = client.field_1690.field_1881.method_1434();
        // Submerged means the eyes are in water; a player touching water but not submerged is
        // treated as walking on water rather than swimming.
        boolean submerged = player.method_5869() || player.method_5777(class_3486.field_15517);
        boolean inFluid = player.method_5799() || submerged;
        // A blocked swim action cancels swimming, strafing and water walking, but strafe key state
        // is still tracked.
        if (isSwimmingActionBlocked()) {
            cancelSwimming(player);
            updateSwimStrafeState(inFluid, forwardKey, player, client);
            return;
        }
        updateSwimStrafeState(inFluid, forwardKey, player, client);
        if (!inFluid) {
            stopSwimming(player);
            stopWalkOnWater(player);
            return;
        }
        if (!submerged) {
            stopSwimming(player);
            startWalkOnWater(player);
            return;
        }

        double impulse = player.field_6250;
        double epsilon = 0.001D;
        boolean forwardInput = impulse > epsilon || forwardKey;
        boolean backwardInput = impulse < -epsilon || backwardKey;

        // Forward and backward together fall back to the movement impulse sign, then to the
        // forward key; 0 means no intended motion.
        double desiredDirection = 0.0D;
        if (forwardInput && !backwardInput) {
            desiredDirection = 1.0D;
        } else if (backwardInput && !forwardInput) {
            desiredDirection = -1.0D;
        } else if (forwardInput && backwardInput) {
            desiredDirection = Math.signum(impulse);
            if (desiredDirection == 0.0D) {
                desiredDirection = forwardKey ? 1.0D : (backwardKey ? -1.0D : 0.0D);
            }
        }

        // With no direction, strafing is updated as if forward were released so pending strafes
        // can play.
        if (desiredDirection == 0.0D) {
            updateSwimStrafeState(inFluid, false, player, client);
            ensureSwimmingCompletion(player);
            return;
        }

        if (!swimmingActive) {
            startSwimming(player, desiredDirection);
            return;
        }

        swimmingStopDeadline = -1L;
        // A change of sign restarts the clip with the new playback direction; the same sign keeps
        // the running clip.
        if (Math.signum(swimmingDirection) != Math.signum(desiredDirection)) {
            startSwimming(player, desiredDirection);
            return;
        }
    }

    private void updateSwimStrafeState(boolean inFluid, boolean forwardHeld, class_746 player, class_310 client) {
        if (client == null || client.field_1690 == null) {
            swimRightKeyDown = false;
            swimLeftKeyDown = false;
            swimRightPending = false;
            swimLeftPending = false;
            swimForwardHeldLast = false;
            stopSwimStrafe(player);
            return;
        }

        // True only on the tick forward goes from held to released, which lets held strafe keys
        // retrigger then.
        boolean forwardTransition = swimForwardHeldLast && !forwardHeld;
        swimForwardHeldLast = forwardHeld;

        boolean rightDown = client.field_1690.field_1849.method_1434();
        boolean leftDown = client.field_1690.field_1913.method_1434();

        if (!inFluid) {
            stopSwimStrafe(player);
            swimRightKeyDown = false;
            swimLeftKeyDown = false;
            swimRightPending = false;
            swimLeftPending = false;
            swimForwardHeldLast = false;
            return;
        }

        // While moving forward, strafe keys are remembered and played once forward is released.
        if (forwardHeld) {
            if (rightDown) {
                swimRightPending = true;
            }
            if (leftDown) {
                swimLeftPending = true;
            }
            stopSwimStrafe(player);
            swimRightKeyDown = rightDown;
            swimLeftKeyDown = leftDown;
            return;
        }

        boolean triggerRight = false;
        boolean triggerLeft = false;

        if (rightDown) {
            // A strafe starts on a fresh key press, on forward release, or when it was pending
            // from while moving forward.
            if (forwardTransition || !swimRightKeyDown || swimRightPending) {
                triggerRight = true;
            }
        }
        if (leftDown) {
            if (forwardTransition || !swimLeftKeyDown || swimLeftPending) {
                triggerLeft = true;
            }
        }

        if (triggerRight) {
            triggerSwimStrafe(player, "swiming_right");
            swimRightPending = false;
        }
        if (triggerLeft) {
            triggerSwimStrafe(player, "swiming_left");
            swimLeftPending = false;
        }

        swimRightKeyDown = rightDown;
        swimLeftKeyDown = leftDown;

        if (!rightDown) {
            swimRightPending = false;
        }
        if (!leftDown) {
            swimLeftPending = false;
        }

        // With neither strafe key held, the stop is delayed by a blend countdown instead of
        // happening at once.
        if (!rightDown && !leftDown) {
            scheduleSwimStrafeStopWithBlend();
        }
    }

    private void triggerSwimStrafe(class_746 player, String clip) {
        if (player == null || clip == null || clip.isEmpty()) {
            return;
        }

        ensureHandsRaised(player);
        swimStrafeBlendTicks = 0;
        swimStrafeStopScheduled = false;

        // Only hands needing a proxy get the clip; with none, strafing does not start and swimming
        // keeps running.
        EnumSet<class_1268> hands = collectProxyHands(player);
        if (hands.isEmpty()) {
            return;
        }

        // Swimming, walking on water, transitions and walking are stopped before the strafe so
        // their clips do not overlap it.
        cancelSwimming(player);
        stopTransition(player);
        stopWalk(player);

        for (class_1268 hand : hands) {
            AnimatedTool.markNextActionHand(hand);
            AnimatedTool.markNextActionFromUse(false);
            BoneAnimationController.trigger(player, hand, "SwimStrafe", clip);
            ArmAnimationOverrides.setForceRender(hand, true);
            swimmingStrafeClips.put(hand, clip);
        }
    }

    /**
     * Ends strafing with an idle_stop transition. With no strafe clips, or a null player, only the
     * counters and map are reset.
     */
    private void stopSwimStrafe(class_1657 player) {
        if (swimmingStrafeClips.isEmpty()) {
            swimStrafeBlendTicks = 0;
            swimStrafeStopScheduled = false;
            return;
        }

        if (player != null) {
            EnumSet<class_1268> handsToClear = EnumSet.noneOf(class_1268.class);
            for (Map.Entry<class_1268, String> entry : swimmingStrafeClips.entrySet()) {
                class_1268 hand = entry.getKey();
                String clip = entry.getValue();
                if (clip == null || clip.isEmpty()) {
                    continue;
                }

                AnimatedTool.markNextActionHand(hand);
                BoneAnimationController.trigger(player, hand, "SwimStrafe", "idle_stop");
                BoneAnimationController.stop(player, hand, "SwimStrafe", clip);
                handsToClear.add(hand);
            }

            if (!handsToClear.isEmpty()) {
                stopTransition(player);
                transitionActive = true;
                transitionHand = class_1268.field_5808;
                transitionCleanup = () -> {
                    // If swimming restarted before the transition ends, the cleanup skips clearing
                    // so the arm overrides stay for the swim clip.
                    if (swimmingActive) {
                        return;
                    }
                    for (class_1268 h : handsToClear) {
                        BoneAnimationController.stop(player, h, "SwimStrafe", "idle_stop");
                        ArmAnimationOverrides.clear(h);
                    }
                };

                if (player.method_73183() != null) {
                    long durationTicks = Math.max(1L,
                            Math.round(clipDurationSeconds(player, class_1268.field_5808, "idle_stop") * 20.0D));
                    transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
                } else {
                    transitionStopGameTime = -1L;
                }
            }
        }

        swimmingStrafeClips.clear();
        swimStrafeBlendTicks = 0;
        swimStrafeStopScheduled = false;
    }

    /**
     * Sets a 6-tick blend only once per stop; repeated calls do not extend it.
     */
    private void scheduleSwimStrafeStopWithBlend() {
        if (!swimmingStrafeClips.isEmpty() && !swimStrafeStopScheduled) {
            swimStrafeBlendTicks = SWIM_STRAFE_BLEND_TICKS;
            swimStrafeStopScheduled = true;
        }
    }

    /**
     * Counts the blend down one per tick and stops strafing when it hits zero.
     */
    private void tickSwimStrafeBlend(class_746 player) {
        if (!swimStrafeStopScheduled || swimStrafeBlendTicks <= 0) {
            return;
        }

        swimStrafeBlendTicks--;
        if (swimStrafeBlendTicks == 0) {
            stopSwimStrafe(player);
        }
    }

    /**
     * Does nothing without a player, so state of a missing player is not reset here.
     */
    private void cancelSwimming(class_746 player) {
        if (player == null) {
            return;
        }
        stopSwimStrafe(player);
        stopSwimming(player);
        stopWalkOnWater(player);
    }

    /**
     * Direction is passed as activation speed so -1 plays the clip backward; the speed is reset
     * after both hands so later triggers are unaffected.
     */
    private void startSwimming(class_746 player, double direction) {
        stopSwimming(player);
        swimmingHands.clear();

        // Walking on water is not stopped outright but given a blend, so the swim clip eases in.
        if (walkOnWaterActive) {
            scheduleWalkOnWaterStopWithBlend();
        }

        ensureHandsRaised(player);

        for (class_1268 hand : class_1268.values()) {
            AnimatedTool.markNextActionHand(hand);
            AnimatedTool.markNextActivationSpeed(direction);
            AnimatedTool.markNextActionFromUse(false);
            BoneAnimationController.trigger(player, hand, "Swimming", "swiming");
            ArmAnimationOverrides.setForceRender(hand, true);
            swimmingHands.add(hand);
        }

        AnimatedTool.resetActivationSpeed();
        swimmingDirection = direction;
        swimmingActive = true;
        swimmingStopDeadline = -1L;
    }

    private void startWalkOnWater(class_746 player) {
        // The 6-tick exit grace is refreshed on each call while the player stays on the water
        // surface.
        if (walkOnWaterActive) {
            // Already walking on water: cancel any pending stop/blend and refresh the exit grace.
            walkOnWaterStopScheduled = false;
            walkOnWaterBlendTicks = 0;
            resetWalkOnWaterPose();
            walkOnWaterExitGrace = WALK_ON_WATER_EXIT_GRACE_TICKS;
            return;
        }

        // First start: walking and idle clips are stopped per hand before the water walk clip, so
        // both hands end up in walkOnWaterHands and the state becomes active.
        walkOnWaterHands.clear();
        walkOnWaterPausedHands.clear();
        stopWalk(player);
        stopIdle(player);

        ensureHandsRaised(player);

        for (class_1268 hand : class_1268.values()) {
            stopWalkAnimation(player, hand);
            stopIdleForHand(player, hand);
            triggerWalkOnWaterForHand(player, hand);
        }

        walkOnWaterBlendTicks = 0;
        walkOnWaterStopScheduled = false;
        walkOnWaterExitGrace = WALK_ON_WATER_EXIT_GRACE_TICKS;
        resetWalkOnWaterPose();
    }

    private void stopWalkOnWater(class_746 player) {
        // Stops only if active or any hand is still tracked; otherwise only the pose is reset.
        if (!walkOnWaterActive && walkOnWaterHands.isEmpty()) {
            resetWalkOnWaterPose();
            return;
        }

        if (player != null) {
            EnumSet<class_1268> cleanupHands = EnumSet.copyOf(walkOnWaterHands);
            for (class_1268 hand : cleanupHands) {
                AnimatedTool.markNextActionHand(hand);
                BoneAnimationController.trigger(player, hand, "WalkOnWater", "idle_stop");
                BoneAnimationController.stop(player, hand, "WalkOnWater", "walk_on_water");
            }

            stopTransition(player);
            transitionActive = true;
            transitionHand = class_1268.field_5808;
            transitionCleanup = () -> {
                for (class_1268 hand : cleanupHands) {
                    BoneAnimationController.stop(player, hand, "WalkOnWater", "idle_stop");
                    ArmAnimationOverrides.clear(hand);
                }
            };

            if (player.method_73183() != null) {
                long durationTicks = Math.max(1L,
                        Math.round(clipDurationSeconds(player, class_1268.field_5808, "idle_stop") * 20.0D));
                transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
            } else {
                transitionStopGameTime = -1L;
            }
        }

        walkOnWaterHands.clear();
        walkOnWaterActive = false;
        walkOnWaterBlendTicks = 0;
        walkOnWaterStopScheduled = false;
        walkOnWaterExitGrace = 0;
        walkOnWaterPausedHands.clear();
        resetWalkOnWaterPose();
    }

    /**
     * Marks the state active as soon as one hand is triggered.
     */
    private void triggerWalkOnWaterForHand(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }

        ensureHandsRaised(player);

        AnimatedTool.markNextActionHand(hand);
        AnimatedTool.markNextActionFromUse(false);

        BoneAnimationController.trigger(player, hand, "WalkOnWater", "walk_on_water");
        ArmAnimationOverrides.setForceRender(hand, true);

        walkOnWaterHands.add(hand);
        walkOnWaterActive = true;
    }

    private void stopWalkOnWaterForHand(class_1657 player, class_1268 hand) {
        if (hand == null) {
            return;
        }
        if (player != null && walkOnWaterHands.contains(hand)) {
            BoneAnimationController.stop(player, hand, "WalkOnWater", "walk_on_water");
        }
        walkOnWaterHands.remove(hand);
        if (walkOnWaterHands.isEmpty()) {
            walkOnWaterActive = false;
        }
    }

    private void resetWalkOnWaterPose() {
        walkOnWaterAnimSpeed = 1.0;
    }

    private void scheduleWalkOnWaterStopWithBlend() {
        if (!walkOnWaterActive) {
            return;
        }
        if (walkOnWaterStopScheduled) {
            return;
        }
        // Grace period and blend ticks so the stop eases out instead of snapping.
        walkOnWaterExitGrace = WALK_ON_WATER_EXIT_GRACE_TICKS;
        walkOnWaterBlendTicks = Math.max(walkOnWaterBlendTicks, WALK_ON_WATER_BLEND_TICKS);
        walkOnWaterStopScheduled = true;
    }

    private void stopSwimming(class_1657 player) {
        if (!swimmingActive && swimmingHands.isEmpty()) {
            swimmingDirection = 1.0;
            swimmingStopDeadline = -1;
            return;
        }
        if (player != null) {
            // The hands are copied because swimmingHands is cleared below while the deferred
            // cleanup still needs to know which hands to stop.
            EnumSet<class_1268> cleanupHands = EnumSet.copyOf(swimmingHands);
            for (class_1268 hand : cleanupHands) {
                AnimatedTool.markNextActionHand(hand);
                BoneAnimationController.trigger(player, hand, "Swimming", "idle_stop");
                BoneAnimationController.stop(player, hand, "Swimming", "swiming");
            }
            // Any earlier transition is stopped first so its cleanup runs before this one replaces
            // transitionCleanup; otherwise the older cleanup would be lost.
            stopTransition(player);
            transitionActive = true;
            transitionHand = class_1268.field_5808;
            transitionCleanup = () -> {
                for (class_1268 hand : cleanupHands) {
                    BoneAnimationController.stop(player, hand, "Swimming", "idle_stop");
                    ArmAnimationOverrides.clear(hand);
                }
            };
            if (player.method_73183() != null) {
                // Clip length in seconds is turned into game ticks at 20 per second and floored at
                // 1 tick; for example a 0.4 s clip gives a stop 8 ticks after the current game
                // time.
                long durationTicks = Math.max(1L, Math.round(clipDurationSeconds(player, class_1268.field_5808, "idle_stop") * 20.0));
                transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
            } else {
                // With no world time a stop tick cannot be computed, so -1 marks the transition as
                // having no scheduled end.
                transitionStopGameTime = -1;
            }
            class_310 client = class_310.method_1551();
            if (client != null) {
                ensureIdle(client);
            }
        }
        swimmingHands.clear();
        swimmingActive = false;
        swimmingDirection = 1.0;
        AnimatedTool.resetActivationSpeed();
        swimmingStopDeadline = -1;
    }

    private void ensureSwimmingCompletion(class_746 player) {
        if (!swimmingActive) {
            return;
        }
        // Without a player or world time the deadline cannot be measured, so swimming is stopped
        // at once.
        if (player == null || player.method_73183() == null) {
            stopSwimming(player);
            return;
        }
        long gameTime = player.method_73183().method_75260();
        // A negative deadline means none is set yet: the first call only records the deadline, and
        // the stop check happens on later calls.
        if (swimmingStopDeadline < 0) {
            // The duration is sampled from one hand only, the main hand when no swimming hand is
            // recorded, so both hands share a single deadline.
            class_1268 sampleHand = swimmingHands.isEmpty() ? class_1268.field_5808 : swimmingHands.iterator().next();
            long ticks = swimmingDurationTicks(player, sampleHand);
            swimmingStopDeadline = gameTime + ticks;
            return;
        }
        if (gameTime >= swimmingStopDeadline) {
            stopSwimming(player);
        }
    }

    private void startJump(class_746 player) {
        if (!Punchy.JUMP_PHYSICS_ENABLED) {
            return;
        }
        if (jumpActive) {
            return;
        }
        EnumSet<class_1268> hands = collectProxyHands(player);
        if (hands.isEmpty()) {
            return;
        }
        stopTransition(player);
        stopWalk(player);
        jumpActive = true;
        // Marking the player as airborne and arming the landing ensures a landing is detected on
        // the next ground contact even if the jump started on the ground.
        wasOnGround = false;
        landingArmed = true;
        for (class_1268 hand : hands) {
            // A negative impulse pushes the jump spring one way; triggerLanding later applies a
            // positive one to the same spring.
            jumpSpringState(hand).impulse(-3.2f);
        }
    }

    private void stopJump(class_1657 player) {
        // With nothing active, only the hold and clip bookkeeping is cleared and no animation stop
        // calls are made.
        if (!jumpActive && jumpHands.isEmpty() && jumpStopTimes.isEmpty()) {
            jumpHoldHands.clear();
            jumpHoldProgress.clear();
            jumpClipDurations.clear();
            return;
        }
        if (player != null) {
            EnumSet<class_1268> handsToStop = EnumSet.noneOf(class_1268.class);
            handsToStop.addAll(jumpHands);
            handsToStop.addAll(jumpStopTimes.keySet());
            // When no hand is tracked, both hands are stopped so a jump clip started without
            // bookkeeping cannot remain playing.
            if (handsToStop.isEmpty()) {
                handsToStop.add(class_1268.field_5808);
                handsToStop.add(class_1268.field_5810);
            }
            for (class_1268 hand : handsToStop) {
                BoneAnimationController.stop(player, hand, "Jump", "jump");
                ArmAnimationOverrides.clear(hand);
            }
        }
        jumpHands.clear();
        jumpStopTimes.clear();
        jumpHoldHands.clear();
        jumpHoldProgress.clear();
        jumpClipDurations.clear();
        // Falling animations end along with the jump, which also resets the fall charge.
        stopFallingAnimations(player);
        jumpActive = false;
    }

    private void stopLanding(class_1657 player) {
        if (landingStopTimes.isEmpty()) {
            return;
        }
        if (player != null) {
            for (class_1268 hand : landingStopTimes.keySet()) {
                BoneAnimationController.stop(player, hand, "Landing", "landing");
                ArmAnimationOverrides.clear(hand);
            }
        }
        landingStopTimes.clear();
    }

    private void finishJumpAfterGround(class_746 player) {
        if (player == null) {
            return;
        }
        EnumSet<class_1268> handsToResume = EnumSet.noneOf(class_1268.class);
        handsToResume.addAll(jumpHands);
        handsToResume.addAll(jumpHoldHands);
        stopFallingAnimations(player);
        // jumpActive is cleared on both paths; with no hands to resume there is nothing to
        // schedule.
        if (handsToResume.isEmpty()) {
            jumpActive = false;
            return;
        }
        for (class_1268 hand : handsToResume) {
            resumeJumpHold(player, hand);
        }
        jumpActive = false;
    }

    private void resumeJumpHold(class_1657 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        boolean wasHolding = jumpHoldHands.remove(hand);
        // A stored duration takes priority; note that the fallback duration is still computed even
        // when a stored value exists, because getOrDefault evaluates its argument first.
        double clipSeconds = jumpClipDurations.getOrDefault(hand, clipDurationSeconds(player, hand, "jump"));
        if (clipSeconds <= 0) {
            // A zero or negative clip length falls back to 0.75 s.
            clipSeconds = 0.75;
        }
        double remaining;
        if (wasHolding) {
            double pausedAt = jumpHoldProgress.getOrDefault(hand, clipSeconds);
            // The rest of the clip runs from where it was paused, floored at 0.01 s; for example a
            // 0.75 s clip paused at 0.5 s leaves 0.25 s.
            remaining = Math.max(0.01, clipSeconds - pausedAt);
        } else {
            // A hand that was not holding gets only a short 0.1 s tail.
            remaining = 0.1;
        }
        jumpHoldProgress.remove(hand);
        scheduleJumpStop(player, hand, remaining);
    }

    private void triggerLanding(class_1657 player) {
        if (!Punchy.JUMP_PHYSICS_ENABLED) {
            return;
        }
        if (player == null) {
            return;
        }
        EnumSet<class_1268> hands = collectProxyHands(player);
        if (hands.isEmpty()) {
            return;
        }
        for (class_1268 hand : hands) {
            jumpSpringState(hand).impulse(4.0f);
        }
    }

    private void scheduleLandingStop(class_1657 player, class_1268 hand) {
        if (player == null || hand == null || player.method_73183() == null) {
            return;
        }
        long ticks = landingDurationTicks(player, hand);
        long stopTime = player.method_73183().method_75260() + ticks;
        landingStopTimes.put(hand, stopTime);
    }

    private void scheduleJumpStop(class_1657 player, class_1268 hand, double seconds) {
        if (player == null || hand == null || player.method_73183() == null) {
            return;
        }
        long gameTime = player.method_73183().method_75260();
        scheduleJumpStop(player, hand, seconds, gameTime);
    }

    private void scheduleJumpStop(class_1657 player, class_1268 hand, double seconds, long currentGameTime) {
        if (player == null || hand == null || player.method_73183() == null) {
            return;
        }
        if (seconds <= 0) {
            // A zero or negative duration becomes 0.1 s so the stop is still scheduled in the
            // future.
            seconds = 0.1;
        }
        // The jump clip plays at 1.3 times speed, so the wall time is shortened: 0.25 s / 1.3 * 20
        // rounds to a stop 4 ticks later.
        long ticks = Math.max(1L, Math.round((seconds / Math.max(0.001, JUMP_SPEED)) * 20.0));
        long stopTime = currentGameTime + ticks;
        jumpStopTimes.put(hand, stopTime);
    }

    private void startFallingAnimation(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }
        ensureHandsRaised(player);
        class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
        // Only a mace, identified by its item class, starts the fall charge; empty hands and other
        // items are ignored.
        if (held == null || held.method_7960() || !(held.method_7909() instanceof class_9362)) {
            return;
        }
        // This check follows ensureHandsRaised so the hands are raised even when the charge is
        // already playing.
        if (fallingHands.contains(hand)) {
            return;
        }
        // The mace charge takes over the hand, so walk-on-water, walk and idle stop first.
        stopWalkOnWater(player);
        AnimatedTool.markNextActionHand(hand);
        stopWalkAnimation(player, hand);
        stopIdleForHand(player, hand);
        AnimatedTool.markNextActivationSpeed(1.0);
        String clip = "attack_mace_charge";
        BoneAnimationController.trigger(player, hand, "FallCharge", clip);
        ArmAnimationOverrides.setForceRender(hand, true);
        fallingHands.add(hand);
        fallingClips.put(hand, clip);
    }

    private void stopFallingAnimations(class_1657 player) {
        if (fallingHands.isEmpty()) {
            return;
        }
        EnumSet<class_1268> active = EnumSet.copyOf(fallingHands);
        for (class_1268 hand : active) {
            stopFallingAnimation(player, hand);
        }
        resetFallCharge(player);
    }

    private void stopFallingAnimation(class_1657 player, class_1268 hand) {
        if (hand == null) {
            return;
        }
        // The clip entry is removed before the early return, so a hand with no clip is still
        // dropped from both collections.
        String clip = fallingClips.remove(hand);
        fallingHands.remove(hand);
        if (clip == null || clip.isEmpty()) {
            return;
        }
        if (player != null) {
            AnimatedTool.markNextActionHand(hand);
            // idle_stop is triggered before the charge clip is stopped so the hand blends out
            // instead of snapping back; the transition cleanup stops idle_stop once it has played
            // through.
            BoneAnimationController.trigger(player, hand, "FallCharge", "idle_stop");
            BoneAnimationController.stop(player, hand, "FallCharge", clip);
            stopTransition(player);
            transitionActive = true;
            transitionHand = hand;
            transitionCleanup = () -> {
                BoneAnimationController.stop(player, hand, "FallCharge", "idle_stop");
                ArmAnimationOverrides.clear(hand);
            };
            if (player.method_73183() != null) {
                long durationTicks = Math.max(1L, Math.round(clipDurationSeconds(player, hand, "idle_stop") * 20.0));
                transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
            } else {
                transitionStopGameTime = -1;
            }
            // Fall-charge state is reset only when a player is present.
            fallChargeActive = false;
            fallChargeStartY = Double.NaN;
            AnimatedTool.resetActivationSpeed();
        }
    }

    private void scheduleRangedReleaseStop(class_1657 player, class_1268 hand, double seconds) {
        if (player == null || hand == null || player.method_73183() == null) {
            return;
        }
        if (seconds <= 0) {
            // A zero or negative duration becomes 0.25 s, giving a 5-tick stop.
            seconds = 0.25;
        }
        long ticks = Math.max(1L, Math.round(seconds * 20.0));
        long stopTime = player.method_73183().method_75260() + ticks;
        rangedReleaseStopTimes.put(hand, stopTime);
    }

    private void queueRangedReleaseCleanup(class_1268 weaponHand, class_1268 arrowHand, RangedChargeKind kind) {
        // The arrow hand is cleared only when the kind uses it, a hand was given, and the kind has
        // an arrow clip.
        boolean clearArrow = kind.usesArrowHand() && arrowHand != null && !kind.arrowClip().isEmpty();
        String releaseClip = kind.releaseClip();
        String controller = kind.controller();
        rangedReleaseCleanup.put(weaponHand, new ReleaseCleanup(
            arrowHand,
            clearArrow,
            kind.suppressSprite(),
            controller,
            releaseClip
        ));
    }

    private void finalizeQueuedRelease(class_746 player, class_1268 weaponHand) {
        ReleaseCleanup cleanup = rangedReleaseCleanup.remove(weaponHand);
        if (player != null && cleanup != null && cleanup.releaseClip() != null && !cleanup.releaseClip().isEmpty()) {
            BoneAnimationController.stop(player, weaponHand, cleanup.controller(), cleanup.releaseClip());
            if (cleanup.clearArrow()) {
                class_1268 arrowHand = cleanup.arrowHand();
                if (arrowHand != null) {
                    BoneAnimationController.stop(player, arrowHand, cleanup.controller(), cleanup.releaseClip());
                }
            }
        }
        // Without a queued cleanup, the overrides for the weapon hand are still cleared and idle
        // is still restored, so a release never leaves the hand overridden.
        if (cleanup == null) {
            finalizeRangedReleaseCleanup(player, weaponHand, null, false);
            ensureIdleAfterAction(player, weaponHand);
            return;
        }
        finalizeRangedReleaseCleanup(
            player,
            weaponHand,
            cleanup.clearArrow() ? cleanup.arrowHand() : null,
            cleanup.releaseSprite()
        );
        ensureIdleAfterAction(player, weaponHand);
    }

    private void finalizeRangedReleaseCleanup(class_1657 player, class_1268 weaponHand, class_1268 arrowHand, boolean releaseSprite) {
        ArmAnimationOverrides.clear(weaponHand);
        ToolAnimationOverrides.clear(weaponHand);
        if (arrowHand != null) {
            ToolAnimationOverrides.clear(arrowHand);
            restoreArrowHandState(arrowHand);
        }
        if (releaseSprite) {
            releaseBowSpriteSuppression();
        }
    }

    private void updateLandingStops(class_1657 player) {
        if (landingStopTimes.isEmpty()) {
            return;
        }
        if (player == null) {
            return;
        }
        // With no world time, game time is taken as 0, so only stops scheduled at tick 0 or
        // earlier can fire.
        long gameTime = player.method_73183() != null ? player.method_73183().method_75260() : 0L;
        var iterator = landingStopTimes.entrySet().iterator();
        boolean stoppedAny = false;
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (gameTime >= entry.getValue()) {
                class_1268 hand = entry.getKey();
                BoneAnimationController.stop(player, hand, "Landing", "landing");
                ArmAnimationOverrides.clear(hand);
                // Removal goes through the iterator so the map can shrink during the loop without
                // a concurrent-modification error.
                iterator.remove();
                stoppedAny = true;
            }
        }
        if (stoppedAny) {
            // Once a landing clip ends, walking is re-evaluated so the walk animation can resume
            // on that hand.
            handleWalk(class_310.method_1551());
        }
    }

    private void updateJumpStops(class_1657 player) {
        if (jumpStopTimes.isEmpty() || player == null || player.method_73183() == null) {
            return;
        }
        long gameTime = player.method_73183().method_75260();
        var iterator = jumpStopTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (gameTime >= entry.getValue()) {
                class_1268 hand = entry.getKey();
                BoneAnimationController.stop(player, hand, "Jump", "jump");
                ArmAnimationOverrides.clear(hand);
                iterator.remove();
                jumpHands.remove(hand);
                jumpHoldHands.remove(hand);
                jumpHoldProgress.remove(hand);
                jumpClipDurations.remove(hand);
            }
        }
        // The jump counts as finished only when no stops are pending and no jump hands remain.
        if (jumpStopTimes.isEmpty() && jumpHands.isEmpty()) {
            jumpActive = false;
        }
    }

    private void handleWalk(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopWalk(null);
            return;
        }
        boolean surface = isOnWaterSurface(player);
        if (surface) {
            // Walk-on-water restarts only when it is not already running, not paused, and not
            // winding down; the stop call first clears any leftover hand state.
            if (!walkOnWaterActive && walkOnWaterPausedHands.isEmpty() && !walkOnWaterStopScheduled) {
                stopWalkOnWater(player);
                startWalkOnWater(player);
            }
            // Each tick on the surface refills the grace counter, so leaving the surface for fewer
            // than 6 ticks does not end the effect.
            walkOnWaterExitGrace = WALK_ON_WATER_EXIT_GRACE_TICKS;
            return;
        }

        // Paused walk-on-water hands block all walk handling until they are resumed.
        if (!walkOnWaterPausedHands.isEmpty()) {
            return;
        }

        if (walkOnWaterActive) {
            if (walkOnWaterExitGrace > 0) {
                walkOnWaterExitGrace--;
                return;
            }
            if (walkOnWaterStopScheduled) {
                // An already scheduled stop is left to finish its blend rather than being cut
                // short here.
                return;
            }
            stopWalkOnWater(player);
        }

        if (jumpActive || swimmingActive || fallToWaterActive) {
            stopWalk(player);
            return;
        }
        EnumSet<class_1268> proxyHands = collectProxyHands(player);
        if (proxyHands.isEmpty()) {
            stopWalk(player);
            return;
        }
        if (!isSupportedBySolid(player) || player.method_5799() || player.method_5869() || player.method_6128()) {
            stopWalk(player);
            return;
        }
        if (!isMovingHorizontally(player)) {
            stopWalk(player);
            return;
        }
        // Hands that are already walking stay eligible even if they have since become busy; only
        // new hands are checked for busy state.
        EnumSet<class_1268> eligibleHands = EnumSet.copyOf(walkingHands);
        for (class_1268 hand : proxyHands) {
            if (eligibleHands.contains(hand) || isHandBusy(hand)) {
                continue;
            }
            eligibleHands.add(hand);
        }
        if (eligibleHands.isEmpty()) {
            stopWalk(player);
            return;
        }
        double speed = player.method_5624() ? 1.3 : 1.0;
        // The walk restarts only when it is inactive, the sprint speed changes by more than 0.001,
        // or the set of hands changes.
        if (!walkActive || Math.abs(speed - walkSpeedMultiplier) > 0.001 || !eligibleHands.equals(walkingHands)) {
            startWalk(player, eligibleHands, speed);
        }
    }

    private boolean isSwimmingActionBlocked() {
        if (activationSource != ActivationSource.NONE) {
            return true;
        }
        return consuming || shieldActive || spyglassActive || rangedChargeActive;
    }

    private void startWalk(class_746 player, EnumSet<class_1268> hands, double speed) {
        if (player == null || hands == null || hands.isEmpty()) {
            stopWalk(player);
            return;
        }
        // With the same set of hands, only the speed and spring impulse are refreshed, so the
        // clips are not restarted.
        if (walkActive && hands.equals(walkingHands)) {
            walkSpeedMultiplier = speed;
            for (class_1268 hand : hands) {
                walkSpeedByHand.put(hand, speed);
                deferredWalkRequests.remove(hand);
                applyWalkSpringImpulse(hand, speed);
            }
            return;
        }
        EnumSet<class_1268> previous = walkingHands.clone();
        if (!previous.isEmpty() && player != null) {
            for (class_1268 hand : previous) {
                // Only hands that are leaving the set have their walk animation stopped; hands
                // that stay keep playing.
                if (!hands.contains(hand)) {
                    stopWalkAnimation(player, hand);
                }
            }
        }
        walkActive = true;
        walkSpeedMultiplier = speed;
        walkingHands.clear();
        walkingHands.addAll(hands);
        EnumSet<class_1268> toStart = EnumSet.copyOf(hands);
        toStart.removeAll(previous);
        for (class_1268 hand : hands) {
            walkSpeedByHand.put(hand, speed);
            deferredWalkRequests.remove(hand);
            if (!toStart.contains(hand)) {
                continue;
            }
            // A hand still in an idle transition has its walk deferred, keeping the requested
            // speed for later, rather than starting over the transition.
            if (hasIdleTransitionInFlight(hand)) {
                deferredWalkRequests.put(hand, speed);
                continue;
            }
            applyWalkSpringImpulse(hand, speed);
            playWalkAnimation(player, hand, speed);
        }
    }

    private static final double JUMP_SPEED = 1.3;

    private void stopWalkForHands(class_1657 player, EnumSet<class_1268> hands) {
        if (hands == null || hands.isEmpty()) {
            return;
        }
        // Only hands that are currently walking on water get paused here; hands that are not
        // walking on water pass through unchanged.
        EnumSet<class_1268> waterHands = EnumSet.copyOf(hands);
        waterHands.retainAll(walkOnWaterHands);
        if (!waterHands.isEmpty()) {
            pauseWalkOnWaterForHands(player, waterHands);
        }
        // A hand that is not in walkingHands has no walk clip to stop, so it is filtered out. If
        // none remain, walkActive and the speed multiplier stay as they are.
        EnumSet<class_1268> toStop = EnumSet.copyOf(hands);
        toStop.retainAll(walkingHands);
        if (toStop.isEmpty()) {
            return;
        }
        // Walk-on-water is paused a second time for the hands actually stopped. Hands already
        // paused above are no longer in walkOnWaterHands after stopWalkOnWaterForHand, so they are
        // not added again.
        pauseWalkOnWaterForHands(player, EnumSet.copyOf(toStop));
        for (class_1268 hand : toStop) {
            stopWalkAnimation(player, hand);
        }
        walkingHands.removeAll(toStop);
        // walkActive and the multiplier go back to their defaults only after the last walking hand
        // stops. Stopping one of two hands leaves the walk running for the other.
        if (walkingHands.isEmpty()) {
            walkActive = false;
            walkSpeedMultiplier = 1.0F;
        }
    }

    /**
     * Resumes only hands that were paused earlier. Hands that were never paused are ignored, and
     * the walk is handled again only after every paused hand has been released.
     */
    private void resumeWalkOnWaterForHands(class_746 player, EnumSet<class_1268> hands) {
        if (hands == null || hands.isEmpty()) {
            return;
        }
        EnumSet<class_1268> toResume = EnumSet.noneOf(class_1268.class);
        for (class_1268 hand : hands) {
            if (walkOnWaterPausedHands.remove(hand)) {
                toResume.add(hand);
            }
        }
        if (toResume.isEmpty()) {
            return;
        }
        if (player != null && isOnWaterSurface(player)) {
            // Six ticks of grace keep the player counted as on water for a short time after
            // resuming, so the surface check does not end the walk at once.
            walkOnWaterExitGrace = WALK_ON_WATER_EXIT_GRACE_TICKS;
        }
        // With a hand still paused, the walk is not handled again yet, so a partial resume does
        // not restart walking for both hands.
        if (walkOnWaterPausedHands.isEmpty()) {
            handleWalk(class_310.method_1551());
        }
    }

    /**
     * Does nothing unless walk-on-water is active. Hands that are not in walkOnWaterHands are left
     * alone.
     */
    private void pauseWalkOnWaterForHands(class_1657 player, EnumSet<class_1268> hands) {
        if (!walkOnWaterActive || hands == null || hands.isEmpty()) {
            return;
        }
        EnumSet<class_1268> newlyPaused = EnumSet.noneOf(class_1268.class);
        for (class_1268 hand : hands) {
            if (walkOnWaterHands.contains(hand)) {
                stopWalkOnWaterForHand(player, hand);
                newlyPaused.add(hand);
            }
        }
        if (!newlyPaused.isEmpty()) {
            walkOnWaterPausedHands.addAll(newlyPaused);
        }
    }

    /**
     * Exits early only when nothing is walking and no deferred request is pending. Otherwise every
     * piece of walk state is cleared, including requests that never started a clip.
     */
    private void stopWalk(class_1657 player) {
        if (!walkActive && walkingHands.isEmpty() && deferredWalkRequests.isEmpty()) {
            return;
        }
        // Iterates over a clone because stopWalkAnimation changes the per-hand maps while the loop
        // runs.
        EnumSet<class_1268> active = walkingHands.clone();
        if (player != null) {
            for (class_1268 hand : active) {
                stopWalkAnimation(player, hand);
            }
        } else {
            for (class_1268 hand : active) {
                stopWalkAnimation(null, hand);
            }
        }
        walkingHands.clear();
        walkingClips.clear();
        walkSpeedByHand.clear();
        deferredWalkRequests.clear();
        walkActive = false;
        walkSpeedMultiplier = 1.0F;
    }

    /**
     * Plays only for items that need a proxy. For any other item the hand is left untouched and is
     * not recorded as walking.
     */
    private void playWalkAnimation(class_746 player, class_1268 hand, double speed) {
        if (player == null || hand == null) {
            return;
        }
        class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
        if (!ProxyItemHelper.requiresProxy(held)) {return;}
        AnimatedTool.markNextActionHand(hand);
        String clip = walkClipForHand(held);
        // A clip named "walk" is recorded but never triggered on the bone controller;
        // stopWalkAnimation skips that same name.
        if (!"walk".equals(clip)) {
            BoneAnimationController.trigger(player, hand, "Walk", clip);
        }
        walkingClips.put(hand, clip);
        walkSpeedByHand.put(hand, speed);
        // Starting a clip uses up any deferred request for this hand, so it will not be replayed
        // later.
        deferredWalkRequests.remove(hand);
        stopIdleForHand(player, hand);
        applyMovementArmVisibility(player, hand);
    }

    private void stopWalkAnimation(class_1657 player, class_1268 hand) {
        if (hand == null) {
            return;
        }
        String clip = walkingClips.get(hand);
        // When no clip was recorded, the clip is worked out again from the held item so that a
        // clip the bone controller started can still be stopped.
        if ((clip == null || clip.isEmpty()) && player != null) {
            clip = walkClipForHand(HandHelper.getConfiguredHandItem(player, hand));
        }
        if (player != null && clip != null && !clip.isEmpty() && !"walk".equals(clip)) {
            BoneAnimationController.stop(player, hand, "Walk", clip);
        }
        // The arm override and the per-hand entries are cleared even when player is null and no
        // clip can be stopped.
        ArmAnimationOverrides.clear(hand);
        walkingClips.remove(hand);
        walkSpeedByHand.remove(hand);
        deferredWalkRequests.remove(hand);
    }

    // True when the player is in water but not submerged, with the eyes above the water's surface.
    private boolean isOnWaterSurface(class_746 player) {
        if (player == null || player.method_73183() == null) {return false;}
        if (!player.method_5799() || player.method_5869()) {return false;}
        class_2338 feet = player.method_24515();
        class_3610 fluid = player.method_73183().method_8316(feet);
        if (!fluid.method_15767(class_3486.field_15517)) {return false;}
        // The eye height must be above the fluid's top surface in the feet block, which is the
        // block's Y plus the fluid's height in that block.
        return player.method_23320() > feet.method_10264() + fluid.method_15763(player.method_73183(), feet);
    }

    public static double walkExpressivenessMultiplier() {
        PunchyClient inst = INSTANCE;
        return (inst != null && inst.walkActive) ? 1.35 : 1.0;
    }

    public static double jumpSpeedForClip(String clip) {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return JUMP_SPEED;
        }
        class_1268 h = inferHandFromClip(clip);
        // A clip whose hand cannot be inferred counts as the main hand. A held hand plays at speed
        // 0, which freezes the jump pose until landing.
        return inst.jumpHoldHands.contains(h == null ? class_1268.field_5808 : h) ? 0.0 : JUMP_SPEED;
    }

    public static void onJumpGoingToLand(class_1268 hand, double animationTick) {
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return;
        }
        // A null hand is treated as the main hand, matching jumpSpeedForClip.
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        inst.jumpHoldHands.add(resolved);
        inst.jumpHoldProgress.put(resolved, Math.max(0.0D, animationTick));
        inst.jumpStopTimes.remove(resolved);
    }

    private boolean shouldTriggerJump(class_746 player, class_310 client) {
        class_243 motion = player.method_18798();
        // Holding the jump key, or moving upward faster than 0.08 blocks per tick, counts as a
        // jump. A plain walk off a ledge does not.
        return client.field_1690.field_1903.method_1434() || motion.field_1351 > 0.08;
    }

    private long landingDurationTicks(class_1657 player, class_1268 hand) {
        double seconds = clipDurationSeconds(player, hand, "landing");
        // Clip seconds divided by the playback speed, then turned into ticks at 20 per second. For
        // example, 1.3 s at speed 1.3 gives 20 ticks. The result is always at least 1 tick.
        return Math.max(1L, Math.round((seconds / Math.max(0.001, JUMP_SPEED)) * 20.0));
    }

    private long swimmingDurationTicks(class_1657 player, class_1268 hand) {
        // The clip name is spelled "swiming", matching the key passed to clipDurationSeconds.
        double seconds = clipDurationSeconds(player, hand, "swiming");
        return Math.max(1L, Math.round(seconds * 20.0));
    }

    private class_3965 clipWaterBelow(class_746 player, double maxDistance) {
        class_243 start = player.method_73189();
        class_243 end = start.method_1031(0.0, -maxDistance, 0.0);
        class_3959 ctx = new class_3959(start, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1347, player);
        class_3965 result = player.method_73183().method_17742(ctx);
        // Only a block hit counts. A miss, or a hit on a non-water block, returns null.
        if (result.method_17783() != class_239.class_240.field_1332) {
            return null;
        }
        class_2680 state = player.method_73183().method_8320(result.method_17777());
        if (!state.method_26227().method_15767(class_3486.field_15517)) {
            return null;
        }
        return result;
    }

    private void updateRangedReleaseStops(class_746 player) {
        if (rangedReleaseStopTimes.isEmpty()) {
            return;
        }
        // With no player or world, pending releases are dropped without running
        // finalizeQueuedRelease.
        if (player == null || player.method_73183() == null) {
            rangedReleaseStopTimes.clear();
            rangedReleaseCleanup.clear();
            return;
        }
        long now = player.method_73183().method_75260();
        // Entries are removed through the iterator so the map can be changed during iteration.
        Iterator<Map.Entry<class_1268, Long>> iterator = rangedReleaseStopTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_1268, Long> entry = iterator.next();
            if (now >= entry.getValue()) {
                class_1268 hand = entry.getKey();
                finalizeQueuedRelease(player, hand);
                iterator.remove();
            }
        }
    }

    private void handleJumpAndLanding(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopJump(null);
            wasOnGround = true;
            landingArmed = false;
            jumpInitialized = false;
            landingStopTimes.clear();
            jumpStopTimes.clear();
            return;
        }

        if (!Punchy.JUMP_PHYSICS_ENABLED) {
            stopJump(player);
            landingArmed = false;
            jumpInitialized = false;
            landingStopTimes.clear();
            jumpStopTimes.clear();
            return;
        }

        updateLandingStops(player);
        updateJumpStops(player);
        // On the first tick the ground state is only sampled. Without this, a player who starts in
        // the air would trigger a spurious jump or landing.
        if (!jumpInitialized) {
            wasOnGround = isTouchingGroundOrLiquid(player);
            landingArmed = false;
            jumpInitialized = true;
            return;
        }

        boolean onGround = isTouchingGroundOrLiquid(player);
        checkFallCharge(player, onGround);

        if (!onGround) {
            // landingArmed is set on every lift-off, even when no jump animation starts, so
            // walking off an edge still plays a landing.
            if (wasOnGround) {
                landingArmed = true;
                if (shouldTriggerJump(player, client)) {
                    startJump(player);
                }
            }
        } else if (!wasOnGround) {
            if (jumpActive) {
                finishJumpAfterGround(player);
            }
            if (landingArmed) {
                triggerLanding(player);
                landingArmed = false;
            }
        } else {
            if (jumpActive) {
                finishJumpAfterGround(player);
            }
            landingArmed = false;
        }

        // Walking stops as soon as the player leaves the ground, which happens after the jump has
        // already been decided above.
        if (!onGround && walkActive) {
            stopWalk(player);
        }

        wasOnGround = onGround;
    }

    private void checkFallCharge(class_746 player, boolean onGround) {
        if (player == null) {
            resetFallCharge(player);
            return;
        }
        if (onGround) {
            resetFallCharge(player);
            return;
        }
        if (player.method_6115() || activationSource != ActivationSource.NONE) {
            resetFallCharge(player);
            return;
        }
        if (player.method_5681()) {
            resetFallCharge(player);
            return;
        }
        double motionY = player.method_18798().field_1351;
        // Falling slower than 0.08 blocks per tick, or rising, resets the tracked start height, so
        // only a sustained fall accumulates drop.
        if (motionY >= FALL_CHARGE_SPEED_THRESHOLD) {
            fallChargeTracking = false;
            fallChargeStartY = Double.NaN;
            return;
        }
        if (!fallChargeTracking || Double.isNaN(fallChargeStartY)) {
            fallChargeTracking = true;
            fallChargeStartY = player.method_23318();
        }
        double drop = fallChargeStartY - player.method_23318();
        // The falling animation starts once the player has dropped 5 blocks since the fall began,
        // and only once per fall until resetFallCharge runs.
        if (drop < FALL_CHARGE_MIN_DROP) {
            return;
        }
        if (fallChargeActive) {
            return;
        }
        fallChargeActive = true;
        startFallingAnimation(player, class_1268.field_5808);
        startFallingAnimation(player, class_1268.field_5810);
    }

    private boolean isPriorityActionActive() {
        return activationSource != ActivationSource.NONE || shieldActive || rangedChargeActive || swimmingActive
                || fallToWaterActive || consuming || inspectActive || inspectBlendTicks > 0;
    }

    private void handleArrowInstruction(boolean equip) {
        if (!rangedChargeActive || rangedChargeArrowHand == null) {
            return;
        }

        class_1268 arrowHand = rangedChargeArrowHand;
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }

        // On unequip the override is replaced by an empty stack and hidden. It is not restored
        // here, and the hand stays in activeArrowOverrides.
        if (!equip) {
            if (!activeArrowOverrides.contains(arrowHand)) {
                return;
            }
            HandItemOverrides.setOverride(arrowHand, class_1799.field_8037);
            HandItemOverrides.setHidden(arrowHand, true);
            return;
        }

        // The previous override and hidden flag are saved only on the first equip, so equipping
        // again does not overwrite the original values with the arrow.
        if (!activeArrowOverrides.contains(arrowHand)) {
            savedArrowOverrides.put(arrowHand, HandItemOverrides.getOverride(arrowHand));
            savedArrowHidden.put(arrowHand, HandItemOverrides.isHidden(arrowHand));
        }

        class_1799 arrowStack = createVisualArrowStack(player);
        HandItemOverrides.setOverride(arrowHand, arrowStack);
        HandItemOverrides.setHidden(arrowHand, false);
        ArmAnimationOverrides.setForceRender(arrowHand, true);
        activeArrowOverrides.add(arrowHand);
    }

    private void handleCrossbowItemVisibility(class_1268 hand, boolean hidden) {
        if (hand == null) {
            return;
        }
        if (hidden) {
            // putIfAbsent keeps the visibility from before the first hide, so hiding twice does
            // not save "hidden" as the prior state.
            crossbowHiddenStates.putIfAbsent(hand, HandItemOverrides.isHidden(hand));
            HandItemOverrides.setHidden(hand, true);
            return;
        }
        Boolean previous = crossbowHiddenStates.remove(hand);
        // A hand with no saved state becomes visible.
        HandItemOverrides.setHidden(hand, previous != null && previous);
    }

    private void restoreAllCrossbowVisibility() {
        if (crossbowHiddenStates.isEmpty()) {
            return;
        }
        // Uses a copy because handleCrossbowItemVisibility removes keys from crossbowHiddenStates.
        EnumSet<class_1268> hands = EnumSet.copyOf(crossbowHiddenStates.keySet());
        for (class_1268 hand : hands) {
            handleCrossbowItemVisibility(hand, false);
        }
    }

    /**
     * Only the offhand (field_5810) takes part in the flint-and-steel proxy. Main-hand events are
     * ignored.
     */
    private void handleFlintAndSteelArmIn(class_1268 hand) {
        if (hand != class_1268.field_5810) {
            return;
        }
        if (!flintAndSteelDualActive || flintAndSteelProxyHand != hand) {
            beginFlintAndSteelProxy(hand);
        }
        flintAndSteelCleanupPending = false;
    }

    private void handleFlintAndSteelArmOut(class_1268 hand) {
        if (hand != class_1268.field_5810) {
            return;
        }
        class_746 player = class_310.method_1551().field_1724;
        requestFlintAndSteelCleanup(player);
        finalizeFlintAndSteelCleanup(true);
    }

    private void handleFlintAndSteelSpark(class_1268 hand) {
        spawnFlintAndSteelSpark(hand);
    }

    private void spawnFlintAndSteelSpark(class_1268 hand) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        class_746 player = client.field_1724;
        if (player == null || player.method_73183() == null) return;
        class_243 look = player.method_5828(1.0F);
        class_243 up = new class_243(0.0D, 1.0D, 0.0D);
        class_243 sideVec = look.method_1036(up);
        // Looking straight up or down makes the cross product with up almost zero. A fixed X axis
        // is used instead so that normalising does not divide by zero.
        if (sideVec.method_1027() <= 1e-6) {
            sideVec = new class_243(1.0D, 0.0D, 0.0D);
        }
        sideVec = sideVec.method_1029();
        // The spark sits 0.25 blocks to one side of the look direction and 0.5 forward, with the
        // sign chosen by hand, then is lowered 0.30 from the eye.
        double sideOffset = (hand == class_1268.field_5810) ? -0.25D : 0.25D;
        class_243 offset = look.method_1021(0.5D).method_1019(sideVec.method_1021(sideOffset));
        class_243 base = player.method_5836(1.0F).method_1019(offset).method_1031(0.0D, -0.30D, 0.0D);
        class_5819 random = player.method_59922();
        class_1937 level = player.method_73183();
        int tinyColor = 0x66CCFF;
        class_2390 tinySpark = new class_2390(tinyColor, 0.1F);
        class_2390 tinySmoke = new class_2390(0x555555, 0.3F);
        for (int i = 0; i < 4; i++) {
            double dx = (random.method_43058() - 0.5D) * 0.2D;
            double dy = (random.method_43058() - 0.5D) * 0.2D;
            double dz = (random.method_43058() - 0.5D) * 0.2D;
            double vx = look.field_1352 * 0.2D + (random.method_43058() - 0.5D) * 0.1D;
            double vy = look.field_1351 * 0.2D + (random.method_43058() - 0.5D) * 0.1D;
            double vz = look.field_1350 * 0.2D + (random.method_43058() - 0.5D) * 0.1D;
            // Each of the 4 iterations emits with a probability of about 1/3, so on average 1.3
            // bursts appear, each with one particle, one spark and two smoke puffs.
            if (random.method_43058() < 0.33D) {
                double sx = base.field_1352 + dx * 0.6D;
                double sy = base.field_1351 + dy * 0.6D;
                double sz = base.field_1350 + dz * 0.6D;
                level.method_8406(class_2398.field_29644, sx, sy, sz, vx * 1.9D, vy * 1.9D, vz * 1.9D);
                level.method_8406(tinySpark, sx, sy, sz, vx * 1.9D, vy * 1.9D, vz * 1.9D);
                for (int s = 0; s < 2; s++) {
                    double ox = sx + (random.method_43058() - 0.5D) * 0.05D;
                    double oy = sy + (random.method_43058() - 0.5D) * 0.05D;
                    double oz = sz + (random.method_43058() - 0.5D) * 0.05D;
                    level.method_8406(tinySmoke, ox, oy, oz, vx * 0.6D, vy * 0.6D, vz * 0.6D);
                }
            }
        }
    }

    private void handleSelectAnimation(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            lastMainhandStack = class_1799.field_8037;
            lastOffhandStack = class_1799.field_8037;
            resetMainHandSwapState();
            needsOffhandLowerBootstrap = true;
            return;
        }

        // Item-select handling is skipped while a use animation is still counting down, so hand
        // swaps do not interrupt it.
        if (activationSource == ActivationSource.USE && useAnimationTicks > 0) {
            return;
        }
        tickMainHandSwap(player);
        handleSelectForHand(player, class_1268.field_5808);
        handleSelectForHand(player, class_1268.field_5810);
        processPendingOffhandSyncs(player);
        tickSelectDeadlines(player);
    }

    private void processPendingOffhandSyncs(class_746 player) {
        if (!pendingOffhandLowerSync) {
            return;
        }
        // The flag is cleared before syncing so the request runs once, even if the sync raises the
        // flag again.
        pendingOffhandLowerSync = false;
        syncOffhandLowering(player);
    }

	private boolean isActionActive() {
		return rangedChargeActive || shieldActive || spyglassActive || flintAndSteelDualActive
			|| fallToWaterActive || swimmingActive || walkOnWaterActive || !swimmingStrafeClips.isEmpty();
	}
	private enum MainHandSwapStage {
		IDLE,
		LOWERING,
		RAISING
	}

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
				// The offhand lowers when it just became empty after holding an item, or once at
				// startup via the bootstrap flag; while a main-hand sync is pending the offhand
				// follows the main hand instead.
				if (!pendingOffhandLowerSync && ((previous != null && !previous.method_7960()) || needsOffhandLowerBootstrap)) {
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

    private void stopOffhandHold(class_746 player) {
        if (!offhandHoldActive) {
            return;
        }
        Punchy.LOGGER.info("[Select Sequence] offhand hold stop gameTime={} holdActive={}", gameTimeStamp(player),
                offhandHoldActive);
        offhandHoldActive = false;
        class_1268 offHand = class_1268.field_5810;
        ArmAnimationOverrides.clear(offHand);
        HandItemOverrides.setHidden(offHand, false);
        selectHands.remove(offHand);
        selectStopDeadlines.remove(offHand);
        activeSelectClips.remove(offHand);
        if (player != null) {
            BoneAnimationController.stop(player, offHand, "Select", "hand_out");
            ensureIdleAfterAction(player, offHand);
        }
    }

    private void startOffhandAnimation(class_746 player) {
        // The first nested offhand animation ends any offhand hold in progress
        if (offhandAnimationDepth++ == 0) {
            needsOffhandLowerBootstrap = false;
            if (player != null && offhandHoldActive) {
                stopOffhandHold(player);
            }
        }
    }

    private void endOffhandAnimation() {
        // Guarded so an unmatched end cannot push the depth below zero, which would stop the next
        // start from taking the first-nest branch.
        if (offhandAnimationDepth > 0) {
            offhandAnimationDepth--;
        }
    }

    private void handleConsume(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopConsume(null);
            return;
        }

        // Only handle consumables if the item actually needs a proxy animation
        class_1799 mainHand = HandHelper.getConfiguredHandItem(player, class_1268.field_5808);
        class_1799 offHand = HandHelper.getConfiguredHandItem(player, class_1268.field_5810);
        if (!ProxyItemHelper.requiresProxy(mainHand) && !ProxyItemHelper.requiresProxy(offHand)) {
            stopConsume(player);
            return;
        }

        if (player.method_6115()) {
            class_1268 hand = resolveVisualHand(player, player.method_6058());
            final class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
            if (!ProxyItemHelper.requiresProxy(stack)) {
                // The item in the resolved visual hand may not need a proxy even when the other
                // hand does; in that case nothing is triggered and consuming stays as it was.
                return;
            }
            class_1799 activeStack = player.method_6030();
            class_1839 useAction = activeStack.method_7976();
            String anim = switch (useAction) {
                case field_8946 -> "drink";
                case field_8950 -> "eat";
                default -> null;
            };

            // Triggered only once per use; while consuming is set, later ticks of the same use do
            // nothing.
            if (anim != null && !consuming) {
                prioritizeMovementAnimation(player, hand);
                AnimatedTool.markNextActionHand(hand);
                BoneAnimationController.trigger(player, hand, "Consume", anim);
                consuming = true;
                consumingAnim = anim;
                consumeHand = hand;
            }

        } else if (consuming) {
            class_1268 finishedHand = stopConsume(player);
            // The player is known to be non-null here, so only a null finished hand can skip the
            // release transition.
            if (player != null && finishedHand != null) {
                class_1799 stack = HandHelper.getConfiguredHandItem(player, finishedHand);
                if (ProxyItemHelper.requiresProxy(stack)) {
                    playReleaseTransition(player, finishedHand);
                }
            }
        }
    }

    private class_1268 stopConsume(class_1657 player) {
        // Returns null when nothing was being consumed, so callers can tell that no release
        // transition is due.
        if (!consuming) return null;

        class_1268 finishedHand = consumeHand;

        // Stop consume animation using the correct hand and set the stop speed
        if (player != null && consumingAnim != null) {
            // The stop speed is marked just before the stop call, then reset below so it does not
            // carry over to later activations.
            AnimatedTool.markNextActivationSpeed(5.0);
            BoneAnimationController.stop(player, finishedHand, "Consume", consumingAnim);
        }

        consuming = false;
        consumingAnim = null;
        consumeHand = class_1268.field_5808;
        AnimatedTool.resetActivationSpeed();
        return finishedHand;
    }

    private void handleInspect(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) return;

        class_1799 mainStack = HandHelper.getConfiguredHandItem(player, class_1268.field_5808);

        // An inspect is dropped as soon as the main-hand item stops being eligible or no longer
        // matches the copy taken when it started.
        if (inspectActive && (!isInspectEligible(mainStack) || !inspectStacksMatch(mainStack, inspectStack))) {
            stopInspect(player);
        }

        if (inspectKey == null || !inspectKey.method_1436()) {
            return;
        }

        if (!isInspectEligible(mainStack)) {
            return;
        }

        // Any running inspect is stopped first, so a repeated key press restarts the clip.
        stopInspect(player);
        stopWalkForHands(player, EnumSet.of(class_1268.field_5808));
        AnimatedTool.markNextActionHand(class_1268.field_5808);
        this.inspectActive = true;
        this.inspectBlendTicks = 0;
        // A copy is kept because the live stack in the hand can change; the match check compares
        // against this snapshot.
        this.inspectStack = mainStack.method_7972();
        BoneAnimationController.trigger(player, class_1268.field_5808, "Inspect", "inspect_my_item");
        if (player.method_73183() != null) {
            double inspectDuration = clipDurationSeconds(player, class_1268.field_5808, "inspect_my_item");
            // Clip length in seconds becomes whole game ticks at 20 per second, at least one tick;
            // a 1.3 s clip rounds to 26 ticks, and a zero-length clip still stops one tick later.
            long durationTicks = Math.max(1L, Math.round(inspectDuration * 20.0));
            inspectStopGameTime = player.method_73183().method_75260() + durationTicks;
        } else {
            // Without a level there is no game time, so -1 means no timed stop and tickInspect
            // never completes the inspect on its own.
            inspectStopGameTime = -1L;
        }
    }

    private void tickInspect(class_310 client) {
        if (client == null || client.field_1687 == null) return;

        // The stop time must be positive, so -1 (no level at start) never matches here.
        if (inspectActive && inspectStopGameTime > 0L && client.field_1687.method_75260() >= inspectStopGameTime) {
            completeInspect(client.field_1724);
        }

        if (inspectBlendTicks > 0) {
            inspectBlendTicks--;
            if (inspectBlendTicks == 0 && client.field_1724 != null) {
                ensureIdleAfterAction(client.field_1724, class_1268.field_5808);
            }
        }

        if (walkOnWaterBlendTicks > 0) {
            walkOnWaterBlendTicks--;
            if (walkOnWaterBlendTicks == 0 && client.field_1724 != null) {
                stopWalkOnWater(client.field_1724);
                ensureIdleAfterAction(client.field_1724, class_1268.field_5808);
            }
        }
    }

    private void handleShieldUse(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopShieldUse(null);
            return;
        }

        if (!player.method_6115()) {
            stopShieldUse(player);
            return;
        }

        class_1799 active = player.method_6030();
        if (!isShield(active)) {
            stopShieldUse(player);
            return;
        }

        // This runs before the hand is resolved, so it happens on every tick a shield is in use.
        ensureHandsRaised(player);

        class_1268 hand = resolveVisualHand(player, player.method_6058());
        if (hand == null) {
            stopShieldUse(player);
            return;
        }

        // Only keep the blocking animation while the hand still needs a proxy animation
        class_1799 handStack = HandHelper.getConfiguredHandItem(player, hand);
        if (!ProxyItemHelper.requiresProxy(handStack)) {
            stopShieldUse(player);
            return;
        }

        // Set override for the shield hand
        HandItemOverrides.setOverride(hand, HandHelper.getConfiguredHandItem(player, hand));

        // The active hand changed, so the old hand's shield state is stopped before the new hand
        // starts.
        if (shieldActive && shieldHand != hand) {
            stopShieldUse(player);
        }

        if (!shieldActive) {
            startShieldUse(player, hand);
        }

        // Checked again after start-up work so a use that has ended does not leave the shield pose
        // on.
        if (shieldActive && !player.method_6115()) {
            stopShieldUse(player);
            return;
        }

        int currentHurt = player.field_6235;
        // The hurt timer only rises on a new hit; any increase since the last tick plays the
        // impact clip once.
        if (shieldActive && currentHurt > shieldHurtTime) {
            handleShieldImpact(player);
        }
        shieldHurtTime = currentHurt;

        monitorShieldDamage(player, hand);
    }

    private void monitorShieldDamage(class_746 player, class_1268 hand) {
        if (!shieldActive || player == null || hand == null) {
            return;
        }

        class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
        if (!isShield(stack)) {
            return;
        }

        int damage = stack.method_7919();
        // A shield taking durability damage also counts as a hit, catching blocks that do not
        // raise the hurt timer.
        if (damage > shieldItemDamage) {
            handleShieldImpact(player);
        }
        shieldItemDamage = damage;
    }

    private void startShieldUse(class_1657 player, class_1268 hand) {
        class_1268 resolvedHand = hand != null ? hand : class_1268.field_5808;
        prioritizeMovementAnimation(player, resolvedHand);
        AnimatedTool.markNextActionHand(resolvedHand);
        BoneAnimationController.trigger(player, resolvedHand, "Shield", "rise_shield");
        class_1799 stack = HandHelper.getConfiguredHandItem(player, resolvedHand);
        HandItemOverrides.setOverride(resolvedHand, stack);
        shieldActive = true;
        shieldHand = resolvedHand;
        // Starting values are taken now so that the current hurt timer and damage are not counted
        // as a fresh impact on the next tick.
        shieldHurtTime = player instanceof class_746 local ? local.field_6235 : 0;
        shieldItemDamage = stack.method_7919();
        stopIdleForHand(player, resolvedHand);
    }

    private void stopShieldUse(class_1657 player) {
        if (!shieldActive) {
            return;
        }

        if (player != null) {
            // Stop the shield raise pose and hold the idle_stop pose for its duration
            AnimatedTool.markNextActionHand(shieldHand);
            BoneAnimationController.trigger(player, shieldHand, "Shield", "idle_stop");
            // Any running transition is stopped, and its cleanup run, before this shield
            // transition takes its place.
            stopTransition(player);
            transitionActive = true;
            transitionHand = shieldHand;
            // The hand is copied into a local because shieldHand is reset to the main hand below,
            // before the cleanup runs.
            final class_1268 stoppedHand = shieldHand;
            transitionCleanup = () -> {
                BoneAnimationController.stop(player, stoppedHand, "Shield", "idle_stop");
                HandItemOverrides.clear(stoppedHand);
                // Resume normal offhand rendering after shield override ends
                if (stoppedHand == class_1268.field_5810 && offhandRenderOverrideActive) {
                    endOffhandRenderOverride();
                }
            };
            if (player.method_73183() != null) {
                double idleStopDuration = clipDurationSeconds(player, shieldHand, "idle_stop");
                long durationTicks = Math.max(1L, Math.round(idleStopDuration * 20.0));
                transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
            } else {
                transitionStopGameTime = -1L;
            }
            // Ensure the rise pose is stopped once idle_stop begins
            BoneAnimationController.stop(player, shieldHand, "Shield", "rise_shield");
        } else {
            HandItemOverrides.clear(shieldHand);
            if (shieldHand == class_1268.field_5810 && offhandRenderOverrideActive) {
                endOffhandRenderOverride();
            }
        }

        shieldActive = false;
        shieldHand = class_1268.field_5808;
        shieldHurtTime = 0;
        shieldItemDamage = -1;
    }

    private void handleShieldImpact(class_746 player) {
        if (!shieldActive || player == null) {
            return;
        }

        AnimatedTool.markNextActionHand(shieldHand);
        BoneAnimationController.trigger(player, shieldHand, "ShieldImpact", "shield_hit");
        shieldHurtTime = player.field_6235;
    }

    private boolean playReleaseTransition(class_746 player, class_1268 hand) {
        if (player == null || hand == null) return false;
        class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
        if (!ProxyItemHelper.requiresProxy(stack)) {
            stopTransition(player);
            return false;
        }

        // No release transition is played during a jump or while a landing is still timed; false
        // tells the caller nothing was started.
        if (jumpActive || !landingStopTimes.isEmpty()) {
            return false;
        }

        // The same hand already has a transition running, so it is not restarted.
        if (transitionActive && transitionHand == hand) {
            return true;
        }

        stopTransition(player);

        AnimatedTool.markNextActionHand(hand);
        BoneAnimationController.triggerActivation(player, hand, "transition_to_idle_punch");
        transitionActive = true;
        transitionHand = hand;
        if (player.method_73183() != null) {
            double transitionDuration = clipDurationSeconds(player, hand, "transition_to_idle_punch");
            long durationTicks = Math.max(1L, Math.round(transitionDuration * 20.0));
            transitionStopGameTime = player.method_73183().method_75260() + durationTicks;
        } else {
            transitionStopGameTime = -1L;
        }
        return true;
    }

    private void stopTransition(class_1657 player) {
        if (!transitionActive) {
            return;
        }

        if (player != null) {
            stopActivationLoop(player, transitionHand, "transition_to_idle_punch", false);
            ToolAnimationOverrides.clear(transitionHand);
        }

        // The cleanup is cleared after it runs so it cannot run twice, for example if
        // handleTransitionStopped comes next.
        if (transitionCleanup != null) {
            transitionCleanup.run();
            transitionCleanup = null;
        }

        transitionActive = false;
        transitionHand = class_1268.field_5808;
        transitionStopGameTime = -1L;
    }

    private void handleTransitionStopped(class_1268 hand) {
        if (!transitionActive) {
            return;
        }

        // A null hand means the transition's own hand; a stop reported for another hand is
        // ignored.
        class_1268 effective = hand != null ? hand : transitionHand;
        if (effective != transitionHand) {
            return;
        }

        if (transitionCleanup != null) {
            transitionCleanup.run();
            transitionCleanup = null;
        }

        transitionActive = false;
        transitionHand = class_1268.field_5808;
        transitionStopGameTime = -1L;

        ToolAnimationOverrides.clear(effective);

        class_310 client = class_310.method_1551();
        ensureIdleAfterAction(client.field_1724, effective);
    }

    private void ensureIdle(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            stopIdle(null);
            return;
        }

        for (class_1268 hand : class_1268.values()) {
            // The offhand is skipped while a hold is active so idle does not override the held
            // select pose.
            if (hand == class_1268.field_5810 && offhandHoldActive) {
                continue;
            }

            tryStartIdle(player, hand);
        }
    }

    private void primeIdleState(class_746 player) {
        if (player == null) {
            return;
        }

        idlePrimedThisSession = true;

        storeLastStack(class_1268.field_5808, HandHelper.getConfiguredMainHandItem(player));
        // The offhand stack is read directly from the player while the main hand uses the
        // configured item.
        storeLastStack(class_1268.field_5810, player.method_6079());

        tryStartIdle(player, class_1268.field_5808);
        tryStartIdle(player, class_1268.field_5810);
    }

    private void stopIdle(class_1657 player) {
        if (player != null) {
            for (class_1268 hand : idleHands) {
                BoneAnimationController.stop(player, hand, "Idle", idleClipName(hand));
            }
        }
        idleHands.clear();
        idleClips.clear();
    }

    public void stopIdleForHand(class_1657 player, class_1268 hand) {
        if (hand == null) {
            return;
        }

        String clip = idleClips.remove(hand);
        // The procedural "idle" clip is never triggered explicitly, so only named clips are
        // stopped here; the entry is dropped from both collections either way.
        if (idleHands.remove(hand) && player != null && clip != null && !"idle".equals(clip)) {
            BoneAnimationController.stop(player, hand, "Idle", clip);
        }
    }

    /**
     * A null hand counts as busy so idle is never started for it.
     */
    private boolean isHandBusy(class_1268 hand) {
        if (hand == null) {
            return true;
        }

        if (flintAndSteelDualActive && hand == flintAndSteelProxyHand) {
            return true;
        }

        // PUNCH and LOOP tie up the activation hand, USE ties up the use-animation hand; other
        // sources tie up neither.
        switch (activationSource) {
            case PUNCH:
            case LOOP:
                if (hand == activationHand) {
                    return true;
                }
                break;
            case USE:
                if (hand == useAnimationHand) {
                    return true;
                }
                break;
            default:
                break;
        }

        if (consuming && hand == consumeHand) {
            return true;
        }

        if (shieldActive && hand == shieldHand) {
            return true;
        }

        if (spyglassActive && hand == spyglassHand) {
            return true;
        }

        if (rangedChargeActive) {
            if (hand == rangedChargeWeaponHand) {
                return true;
            }
            // The arrow hand may be null when no second hand is involved in the charge.
            if (rangedChargeArrowHand != null && hand == rangedChargeArrowHand) {
                return true;
            }
        }

        if (rangedReleaseStopTimes.containsKey(hand)) {
            return true;
        }

        if (fallingHands.contains(hand)) {
            return true;
        }

        if (walkOnWaterActive && walkOnWaterHands.contains(hand)) {
            return true;
        }

        if (walkActive && walkingHands.contains(hand)) {
            return true;
        }

        // A jump keeps the hand busy both while running and while a stop time is still pending.
        if (jumpHands.contains(hand) || jumpStopTimes.containsKey(hand)) {
            return true;
        }

        if (landingStopTimes.containsKey(hand)) {
            return true;
        }

        if (swimmingHands.contains(hand) || fallToWaterHands.contains(hand)) {
            return true;
        }

        return false;
    }

    private void ensureIdleAfterAction(class_746 player, class_1268 hand) {
        if (player == null) {
            return;
        }

        if (hand != null && !(hand == class_1268.field_5810 && offhandHoldActive)) {
            tryStartIdle(player, hand);
        }

        // After the given hand, every hand is checked again, since ending one action may free the
        // other.
        ensureIdle(class_310.method_1551());
    }

    // Intentionally does nothing
    private void applyIdleSpringImpulse(class_1268 hand) {}

    private void applyIdleSpringImpulse(class_1268 hand, float strength) {
        if (hand == null) {
            return;
        }

        IdleSpringState state = idleSpringState(hand);
        if (state != null) {
            state.impulse(strength);
        }
    }

    private void applyWalkSpringImpulse(class_1268 hand, double speed) {
        if (hand == null) {
            return;
        }

        WalkSpringState state = walkSpringState(hand);
        if (state != null) {
            state.impulse(speed);
        }
    }

    private void tryStartIdle(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return;
        }

        if (hand == class_1268.field_5810 && offhandHoldActive) {
            return;
        }

        // Idle waits while a transition to idle is still running for this hand.
        if (hasIdleTransitionInFlight(hand)) {
            return;
        }

        class_1799 stack = HandHelper.getConfiguredHandItem(player, hand);
        // Only play idle if item requires proxy animation
        if (stack == null || !ProxyItemHelper.requiresProxy(stack)) {
            stopIdleForHand(player, hand);
            return;
        }

        if (isHandBusy(hand)) {
            stopIdleForHand(player, hand);
            return;
        }

        String nextClip = idleClipForHand(stack);

        boolean nextIsProceduralIdle = "idle".equals(nextClip);

        // The hand already idles; only a change of clip, such as taking or putting away a lantern,
        // needs work.
        if (idleHands.contains(hand)) {
            String currentClip = idleClips.get(hand);
            if (!nextClip.equals(currentClip)) {
                AnimatedTool.markNextActionHand(hand);
                // Only non-procedural clips are triggered explicitly
                if (!nextIsProceduralIdle) {
                BoneAnimationController.triggerActivation(player, hand, nextClip);
                } else {
                    // If we're switching from a one-shot clip back to procedural idle, stop the previous clip
                    if (currentClip != null && !"idle".equals(currentClip)) {
                        BoneAnimationController.stopActivation(player, hand, currentClip);
                    }
                }
                idleClips.put(hand, nextClip);
            }
            return;
        }

        AnimatedTool.markNextActionHand(hand);
        // Same rule: only trigger explicit clips
        if (!nextIsProceduralIdle) {
        BoneAnimationController.triggerActivation(player, hand, nextClip);
        }
        idleHands.add(hand);
        idleClips.put(hand, nextClip);
    }

    private String idleClipName(class_1268 hand) {
        // A null hand reads the main-hand entry; a hand with no entry reports the procedural
        // "idle".
        return idleClips.getOrDefault(hand == null ? class_1268.field_5808 : hand, "idle");
    }

    private String idleClipForHand(class_1799 stack) {
        if (isLantern(stack)) {
            return "idle_lantern";
        }
        return "idle";
    }

    private String walkClipForHand(class_1799 stack) {
        if (isLantern(stack)) {
            return "walk_lantern";
        }
        return "walk";
    }

    private static boolean isLantern(class_1799 stack) {
        if (stack == null) {
            return false;
        }
        if (stack.method_31574(class_1802.field_16539) || stack.method_31574(class_1802.field_22016)) {
            return true;
        }
        // Items that are neither lantern count as lanterns when the resolver marks them as
        // pendulum flowers, so they get the lantern idle and walk clips.
        return ToolKindResolver.isPendulumFlower(stack);
    }

    /** Defines the full pose of the lantern */
    public record LanternPose(
            float rotX, float rotY, float rotZ,
            float offX, float offY, float offZ
    ) {
        public static final LanternPose ZERO = new LanternPose(0, 0, 0, 0, 0, 0);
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
        if (inst == null || cameraTiltDisabledDepth > 0) {
            return 0f;
        }
        float deg = (hand == class_1268.field_5810) ? inst.cameraTiltOffSmoothDeg : inst.cameraTiltMainSmoothDeg;
        return (float) Math.toRadians(deg);
    }

    /**
     * Turns the camera tilt off until the returned guard is closed; guards nest.
     */
    public static AutoCloseable pushDisableCameraTilt() {
        cameraTiltDisabledDepth++;
        return () -> cameraTiltDisabledDepth--;
    }

    /**
     * The camera-lag yaw in radians, before the per-hand tilt clamps; 0 before an instance exists.
     */
    public static float cameraAnchorYawRadiansRaw() {
        PunchyClient inst = INSTANCE;
        return inst == null ? 0f : (float) Math.toRadians(inst.yawLag);
    }

    public static float cameraAnchorPitchRadiansRaw() {
        PunchyClient inst = INSTANCE;
        return inst == null ? 0f : (float) Math.toRadians(inst.pitchLag);
    }

    public static class_243 cameraTiltOffset(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst == null || cameraTiltDisabledDepth > 0) {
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
        return leftHand ? LANTERN_LEFT_DELTA_X : LANTERN_RIGHT_DELTA_X;
    }

    public static float lanternGripDeltaY() {
        return LANTERN_DELTA_Y;
    }

    public static float lanternGripDeltaZ() {
        return LANTERN_DELTA_Z;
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

    public static float sneakOffset(class_1268 hand) {
        // Every static entry point reads INSTANCE once into a local, so a concurrent clear cannot
        // make it null between check and call.
        PunchyClient inst = INSTANCE;
        if (inst == null) {
            return 0.0F;
        }
        // A null hand is treated as the main hand, the same as in the select-suppression helpers.
        SneakSpringState state = inst.sneakSprings.get(hand == null ? class_1268.field_5808 : hand);
        return state == null ? 0.0F : state.offset();
    }

    public static JumpSpringPivot jumpSpringPivot() {
        return SPRING_PIVOT;
    }

    private static String randomizeLoopClip(String clip) {
        return randomizeLoopClip(clip, null);
    }

    private static String randomizeLoopClip(String clip, String avoid) {
        if (clip != null && !clip.isEmpty()) {
            String variant;
            switch (clip) {
                case "sway_forward":
                    variant = rollWeightedVariant("sway_forward", "sway_forward_2", "sway_forward_3", SWAY_PRIMARY_WEIGHT, SWAY_SECONDARY_WEIGHT, avoid);
                    break;
                case "sway_sideways":
                    variant = rollWeightedVariant("sway_sideways", "sway_sideways_2", "sway_sideways_3", SWAY_PRIMARY_WEIGHT, SWAY_SECONDARY_WEIGHT, avoid);
                    break;
                default:
                    variant = clip;
                    break;
            }
            return variant;
        }
        return clip;
    }

    private enum LeftActionProfile {
        TOOL_SWAY,
        PUNCH_ONLY,
        SWORD,
        TRIDENT,
        MACE,
        SPEAR
    }

    private static String resolveAttackClip(class_1799 stack, boolean entityTarget, String avoid) {
        LeftActionProfile profile = resolveLeftActionProfile(stack);
        switch (profile) {
            case TOOL_SWAY:
                return "attack";
            case PUNCH_ONLY:
                return entityTarget ? "punch_attack" : "mining";
            case SWORD:
                return randomSwordClip(avoid);
            case TRIDENT:
                return "trident_attack";
            case MACE:
                return "attack_mace";
            case SPEAR:
                return "spear_attack";
            default:
                return "mining";
        }
    }

    private static String randomSwordClip(String avoid) {
        if (SWORD_ATTACK_VARIANTS.length == 0) {
            return "attack";
        }
        // Four random picks are tried to skip the previous sword clip; with three variants the
        // chance that all four hit it is (1/3)^4, about 1.2%, and then the same clip repeats.
        for (int attempt = 0; attempt < 4; attempt++) {
            String pick = SWORD_ATTACK_VARIANTS[ThreadLocalRandom.current().nextInt(SWORD_ATTACK_VARIANTS.length)];
            if (avoid == null || !avoid.equals(pick)) {
                return pick;
            }
        }
        // Reached only after avoid matched four times, so the repeated clip is returned instead of
        // an empty value.
        return avoid == null ? "attack" : avoid;
    }

    private static String rollWeightedVariant(String primary, String secondary, String tertiary) {
        return rollWeightedVariant(primary, secondary, tertiary, SWAY_PRIMARY_WEIGHT, SWAY_SECONDARY_WEIGHT, null);
    }

    private static String rollWeightedVariant(String primary, String secondary, String tertiary, double primaryWeight,
            double secondaryWeight, String avoid) {
        // The tertiary weight is whatever is left of 1.0; with the default 0.85 and 0.15 it is
        // zero, so the tertiary variant is only picked if the roll lands within float error of
        // 1.0.
        double tertiaryWeight = 1.0 - (primaryWeight + secondaryWeight);
        // Up to four rolls are tried to avoid repeating the previous clip; if every roll hits the
        // avoided clip it is returned anyway rather than returning nothing.
        for (int attempt = 0; attempt < 4; attempt++) {
            double roll = ThreadLocalRandom.current().nextDouble();
            String pick;
            if (roll < primaryWeight) {
                pick = primary;
            } else if (roll < primaryWeight + secondaryWeight) {
                pick = secondary;
            } else {
                pick = tertiary;
            }
            if (avoid == null || !Objects.equals(pick, avoid)) {
                return pick;
            }
        }
        // With no avoid value the loop always returns on its first pass, so the primary fallback
        // is reached only if avoid was set and rolled four times.
        return avoid == null ? primary : avoid;
    }

    private static int resolveUseAnimationTicks(String clip) {
        if (isBucketClip(clip)) {
            return BUCKET_USE_ANIMATION_TICKS;
        }
        return USE_ANIMATION_TICKS;
    }

    private int resolveUseAnimationTicks(class_746 player, class_1268 hand, String clip) {
        // "insert" skips the clip-length lookup and always reports 8 ticks.
        if ("insert".equals(clip)) {
            return 8;
        }
        double seconds = clipDurationSeconds(player, hand, clip);
        double effective = seconds;
        // Clips shorter than 0.4 s are stretched to 0.4 s, so a 0.3 s clip gives ceil(0.4 * 20) =
        // 8 ticks and a 1.23 s clip gives ceil(24.6) = 25 ticks.
        if (effective < 0.4) {
            effective = 0.4;
        }
        int ticks = (int) Math.ceil(effective * 20.0);
        // Never fewer than 8 ticks, which matches the fixed 8 returned for "insert" above.
        int resolvedTicks = Math.max(8, ticks);
        return resolvedTicks;
    }

    private static boolean isBucketClip(String clip) {
        return "bucket_fill".equals(clip) || "bucket_throw".equals(clip);
    }

    private void suppressNextSelect(class_1268 hand) {
        selectSuppressionHands.add(hand == null ? class_1268.field_5808 : hand);
    }

    /**
     * The flag is cleared as it is read, so one suppression skips exactly one select.
     */
    private boolean consumeSelectSuppression(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        return selectSuppressionHands.remove(resolved);
    }

    private void storeLastStack(class_1268 hand, class_1799 stack) {
        // A copy of the stack is stored, so later changes to the live stack don't alter what is
        // compared against on the next swap.
        class_1799 snapshot = stack == null ? class_1799.field_8037 : stack.method_7972();
        if (hand == class_1268.field_5808) {
            lastMainhandStack = snapshot;
        } else {
            lastOffhandStack = snapshot;
        }
        // The displayed main-hand stack follows the last stack only while no swap is running;
        // mid-swap it keeps showing the old item until the swap ends.
        if (hand == class_1268.field_5808 && mainHandSwapState.stage == MainHandSwapStage.IDLE) {
            mainHandSwapState.displayed = snapshot;
            mainHandSwapState.pending = class_1799.field_8037;
            mainHandSwapState.restartAfterRaise = false;
        }
    }

    private class_1799 lastStackForHand(class_1268 hand) {
        return hand == class_1268.field_5810 ? lastOffhandStack : lastMainhandStack;
    }

    private class_1799 stackForClipResolution(class_1799 currentStack, class_1268 hand) {
        class_1799 previous = lastStackForHand(hand);
        if (previous != null && !previous.method_7960()) {
            boolean previousDiffers = currentStack == null || currentStack.method_7960()
                    || previous.method_7909() != currentStack.method_7909();
            // A bucket that was just replaced by a different item (or emptied) still drives clip
            // choice, so the bucket animation plays out after the contents change.
            if (previousDiffers && isBucket(previous)) {
                return previous;
            }
            return currentStack;
        }
        return currentStack;
    }

    private void resetMainHandSwapState() {
        // The offhand override and any main-hand hide are cleared as well, so a reset never leaves
        // an item hidden.
        pendingOffhandLowerSync = false;
        endOffhandRenderOverride();
        class_1799 fallback = lastMainhandStack == null ? class_1799.field_8037 : lastMainhandStack;
        mainHandSwapState.reset(fallback);
        clearMainHandSwapHide();
    }

    private void clearMainHandSwapHide() {
        // The hidden flag is only cleared when this code set it, so hides owned by other callers
        // are left alone.
        if (mainHandHiddenForSwap) {
            HandItemOverrides.setHidden(class_1268.field_5808, false);
            mainHandHiddenForSwap = false;
        }
    }

    private class_1799 currentMainHandOverride(class_1799 fallback) {
        class_1799 safeFallback = fallback == null ? class_1799.field_8037 : fallback;
        class_1799 previous = lastMainhandStack == null ? class_1799.field_8037 : lastMainhandStack;
        if (mainHandSwapState.stage == MainHandSwapStage.IDLE) {
            // While idle the previous main-hand stack is shown if it differs from the fallback, so
            // the new item only appears once the swap state moves on.
            if (!class_1799.method_31577(previous, safeFallback)) {
                return previous;
            }
            return safeFallback;
        }
        return mainHandSwapState.displayedOr(safeFallback);
    }

    private class_1799 stackForAttackResolution(class_1799 currentStack, class_1268 hand) {
        // When the bone proxy item is held, attack clips are chosen from the last real stack so
        // the right weapon animation plays.
        if (currentStack != null && currentStack.method_7909() == Punchy.boneProxy()) {
            class_1799 previous = lastStackForHand(hand);
            if (previous != null && !previous.method_7960()) {
                return previous;
            }
        }
        return currentStack;
    }

    private static String resolveBlockLoopClip(class_1799 stack) {
        if (stack == null) {
            return "mining";
        }
        switch (resolveLeftActionProfile(stack)) {
            case TOOL_SWAY:
                return resolveToolLoopClip(stack);
            case PUNCH_ONLY:
            case SWORD:
            case TRIDENT:
            case MACE:
            case SPEAR:
                return "mining";
            default:
                return "mining";
        }
    }

    private static boolean isToolSwayItem(class_1799 stack) {
        if (stack != null && !stack.method_7960()) {
            // Tridents, swords and spears are excluded even when they also carry a tool tag, so
            // they keep their own attack profiles.
            if (!(stack.method_7909() instanceof class_1835) && !isSwordItem(stack)
                    && !stack.method_31573(class_3489.field_63257)) {
                return stack.method_31573(class_3489.field_42614) || stack.method_31573(class_3489.field_42613)
                        || stack.method_31573(class_3489.field_42612) || stack.method_31573(class_3489.field_42615);
            }
            return false;
        }
        return false;
    }

    private static String resolveToolLoopClip(class_1799 stack) {
        if (stack != null && !stack.method_7960()) {
            // Order matters: an item with both tags gets "sway_sideways" before "sway_digging" is
            // checked.
            if (stack.method_31573(class_3489.field_42612)) {
                return "sway_sideways";
            }
            if (stack.method_31573(class_3489.field_42615)) {
                return "sway_digging";
            }
            return "sway_forward";
        }
        return "sway_forward";
    }

    private static LeftActionProfile resolveLeftActionProfile(class_1799 stack) {
        if (stack == null) {
            return LeftActionProfile.PUNCH_ONLY;
        }
        if (stack.method_7909() instanceof class_1835) {
            return LeftActionProfile.TRIDENT;
        }
        if (stack.method_7909() instanceof class_9362) {
            return LeftActionProfile.MACE;
        }
        // Spear is checked before sword so an item that is both gets the spear profile; the second
        // spear check below is only reached when the first is false, so it never matches.
        if (stack.method_31573(class_3489.field_63257)) {
            return LeftActionProfile.SPEAR;
        }
        if (isSwordItem(stack)) {
            return LeftActionProfile.SWORD;
        }
        if (stack.method_31573(class_3489.field_63257)) {
            return LeftActionProfile.SPEAR;
        }
        // An item with none of the four tool tags falls back to punching.
        if (!stack.method_31573(class_3489.field_42614) && !stack.method_31573(class_3489.field_42615)
                && !stack.method_31573(class_3489.field_42612) && !stack.method_31573(class_3489.field_42613)) {
            return LeftActionProfile.PUNCH_ONLY;
        }
        return LeftActionProfile.TOOL_SWAY;
    }

    private void updateLanternPhysics(class_310 client) {
        class_746 player = client.field_1724;
        class_1268[] hands = class_1268.values();
        LanternPhysicsState[] states = new LanternPhysicsState[hands.length];
        LanternGripState[] gripStates = new LanternGripState[hands.length];
        boolean[] physicsFlags = new boolean[hands.length];
        boolean[] leftFlags = new boolean[hands.length];
        boolean[] gripTargets = new boolean[hands.length];
        long now = System.nanoTime();
        float rawDt = Math.max(0.0F, (now - lastLanternTickTime) / 1E09F);
        lastLanternTickTime = now;
        // While the game is paused the elapsed time is discarded, so the lantern does not jump
        // forward on resume.
        if (client.method_1493()) {
            rawDt = 0.0F;
        }
        for (int i = 0; i < hands.length; i++) {
            class_1268 hand = hands[i];
            LanternPhysicsState state = lanternPhysics.computeIfAbsent(hand, h -> new LanternPhysicsState());
            states[i] = state;
            LanternGripState gripState = lanternGrips.computeIfAbsent(hand, h -> new LanternGripState());
            gripStates[i] = gripState;
            boolean active = false;
            if (player != null) {
                class_1799 held = HandHelper.getConfiguredHandItem(player, hand);
                active = held != null && !held.method_7960() && isLantern(held) && ProxyItemHelper.requiresProxy(held);
            } else {
                // With no player the lantern state and grip blend are reset so they start from
                // rest when a player appears.
                state.reset();
                gripState.reset();
            }
            boolean left = hand == class_1268.field_5810;
            leftFlags[i] = left;
            physicsFlags[i] = active && Punchy.JUMP_PHYSICS_ENABLED;
            gripTargets[i] = active;
            if (player != null) {
                state.setBasePose(player, hand);
            }
        }
        for (int i = 0; i < hands.length; i++) {
            LanternGripState gripState = gripStates[i];
            if (gripState != null) {
                // The grip blend uses the raw frame time rather than the fixed steps, so it keeps
                // easing even when jump physics is disabled.
                gripState.tick(gripTargets[i], rawDt);
            }
        }
        if (Punchy.JUMP_PHYSICS_ENABLED && player != null && player.method_73183() != null) {
            // Fixed 60 Hz steps, at most 8 per frame
            lanternTimeRemainder = class_3532.method_15363(lanternTimeRemainder + rawDt, 0.0F, 0.5F);
            float targetStep = 0.016666668F;
            long gameTime = player.method_73183().method_75260();
            int guard = 0;
            while (lanternTimeRemainder >= targetStep && guard < 8) {
                lanternTimeRemainder -= targetStep;
                guard++;
                for (int i = 0; i < hands.length; i++) {
                    LanternPhysicsState state = states[i];
                    if (state != null) {
                        state.tick(player, physicsFlags[i], leftFlags[i], lastCameraYawDelta, lastCameraPitchDelta,
                                targetStep, gameTime);
                    }
                }
            }
            // Returning here keeps the banked remainder; any other path clears it so stale time is
            // not spent when physics turns back on.
            return;
        }
        lanternTimeRemainder = 0.0F;
    }

    private void updateJumpSprings(class_310 client) {
        if (!Punchy.JUMP_PHYSICS_ENABLED) {
            resetJumpSpringStates();
            return;
        }
        long now = System.nanoTime();
        float rawDt = Math.max(0.0F, (now - lastSpringTickTime) / 1E09F);
        lastSpringTickTime = now;
        if (client.method_1493()) {
            rawDt = 0.0F;
        }
        // Same fixed 60 Hz stepping as the lantern: the remainder is clamped to 0.5 s and at most
        // 8 steps run per call.
        springTimeRemainder = class_3532.method_15363(springTimeRemainder + rawDt, 0.0F, 0.5F);
        float targetStep = 0.016666668F;
        class_1268[] hands = class_1268.values();
        class_746 player = client.field_1724;
        JumpSpringState[] states = new JumpSpringState[hands.length];
        SneakSpringState[] sneakStates = new SneakSpringState[hands.length];
        boolean[] activeFlags = new boolean[hands.length];
        boolean[] leftFlags = new boolean[hands.length];
        boolean[] sneakFlags = new boolean[hands.length];
        // Sneak springs follow the player's sneaking only for hands whose item needs a proxy.
        boolean playerSneaking = player != null && player.method_18276();
        for (int i = 0; i < hands.length; i++) {
            class_1268 hand = hands[i];
            states[i] = jumpSpringState(hand);
            leftFlags[i] = hand == class_1268.field_5810;
            boolean active = player != null
                    && ProxyItemHelper.requiresProxy(HandHelper.getConfiguredHandItem(player, hand));
            activeFlags[i] = active;
            SneakSpringState sneakState = sneakSpringState(hand);
            sneakStates[i] = sneakState;
            boolean sneakActive = playerSneaking && active;
            sneakState.setSneaking(sneakActive);
            sneakFlags[i] = sneakActive;
        }
        int guard = 0;
        class_1937 level = client.field_1687;
        // Long.MIN_VALUE marks "no level" and is turned into -1 for logging, which stops
        // tick-based re-logging.
        long tick = level != null ? level.method_75260() : Long.MIN_VALUE;
        while (springTimeRemainder >= targetStep && guard < 8) {
            springTimeRemainder -= targetStep;
            guard++;
            for (int i = 0; i < hands.length; i++) {
                JumpSpringState state = states[i];
                state.tick(activeFlags[i], leftFlags[i], targetStep);
                long logTick = tick != Long.MIN_VALUE ? tick : -1L;
                logJumpSpringPose(hands[i], state.snapshot(), activeFlags[i], sneakFlags[i], leftFlags[i], logTick,
                        guard);
                SneakSpringState sneakState = sneakStates[i];
                if (sneakState != null) {
                    sneakState.tick(targetStep);
                }
            }
        }
    }

    private void updateIdleSprings(class_310 client) {
        if (client == null) {
            resetIdleSpringStates();
            return;
        }
        long now = System.nanoTime();
        float rawDt = Math.max(0.0F, (now - lastIdleTickTime) / 1E09F);
        lastIdleTickTime = now;
        if (client.method_1493()) {
            rawDt = 0.0F;
        }
        // Idle springs use the same clamp of 0.5 s and at most 8 fixed 1/60 s steps per call.
        idleTimeRemainder = class_3532.method_15363(idleTimeRemainder + rawDt, 0.0F, 0.5F);
        float targetStep = 0.016666668F;
        class_1268[] hands = class_1268.values();
        class_746 player = client.field_1724;
        boolean[] activeFlags = new boolean[hands.length];
        boolean[] leftFlags = new boolean[hands.length];
        for (int i = 0; i < hands.length; i++) {
            class_1268 hand = hands[i];
            leftFlags[i] = hand == class_1268.field_5810;
            class_1799 held = player != null ? HandHelper.getConfiguredHandItem(player, hand) : class_1799.field_8037;
            activeFlags[i] = held != null && !held.method_7960() && ProxyItemHelper.requiresProxy(held);
        }
        int guard = 0;
        while (idleTimeRemainder >= targetStep && guard < 8) {
            idleTimeRemainder -= targetStep;
            guard++;
            for (int i = 0; i < hands.length; i++) {
                IdleSpringState state = idleSpringState(hands[i]);
                if (state != null) {
                    state.tick(activeFlags[i], leftFlags[i], targetStep);
                }
            }
        }
    }

    private void logJumpSpringPose(class_1268 hand, JumpSpringPose pose, boolean active, boolean sneaking,
            boolean leftHand, long tick, int iteration) {
        JumpSpringPose lastPose = lastLoggedJumpSpringPoses.get(hand);
        boolean changed = lastPose == null || Math.abs(pose.rotX() - lastPose.rotX()) > 0.01F
                || Math.abs(pose.rotZ() - lastPose.rotZ()) > 0.01F || Math.abs(pose.offY() - lastPose.offY()) > 0.005F;
        // An unchanged pose is recorded at most once every 10 game ticks, and never when either
        // tick is unknown (negative); a change beyond 0.01 rotation or 0.005 offset is always
        // recorded.
        if (!changed && (tick < 0L || lastJumpSpringLogTick < 0L || tick - lastJumpSpringLogTick < 10L)) {
            return;
        }
        lastLoggedJumpSpringPoses.put(hand, pose);
        if (tick >= 0L) {
            lastJumpSpringLogTick = tick;
        }
    }

    public static void onPunchImpact() {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.handlePunchImpact();
        }
    }

    public static void onAnimationTriggered(class_1657 player, class_1268 hand, String controller, String clip, long instanceId) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.recordAnimationStart(player, hand, controller, clip, instanceId);
        }
    }

    public static void onAnimationStopped(class_1657 player, class_1268 hand, String controller, String clip, long instanceId) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.recordAnimationStop(player, hand, controller, clip, instanceId);
        }
    }

    public static void onAnimationKeyframe(String controller, String clip, String label, double animationTick) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.recordAnimationKeyframe(controller, clip, label, animationTick);
        }
    }

    public static void onArrowInstruction(boolean equip) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.handleArrowInstruction(equip);
        }
    }

    private void stopInspect(class_746 player) {
        if (!inspectActive) {
            return;
        }
        inspectActive = false;
        inspectStack = class_1799.field_8037;
        inspectStopGameTime = -1L;
        inspectBlendTicks = 0;
        if (player != null) {
            BoneAnimationController.stop(player, class_1268.field_5808, "Inspect", "inspect_my_item");
            // An interrupted inspect stops its clip at once and returns to idle.
            ensureIdleAfterAction(player, class_1268.field_5808);
        }
    }

    private void completeInspect(class_746 player) {
        if (!inspectActive) {
            return;
        }
        inspectActive = false;
        inspectStack = class_1799.field_8037;
        inspectStopGameTime = -1L;
        // A completed inspect leaves the clip running and sets a blend-out of at least 8 ticks.
        inspectBlendTicks = Math.max(inspectBlendTicks, INSPECT_BLEND_TICKS);
    }

    /**
     * Only bows, tridents, maces, spears and the tagged tool and weapon items can be inspected;
     * empty or null stacks never can.
     */
    private static boolean isInspectEligible(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        class_1792 item = stack.method_7909();
        return item instanceof class_1753
            || item instanceof class_1835
            || item instanceof class_9362
            || stack.method_31573(class_3489.field_42611)
            || stack.method_31573(class_3489.field_63257)
            || stack.method_31573(class_3489.field_42614)
            || stack.method_31573(class_3489.field_42612)
            || stack.method_31573(class_3489.field_42613)
            || stack.method_31573(class_3489.field_42615);
    }

    /**
     * Matches by item only, ignoring count and components. Two empty stacks match, and null
     * matches only null.
     */
    private static boolean inspectStacksMatch(class_1799 stackA, class_1799 stackB) {
        if (stackA == stackB) {
            return true;
        }
        if (stackA == null || stackB == null) {
            return false;
        }
        if (stackA.method_7960() && stackB.method_7960()) {
            return true;
        }
        return stackA.method_7909() == stackB.method_7909();
    }

    /**
     * Static entry points do nothing until INSTANCE is set.
     */
    public static void onCrossbowItemVisibility(class_1268 hand, boolean hidden) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.handleCrossbowItemVisibility(hand, hidden);
        }
    }

    public static void onBowAnimationGate() {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.releaseBowSpriteSuppression();
        }
    }

    public static void onSpyglassInstruction() {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.allowSpyglassZoom();
        }
    }

    public static void onUseHandLocked(class_1268 hand, class_1799 stack) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            // The locked stack is copied, so later changes to the held stack do not change the
            // locked one.
            inst.lockedUseHand = hand == null ? class_1268.field_5808 : hand;
            inst.lockedUseStack = stack == null ? class_1799.field_8037 : stack.method_7972();
        }
    }

    public static void onFlintAndSteelArmIn(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.handleFlintAndSteelArmIn(hand);
        }
    }

    public static void onFlintAndSteelArmOut(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.handleFlintAndSteelArmOut(hand);
        }
    }

    public static void onFlintAndSteelSpark(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.handleFlintAndSteelSpark(hand);
        }
    }

    public static void onShieldImpact(class_746 player) {
        PunchyClient inst = INSTANCE;
        if (inst != null) {
            inst.handleShieldImpact(player);
        }
    }

    /**
     * Zoom can be allowed only while the spyglass is active; the flag is not set otherwise.
     */
    private void allowSpyglassZoom() {
        if (spyglassActive) {
            spyglassZoomAllowed = true;
        }
    }

    public static boolean isBowHandSuppressed(class_1268 hand) {
        PunchyClient inst = INSTANCE;
        return inst != null && inst.isSpriteSuppressedFor(hand);
    }

    public static boolean shouldHoldBowAnimation(class_1268 hand, class_1799 stack) {
        PunchyClient inst = INSTANCE;
        return inst != null && inst.shouldHoldBowAnimationFor(hand, stack);
    }

    public static boolean shouldBlockSpyglassZoom(class_746 player) {
        PunchyClient inst = INSTANCE;
        return inst != null && inst.isSpyglassZoomSuppressed(player);
    }

    /**
     * Holding the bow animation applies only to the hand whose sprite is suppressed, and only for
     * a bow or crossbow item or use action.
     */
    private boolean shouldHoldBowAnimationFor(class_1268 hand, class_1799 stack) {
        if (!isSpriteSuppressedFor(hand)) {
            return false;
        }
        // Hold for bow or crossbow use actions, and for bow or crossbow items
        if (stack == null || stack.method_7960()) {
            return false;
        }
        class_1839 animation = stack.method_7976();
        if (animation == class_1839.field_8953 || animation == class_1839.field_8947) {
            return true;
        }
        class_1792 item = stack.method_7909();
        if (item instanceof class_1753 || item instanceof class_1764) {
            return true;
        }
        return false;
    }

    /**
     * Zoom is blocked only while the spyglass is active, zoom has not been allowed yet, and the
     * player is using a spyglass.
     */
    private boolean isSpyglassZoomSuppressed(class_746 player) {
        if (!spyglassActive || spyglassZoomAllowed) {
            return false;
        }
        if (player == null || !player.method_6115()) {
            return false;
        }
        class_1799 stack = player.method_6030();
        return stack != null && stack.method_7909() instanceof class_5538;
    }

    private void handlePunchImpact() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // Pressing attack again here only applies to activations started by a punch.
        if (activationSource != ActivationSource.PUNCH) {
            return;
        }
        client.field_1690.field_1886.method_1434();
    }

    private void recordAnimationStart(class_1657 player, class_1268 hand, String controller, String clip, long instanceId) {
        if (player == null || player.method_73183() == null) {
            return;
        }
        if (clip == null || clip.isEmpty()) {
            return;
        }
        class_1268 safeHand = hand == null ? class_1268.field_5808 : hand;
        String normalizedClip = normalizeClipKey(clip);
        boolean isIdleController = "Idle".equals(controller);
        // Idle-transition state for the hand survives only when the clip is itself an idle
        // transition, or when the Idle controller starts while that hand has a pending transition
        // source; any other start clears it.
        if (!isIdleTransitionClip(normalizedClip) && (!isIdleController || !pendingIdleTransitionSources.containsKey(safeHand))) {
            clearIdleTransitionState(safeHand);
        }
        long gameTime = player.method_73183().method_75260();
        // The run key uses the tracking form of the clip name, so the stop and keyframe lookups
        // must build the key with clipKeyForTracking as well, or they will not find this entry.
        String trackingClip = clipKeyForTracking(clip);
        AnimationRunKey key = new AnimationRunKey(instanceId, controller, trackingClip);
        double clipSeconds = clipDurationSeconds(player, safeHand, clip);
        // Expected length in ticks at 20 ticks per second, never below 1. A 0.5 s clip at speed
        // factor 2.0 lasts 0.25 s, and 0.25 * 20 rounds to 5 ticks.
        long expectedTicks = Math.max(1L, Math.round(clipSeconds * 20.0D));
        AnimationRunInfo info = new AnimationRunInfo(gameTime, System.nanoTime(), safeHand, expectedTicks,
            clipSeconds);
        animationRuns.put(key, info);
        handleOffhandAnimationStart(player, hand, controller, clip, normalizedClip);
    }

    private void handleOffhandAnimationStart(class_1657 player, class_1268 hand, String controller, String clip,
        String normalizedClip) {
        class_1268 resolvedHand = (hand == null) ? inferHandFromClip(clip) : hand;
        if (resolvedHand != class_1268.field_5810) {
            return;
        }
        if (normalizedClip == null || normalizedClip.isEmpty()) {
            return;
        }
        class_746 local = (player instanceof class_746 lp) ? lp : class_310.method_1551().field_1724;
        if (local == null) {
            return;
        }
        if ("hand_out".equals(normalizedClip)) {
            return;
        }
        startOffhandAnimation(local);
    }

    private void recordAnimationStop(class_1657 player, class_1268 hand, String controller, String clip, long instanceId) {
        long gameTime = (player != null && player.method_73183() != null) ? player.method_73183().method_75260() : 0L;
        String normalizedClip = normalizeClipKey(clip);
        AnimationRunKey key = new AnimationRunKey(instanceId, controller, clipKeyForTracking(clip));
        AnimationRunInfo info = animationRuns.remove(key);
        boolean isTransitionClip = clip != null && clip.startsWith("transition");
        // No recorded run for this key, for example a stop without a matching start. Idle
        // bookkeeping still runs on a fallback hand so queued transitions and flint-and-steel
        // cleanup are not left pending.
        if (info == null) {
            class_1268 fallbackHand = hand == null ? class_1268.field_5808 : hand;
            onQueuedIdleClipStopped(fallbackHand, clip);
            onSourceClipStoppedForIdle(fallbackHand, clip);
            if ("Activation".equals(controller) && isTransitionClip) {
                handleTransitionStopped(hand);
            }
            if (flintAndSteelCleanupPending && fallbackHand == flintAndSteelProxyHand && "insert".equals(normalizedClip)) {
                finalizeFlintAndSteelCleanup(false);
            }
            queueIdleBlendIfNeeded(fallbackHand, null, controller);
            return;
        }
        class_1268 safeHand = hand == null ? info.hand() : hand;
        boolean offhandClip = safeHand == class_1268.field_5810;
        // The finally block makes endOffhandAnimation run on every exit path for an off-hand clip,
        // including the early returns below.
        try {
            queueIdleTransitionAfterClip(safeHand, controller, clip);
            onQueuedIdleClipStopped(safeHand, clip);
            onSourceClipStoppedForIdle(safeHand, clip);
            if ("Activation".equals(controller)) {
                class_310 client = class_310.method_1551();
                class_746 local = (client != null) ? client.field_1724 : null;
                // Only the hand that started the current activation may finish it; a stop from the
                // other hand leaves the punch or use state alone.
                if (activationSource == ActivationSource.PUNCH && safeHand == activationHand) {
                    finalizePunch(local, safeHand);
                } else if (activationSource == ActivationSource.USE && safeHand == useAnimationHand) {
                    if ("insert".equals(normalizedClip)) {
                        ToolAnimationOverrides.clear(safeHand);
                        ensureIdleAfterAction(local, safeHand);
                        stopUseAction(client);
                        return;
                    }
                    boolean isUsebrushClip = "usebrush".equals(normalizedClip);
                    boolean stillHoldingUse = client != null && client.field_1690.field_1904.method_1434();
                    // A usebrush clip repeats only while the use key is still down and brushing is
                    // still flagged; otherwise the use action ends.
                    if (isUsebrushClip && stillHoldingUse && usebrushHolding) {
                        if (local != null) {
                            class_1799 current = HandHelper.getConfiguredHandItem(local, safeHand);
                            triggerUseClip(local, safeHand, current, useInteractsWithBlock);
                        }
                    } else {
                        stopUseAction(client);
                    }
                }
                if (isTransitionClip) {
                    handleTransitionStopped(safeHand);
                }
                queueIdleBlendIfNeeded(safeHand, info, controller);
                return;
            }
            if (isTransitionClip) {
                handleTransitionStopped(safeHand);
            }
            if (flintAndSteelCleanupPending && safeHand == flintAndSteelProxyHand && "insert".equals(normalizedClip)) {
                finalizeFlintAndSteelCleanup(false);
            }
            if ("Select".equals(controller) && (isSelectClipName(normalizedClip) || isSelectOutClipName(normalizedClip))) {
                class_746 local = (player instanceof class_746 lp) ? lp : class_310.method_1551().field_1724;
                if (safeHand == class_1268.field_5808) {
                    if (isSelectOutClipName(normalizedClip)) {
                        handleMainHandLoweringFinished(local);
                    } else if (isSelectClipName(normalizedClip)) {
                        handleMainHandRaiseFinished(local);
                    }
                }
                if (isSelectClipName(normalizedClip)) {
                    stopSelect(local, safeHand, false);
                }
                // The off hand gets a stronger idle spring kick than the main hand after a select
                // clip ends.
                float impulseStrength = (safeHand == class_1268.field_5808) ? 0.4F : 0.6F;
                applyIdleSpringImpulse(safeHand, impulseStrength);
            }
            if ("Inspect".equals(controller) && "inspect_my_item".equals(normalizedClip)) {
                class_746 currentPlayer = (player instanceof class_746 lp) ? lp : null;
                completeInspect(currentPlayer);
                return;
            }
            // Looped controllers other than Activation and Consume stop at most once: a stop
            // already scheduled by an end instruction is not repeated here.
            if (!"Activation".equals(controller) && !"Consume".equals(controller) && info.stopScheduled()) {
                return;
            }
            if ("Activation".equals(controller)) {
                return;
            }

            class_310 client = class_310.method_1551();
            boolean mouseDown = client != null && (client.field_1690.field_1886.method_1434() || client.field_1690.field_1904.method_1434());

            if ("Consume".equals(controller)) {
                // Consume keeps looping while a mouse button is held and the player is still using
                // an item with this same hand.
                boolean stillConsuming = player.method_6115() && player.method_6058() == safeHand;
                if (mouseDown && stillConsuming) {
                    return;
                }
            }

            // Marked before queueing the blend so a later end instruction or stop for the same run
            // sees the stop as already scheduled.
            info.markStopScheduled();
            queueIdleBlendIfNeeded(safeHand, info, controller);
            String stopReason;
            if ("Consume".equals(controller)) {
                stopReason = (!mouseDown) ? "mouse released" : "consumption stopped";
            } else {
                stopReason = (!mouseDown) ? "mouse released" : "lost block target";
            }
            stopLoopedAnimation(player, controller, clip, safeHand);
        } finally {
            if (offhandClip) {
                endOffhandAnimation();
            }
        }
    }

    private void recordAnimationKeyframe(String controller, String clip, String label, double animationTick) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || clip == null || clip.isEmpty()) {
            return;
        }
        // The logged message is fixed text; it fires for every Activation clip whose name contains
        // sway_sideways.
        if ("Activation".equals(controller) && clip.contains("sway_sideways")) {
            Punchy.LOGGER.info("axe keyframe {} {} {}", clip, (label == null) ? "<null>" : label, animationTick);
        }
        String trackingClip = clipKeyForTracking(clip);
        AnimationRunInfo info = findAnimationRunInfo(player, controller, trackingClip);
        if (info == null) {
            return;
        }
        String entry = (label == null || label.isEmpty())
            ? String.format(Locale.ROOT, "@%.2f", animationTick)
            : String.format(Locale.ROOT, "%s@%.2f", label, animationTick);
        info.keyframes().add(entry);

        // The end instruction keyframe is what drives the early stop and idle blend, ahead of the
        // clip's own stop callback.
        if ("instr:end".equals(label)) {
            handleEndInstruction(player, controller, clip, info);
        }
    }

    private void handleEndInstruction(class_1657 player, String controller, String clip, AnimationRunInfo info) {
        if (player == null || controller == null || clip == null || clip.isEmpty() || info == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        boolean mouseDown = client != null && (client.field_1690.field_1886.method_1434() || client.field_1690.field_1904.method_1434());
        class_1268 hand = info.hand() == null ? class_1268.field_5808 : info.hand();
        boolean activationController = "Activation".equals(controller);
        boolean viable = hasViableBlockTarget(client);
        boolean consumeController = "Consume".equals(controller);

        String normalizedClip = normalizeClipKey(clip);
        if ("Select".equals(controller) && (isSelectClipName(normalizedClip) || isSelectOutClipName(normalizedClip))) {
            class_746 local = (player instanceof class_746 lp) ? lp : class_310.method_1551().field_1724;
            if (hand == class_1268.field_5808) {
                if (isSelectOutClipName(normalizedClip)) {
                    handleMainHandLoweringFinished(local);
                } else if (isSelectClipName(normalizedClip)) {
                    handleMainHandRaiseFinished(local);
                }
            }
            float impulseStrength = (hand == class_1268.field_5808) ? 0.4F : 0.6F;
            return;
        }
        if ("Inspect".equals(controller) && "inspect_my_item".equals(normalizedClip)) {
            class_746 localPlayer = (player instanceof class_746 lp) ? lp : null;
            if (localPlayer != null) {
                stopInspect(localPlayer);
            }
            return;
        }
        if (!activationController && !consumeController) {
            return;
        }
        // Each run is stopped once; the flag is shared with recordAnimationStop.
        if (info.stopScheduled()) {
            return;
        }
        // Activation clips only blend to idle here; the activation itself is finished by the stop
        // callback.
        if (activationController) {
            queueIdleBlendIfNeeded(hand, info, controller);
            return;
        }
        if (consumeController) {
            boolean stillConsuming = player.method_6115() && player.method_6058() == hand;
            if (mouseDown && stillConsuming) {
                return;
            }
        }

        info.markStopScheduled();
        queueIdleBlendIfNeeded(hand, info, controller);
        String stopReason;
        if (consumeController) {
            stopReason = (!mouseDown) ? "mouse released" : "consumption stopped";
        } else {
            stopReason = (!mouseDown) ? "mouse released" : "lost block target";
        }
        stopLoopedAnimation(player, controller, clip, hand);
    }

    private void queueIdleBlendIfNeeded(class_1268 hand, AnimationRunInfo info, String controller) {
        if ("Select".equals(controller)) {
            return;
        }
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        if (shouldSkipIdleBlend(resolved)) {
            return;
        }
        // The blend is queued at most once per run. With no run info, each call queues again.
        if (info != null && info.idleBlendQueued()) {
            return;
        }
        Punchy.LOGGER.debug("[Animation Blend] queueIdleBlend controller={} hand={} infoPresent={}", controller, resolved, info != null);
        BoneSnapshotBridge.queueBlendToIdle(resolved);
        if (info != null) {
            info.markIdleBlendQueued();
        }
    }

    private boolean shouldSkipIdleBlend(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        // While a punch loop is active on this hand and attack is still held, the next punch
        // follows directly, so blending to idle is skipped.
        if (activationSource == ActivationSource.PUNCH && activationHand == resolved && punchLoops.containsKey(resolved)) {
            class_310 client = class_310.method_1551();
            boolean attackDown = client != null && client.field_1690.field_1886.method_1434();
            if (attackDown) {
                return true;
            }
        }
        return false;
    }

    private void requestStopForClip(class_1657 player, class_1268 hand, String controller, String clip) {
        if (player == null || controller == null || clip == null || clip.isEmpty()) {
            return;
        }
        String baseClip = normalizeClipKey(clip);
        // Falls back to the raw clip name when normalizing yields an empty string.
        if (baseClip.isEmpty()) {
            baseClip = clip;
        }
        if (baseClip.isEmpty()) {
            return;
        }
        class_1268 resolvedHand = hand == null ? class_1268.field_5808 : hand;
        if ("Activation".equals(controller)) {
            BoneAnimationController.stopActivation(player, resolvedHand, baseClip);
        } else {
            BoneAnimationController.stop(player, resolvedHand, controller, baseClip);
        }
    }

    private void suppressBowSprite(class_1268 hand, boolean holdUse) {
        class_1268 target = hand == null ? class_1268.field_5808 : hand;
        rangedSpriteSuppressed = true;
        rangedSpriteHand = target;
        // Use-animation hold is entered only when the camera perspective matches the checked
        // value, or when client options are not available.
        if (holdUse && shouldSuppressUseAnimation()) {
            enterBowUseHold();
        }
    }

    private void releaseBowSpriteSuppression() {
        if (rangedSpriteSuppressed) {
            exitBowUseHold();
        }
        rangedSpriteSuppressed = false;
        rangedSpriteHand = class_1268.field_5808;
    }

    /**
     * Resets the remaining use ticks to the stack's full use duration, or to 72000 when that
     * duration is zero or less.
     */
    private void clampBowUseTicks(class_746 player) {
        if (player == null) {
            return;
        }
        class_1799 stack = player.method_6030();
        if (stack == null || stack.method_7960()) {
            return;
        }
        int duration = stack.method_7935(player);
        if (duration <= 0) {
            duration = 72000;
        }
        ((LivingEntityAccessor) player).punchy$setUseItemRemainingTicks(duration);
    }

    /**
     * Shows a single projectile taken from the main-hand item, then the off hand, copied and set
     * to a count of 1 so the player's own stack is not changed. With no projectile, a default item
     * is used.
     */
    private class_1799 createVisualArrowStack(class_746 player) {
        class_1799 projectile = null;
        if (player != null) {
            projectile = player.method_18808(HandHelper.getConfiguredMainHandItem(player));
            if ((projectile == null || projectile.method_7960()) && player != null) {
                projectile = player.method_18808(player.method_6079());
            }
        }
        if (projectile == null || projectile.method_7960()) {
            projectile = new class_1799(class_1802.field_8107);
        } else {
            projectile = projectile.method_7972();
            projectile.method_7939(1);
        }
        return projectile;
    }

    /**
     * Depth counter: the suppressor is pushed only on the 0 to 1 step and popped only on the 1 to
     * 0 step, so nested holds must be balanced.
     */
    private void enterBowUseHold() {
        if (rangedSpriteHoldDepth++ == 0) {
            UseAnimationSuppressor.push();
        }
    }

    private void exitBowUseHold() {
        // An unmatched exit never drives the depth negative and never pops the suppressor.
        if (rangedSpriteHoldDepth <= 0) {
            rangedSpriteHoldDepth = 0;
            return;
        }
        rangedSpriteHoldDepth--;
        if (rangedSpriteHoldDepth == 0) {
            UseAnimationSuppressor.pop();
        }
    }

    private static boolean shouldSuppressUseAnimation() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null) {
            return true;
        }
        return client.field_1690.method_31044() == class_5498.field_26664;
    }

    private void restoreArrowHandState(class_1268 hand) {
        if (hand == null) {
            return;
        }
        // Restores the override and hidden flag saved for this hand. With nothing saved, the
        // override is cleared and the item is shown.
        class_1799 previous = savedArrowOverrides.remove(hand);
        Boolean hidden = savedArrowHidden.remove(hand);
        if (previous != null) {
            HandItemOverrides.setOverride(hand, previous);
        } else {
            HandItemOverrides.clear(hand);
        }
        HandItemOverrides.setHidden(hand, hidden != null && hidden);
        ArmAnimationOverrides.clear(hand);
        activeArrowOverrides.remove(hand);
    }

    private boolean isSpriteSuppressedFor(class_1268 hand) {
        return rangedSpriteSuppressed && rangedSpriteHand == (hand == null ? class_1268.field_5808 : hand);
    }


    /**
     * Clip names ending in _left map to the off hand; everything else, including null, maps to the
     * main hand.
     */
    private static class_1268 inferHandFromClip(String clip) {
        if (clip != null && clip.endsWith("_left")) {
            return class_1268.field_5810;
        }
        return class_1268.field_5808;
    }

    private static String formatSeconds(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private double clipDurationSeconds(class_1657 player, class_1268 hand, String clip) {
        double seconds = 0.0;
        AnimatedBoneProxy proxy = Punchy.boneProxy();
        if (proxy != null) {
            seconds = proxy.getAnimationDurationSeconds(clip);
        }
        // Unknown, zero or missing durations fall back to 2 seconds.
        if (seconds <= 0.0) {
            seconds = 2.0;
        }
        double speedFactor = activationSpeedFactor(player, hand, clip);
        // The speed factor is floored at 0.001 so a zero or negative factor cannot divide by zero;
        // faster playback gives a shorter duration.
        return seconds / Math.max(0.001, speedFactor);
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
            if (Punchy.TAP_MINING_ENABLED) {
                ClientPlatform.get().sendToServer(new BlockImpactPayload(pos));
            }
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
                            ImpactClientHooks.fireAttackImpact(ent, actionHand);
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

            float clamped = class_3532.method_15363(value, -MAX_OFFSET, MAX_OFFSET);
            // A clamp of ±10 times 0.65 lets the sine pass its peak, so large values ease back
            // down instead of growing further.
            float eased = (float) Math.sin(clamped * 0.65F);
            float pitch = (eased * 0.2F);
            float roll = (eased * -0.2F);
            // The roll sign is flipped for the left hand so both arms tilt outward.
            if (leftHand) roll = -roll;
            float offY = eased * -0.22F;
            pose = new JumpSpringPose(pitch, roll, offY);
        }

        void impulse(float strength) {
            // Impulses build up in the target, scaled by 0.22, and stay inside ±MAX_OFFSET.
            target = class_3532.method_15363(target + strength * 0.22F, -MAX_OFFSET, MAX_OFFSET);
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
                class_310 mc = class_310.method_1551();
                class_746 player = mc.field_1724;
                if (player != null) {
                    ensureIdleAfterAction(player, resolved);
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
        long adjusted = Math.max(1L, Math.round(baseTicks * multiplier));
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
