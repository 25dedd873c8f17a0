package com.valtevel.punchy;
import com.valtevel.punchy.client.render.BoneAnimationController;
import com.valtevel.punchy.client.render.HandItemOverrides;
import com.valtevel.punchy.util.HandHelper;
import com.valtevel.punchy.util.ProxyItemHelper;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_746;
import net.minecraft.class_9362;

public class PunchyClient {
    public record JumpSpringPose(float rotX, float rotZ, float offY) {
        public static final JumpSpringPose ZERO = new JumpSpringPose(0.0F, 0.0F, 0.0F);
    }

    public record JumpSpringPivot(float x, float y, float z) {
        public static final JumpSpringPivot ZERO = new JumpSpringPivot(0.0F, 0.0F, 0.0F);

        public boolean isZero() {
            return x == 0.0F && y == 0.0F && z == 0.0F;
        }
    }
    private enum MainHandSwapStage {
        IDLE,
        LOWERING,
        RAISING
    }
    private static final JumpSpringPivot SPRING_PIVOT = new JumpSpringPivot(
        -1.0F,
        0.3F,
        0.2F
    );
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
    private static final String[] SWORD_ATTACK_VARIANTS = new String[]{"attack", "attack_2", "attack_3"};

    private static PunchyClient INSTANCE;

    // Tracks previous main-hand stack so we can animate swapping weapons smoothly.
    private class_1799 lastMainhandStack = class_1799.field_8037;

    private class_1799 lastOffhandStack = class_1799.field_8037;
    // Remember whether we hid the main-hand item while swapping.
    private boolean mainHandHiddenForSwap = false;
    private final Map<class_1268, LanternPhysicsState> lanternPhysics = new EnumMap<>(class_1268.class);
    private final Map<class_1268, LanternGripState> lanternGrips = new EnumMap<>(class_1268.class);
    private final Map<class_1268, SneakSpringState> sneakSprings = new EnumMap<>(class_1268.class);
    private long lastLanternTickTime = System.nanoTime();
    private long lastSpringTickTime = System.nanoTime();
    private long lastIdleTickTime = System.nanoTime();
    private float lanternTimeRemainder = 0.0F;
    private float springTimeRemainder = 0.0F;
    private float idleTimeRemainder = 0.0F;

    private float lastCameraYawDelta = 0.0F;
    private float lastCameraPitchDelta = 0.0F;

    private final EnumSet<class_1268> selectSuppressionHands = EnumSet.noneOf(class_1268.class);

    private boolean pendingOffhandLowerSync = false;
    private final MainHandSwapState mainHandSwapState = new MainHandSwapState();
    private long lastJumpSpringLogTick = Long.MIN_VALUE;
    private final Map<class_1268, JumpSpringPose> lastLoggedJumpSpringPoses = new EnumMap<>(class_1268.class);

    private boolean inspectActive = false;
    private class_1799 inspectStack = class_1799.field_8037;
    private long inspectStopGameTime = -1L;
    private int inspectBlendTicks = 0;

    private static final class LanternGripState {
        private static final float SPEED = 8.0F;
        private float blend;

        void tick(boolean active, float dt) {
            float target = active ? 1.0F : 0.0F;
            // The blend factor is dt * 8 clamped to 0..1; at 60 fps it moves about 13% of the way
            // to the target each frame, and a frame of 1/8 s or longer snaps straight to it.
            float alpha = class_3532.method_15363(dt * SPEED, 0.0F, 1.0F);
            this.blend = class_3532.method_16439(alpha, this.blend, target);
        }

        void reset() {
            this.blend = 0.0F;
        }

        float blend() {
            return this.blend;
        }
    }

    private static String randomizeLoopClip(String clip) {
        return randomizeLoopClip(clip, null);
    }

    private static String randomizeLoopClip(String clip, String avoid) {
        if (clip != null && !clip.isEmpty()) {
            String s;
            switch (clip) {
                case "sway_forward":
                    s = rollWeightedVariant("sway_forward", "sway_forward_2", "sway_forward_3", 0.85, 0.15, avoid);
                    break;
                case "sway_sideways":
                    s = rollWeightedVariant("sway_sideways", "sway_sideways_2", "sway_sideways_3", 0.85, 0.15, avoid);
                    break;
                default:
                    s = clip;
                    break;
            }
            return s;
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
        return rollWeightedVariant(primary, secondary, tertiary, 0.85, 0.15, null);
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
            return 40;
        }
        return 6;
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
            while (lanternTimeRemainder >= 0.016666668F && guard < 8) {
                lanternTimeRemainder -= 0.016666668F;
                guard++;
                for (int i = 0; i < hands.length; i++) {
                    LanternPhysicsState state = states[i];
                    if (state != null) {
                        state.tick(player, physicsFlags[i], leftFlags[i], lastCameraYawDelta, lastCameraPitchDelta,
                                0.016666668F, gameTime);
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
        while (springTimeRemainder >= 0.016666668F && guard < 8) {
            springTimeRemainder -= 0.016666668F;
            guard++;
            for (int i = 0; i < hands.length; i++) {
                JumpSpringState state = states[i];
                state.tick(activeFlags[i], leftFlags[i], 0.016666668F);
                long logTick = tick != Long.MIN_VALUE ? tick : -1L;
                logJumpSpringPose(hands[i], state.snapshot(), activeFlags[i], sneakFlags[i], leftFlags[i], logTick,
                        guard);
                SneakSpringState sneakState = sneakStates[i];
                if (sneakState != null) {
                    sneakState.tick(0.016666668F);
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
        while (idleTimeRemainder >= 0.016666668F && guard < 8) {
            idleTimeRemainder -= 0.016666668F;
            guard++;
            for (int i = 0; i < hands.length; i++) {
                IdleSpringState state = idleSpringState(hands[i]);
                if (state != null) {
                    state.tick(activeFlags[i], leftFlags[i], 0.016666668F);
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
        inspectBlendTicks = Math.max(inspectBlendTicks, 8);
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
}
