/*
 * Base class for GeckoLib-animated class_1792 subclasses. It builds one animation controller per
 * family of actions and registers every clip as a triggerable animation, one per hand. Subclasses
 * map generic keys to their own clip names through anim() and, optionally, clipForVariant().
 * registerHandedAnimation then turns each key into "_right", "_left" and per-variant triggers, and
 * most controllers are added only when at least one of their clips resolves. Static thread-local
 * markers (action hand, use flag, activation speed) are set by callers, then read by the per-frame
 * speed callbacks and keyframe handlers, so they only take effect on the thread that runs those
 * callbacks. Keyframe custom instructions and sounds are normalized, reported through ClientBridge
 * hooks and dispatched to client-side effects.
 */
package com.valtevel.punchy.item;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.client.ClientBridge;
import com.valtevel.punchy.client.render.BoneSnapshotBridge;
import com.valtevel.punchy.client.render.ToolAnimationOverrides;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.animation.object.LoopType;
import software.bernie.geckolib.animation.object.PlayState;
import software.bernie.geckolib.animation.state.AnimationTest;
import software.bernie.geckolib.animation.state.KeyFrameEvent;
import software.bernie.geckolib.cache.animation.keyframeevent.CustomInstructionKeyframeData;
import software.bernie.geckolib.cache.animation.keyframeevent.KeyFrameData;
import software.bernie.geckolib.cache.animation.keyframeevent.SoundKeyframeData;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Subclasses must supply anim() and createGeoRenderer(); everything else has a usable default, and
 * GeoItem is satisfied through the shared cache and registerControllers.
 */
public abstract class AnimatedTool extends class_1792 implements GeoItem {
    /**
     * Per-instance GeckoLib cache returned by getAnimatableInstanceCache; built in the field
     * initializer, so it already exists when the constructor body runs.
     */
    protected final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Hand that the next action runs in, per thread; starts as field_5808 and keeps the last
     * marked value, since nothing in this class clears it.
     */
    private static final ThreadLocal<class_1268> NEXT_ACTION_HAND = ThreadLocal.withInitial(() -> class_1268.field_5808);
    /**
     * Per-thread activation multiplier, where 1.0 means no change; read every frame by the
     * Activation, Swimming and SwimStrafe speed callbacks.
     */
    private static final ThreadLocal<Double> NEXT_ACTIVATION_SPEED = ThreadLocal.withInitial(() -> 1.0);
    /**
     * Per-thread flag telling whether the next action came from a use; written and read only
     * through markNextActionFromUse and isCurrentActionUse.
     */
    private static final ThreadLocal<Boolean> NEXT_ACTION_IS_USE = ThreadLocal.withInitial(() -> Boolean.FALSE);
    /**
     * Degrees that rotate_in puts on the third rotation-offset component: +50 for field_5810 and
     * -50 for any other hand.
     */
    private static final float SWAY_SIDEWAYS_ROTATION_DELTA = 50.0f;

    // Clipes do ciclo de seleção (in/out)
    public static final String HAND_IN_CLIP = "hand_in";
    /**
     * Trigger base on the Select controller; shouldHoldOnLastFrame keeps it, like select_out, on
     * its last frame instead of ending.
     */
    public static final String HAND_OUT_CLIP = "hand_out";

    /**
     * Fixed base speed for Landing, and Jump's fallback when no stage is playing; multiplied later
     * by the hand's blend factor.
     */
    public static final double FAST_MOVEMENT_ANIM_SPEED = 1.3;
    /**
     * Transition lengths in ticks, passed as each AnimationController's transition time; a larger
     * value makes GeckoLib ease longer from the previous pose into a newly triggered clip.
     */
    private static final int TRANSITION_NONE = 0;
    private static final int TRANSITION_SHORT = 2;
    private static final int TRANSITION_MEDIUM = 4;
    private static final int TRANSITION_LONG = 8;

    /**
     * Registers this instance with SingletonGeoAnimatable as a synced animatable right after the
     * class_1792 setup, so the triggerable animations declared in registerControllers can be
     * triggered for it.
     */
    protected AnimatedTool(class_1792.class_1793 settings) {
        super(settings);
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    /** Resolve o nome do clipe 'key' para a ferramenta concreta. */
    protected abstract String anim(String key, class_1268 hand);

    /**
     * Supplies the GeoRenderProvider that GeckoLib uses to draw this object; each subclass
     * provides its own.
     */
    public abstract void createGeoRenderer(Consumer<GeoRenderProvider> consumer);

    /**
     * Turns a null from anim() into "", so registerClip's empty check skips that hand instead of
     * building an animation with a null name.
     */
    private String animOrEmpty(String key, class_1268 hand) {
        String s = anim(key, hand);
        return (s == null) ? "" : s;
    }

    /** Marca a mão que executa a próxima ação. */
    public static void markNextActionHand(class_1268 hand) {
        // A null hand is ignored, so the previously marked hand stays in effect.
        if (hand != null) {
            NEXT_ACTION_HAND.set(hand);
        }
    }

    /**
     * Stored as is and kept until the next call; there is no automatic reset.
     */
    public static void markNextActionFromUse(boolean isUse) {
        NEXT_ACTION_IS_USE.set(isUse);
    }

    public static void markNextActivationSpeed(double multiplier) {
        // Rejects 0, NaN and the infinities so the controller speed can never collapse to zero or
        // become invalid; the earlier value stays, so after marking 1.5, marking 0.0 still leaves
        // 1.5.
        if (multiplier == 0.0 || !Double.isFinite(multiplier)) {
            return;
        }
        NEXT_ACTIVATION_SPEED.set(multiplier);
    }

    /**
     * Puts the multiplier back to the neutral 1.0 that a fresh thread starts with.
     */
    public static void resetActivationSpeed() {
        NEXT_ACTIVATION_SPEED.set(1.0);
    }

    /**
     * Public read path that goes through the same validation as the private getter.
     */
    public static double currentActivationSpeedValue() {
        return currentActivationSpeed();
    }

    /**
     * Re-checks the rules the setter enforces (non-null, non-zero, finite); on failure it stores
     * 1.0 back into the thread-local and returns 1.0, so callers always get a usable multiplier.
     */
    private static double currentActivationSpeed() {
        Double value = NEXT_ACTIVATION_SPEED.get();
        if (value != null && value != 0.0 && Double.isFinite(value)) {
            return value;
        }
        NEXT_ACTIVATION_SPEED.set(1.0);
        return 1.0;
    }


    /**
     * Never returns null: a null stored value falls back to field_5808.
     */
    public static class_1268 currentActionHand() {
        class_1268 hand = NEXT_ACTION_HAND.get();
        return hand == null ? class_1268.field_5808 : hand;
    }
    /**
     * Null-safe unboxing: a missing flag reads as false.
     */
    public static boolean isCurrentActionUse() {
        Boolean f = NEXT_ACTION_IS_USE.get();
        return f != null && f;
    }
    /** Suporte a nomes de triggers por mão: ex.: "attack_left"/"attack_right". */
    public static String triggerName(String base, class_1268 hand) {
        // Only field_5810 gets "_left"; every other value, including null, gets "_right", so
        // ("attack", field_5810) gives "attack_left" and ("attack", field_5808) gives
        // "attack_right".
        return (hand == class_1268.field_5810) ? (base + "_left") : (base + "_right");
    }

    /** Itens devem sobrescrever para registrar variantes extras. */
    protected Collection<String> animationVariants() {
        // With this empty default, registerHandedAnimation registers only the two base-hand
        // triggers per key.
        return java.util.Collections.emptyList();
    }

    /** Resolve o nome do clipe correspondente à variante dada. */
    protected String clipForVariant(String clipKey, String variant, class_1268 hand) {
        // Returning "" means no clip; registerVariantHand then skips that variant and hand.
        return "";
    }
    public boolean hasMultiMiningVariants() { return false; }



    // ---- Registro de controllers
    /** Qual clipe deve ser tocado quando o item é ativado (mantém 'mining' como padrão). */
    protected String activateClipKey() { return "mining"; }

    /**
     * Builds every controller and its triggers in order; the order of controllers.add is the order
     * GeckoLib receives them. Activation is always added, while the others are added only when one
     * of their deciding clips resolves to a non-empty name. All callbacks return
     * triggeredPlayState, so these controllers play only triggered animations.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // ---- ATIVAÇÃO / MINERAR ----
        AnimationController<AnimatedTool> activation = null;
        {
            // Per-frame speed: base = ANIM_SPEED × speedScale() × activation multiplier, then
            // clip-name overrides, then the hand blend factor. With ANIM_SPEED 1.2, speedScale 1.0
            // and multiplier 1.5, base is 1.8; if the playing clip is "insert", base becomes 5.4
            // no matter what.
            activation = new AnimationController<>("Activation", TRANSITION_MEDIUM, state -> {
                double base = Punchy.ANIM_SPEED * speedScale();
                base *= currentActivationSpeed();

                RawAnimation currentRaw = state.controller().getCurrentRawAnimation();
                // The name tested is the first stage's clip name, i.e. what anim() returned after
                // trimming, not the trigger name, so these overrides apply only when a subclass's
                // clip names contain or equal these words.
                if (currentRaw != null && !currentRaw.getAnimationStages().isEmpty()) {
                    RawAnimation.Stage stage = currentRaw.getAnimationStages().get(0);
                    String animationName = stage.animationName();
                    if (animationName != null) {
                        // Transition, brush, bucket and fishing clips run at a fixed 1.0, ignoring
                        // global speed, tool scale and the multiplier; the blend factor below
                        // still applies.
                        if (animationName.contains("transition") || animationName.contains("usebrush")) {
                            base = 1.0;
                        } else if (animationName.equals("bucket_fill") || animationName.equals("bucket_throw") || animationName.equals("fishing")) {
                            base = 1.0;
                        } else if (animationName.equals("insert")) {
                            base = 5.4;
                        }
                    }
                }

                // The hand comes from the thread-local marker, not from the stage-name suffix that
                // Inspect, Swimming and the other movement controllers use.
                float speed = blendedSpeed(state.controller(), (float) base, currentActionHand());
                state.setControllerSpeed(speed);
                return triggeredPlayState(state);
            });
            // Triggers below resolve their clips through anim(); a key whose clip is empty for
            // both hands and all variants adds nothing, and the results are ignored because
            // Activation is added unconditionally.
            activation.receiveTriggeredAnimations();

            // Variações por mão e por variante
            registerHandedAnimation(activation, "activate", activateClipKey(), true);
        registerHandedAnimation(activation, "mining", "mining", true);
        // Ataques básicos
        registerHandedAnimation(activation, "attack", "attack", false);
        registerHandedAnimation(activation, "punch_attack", "punch_attack", false);
        // Swaying / uso contínuo
        registerHandedAnimation(activation, "sway_forward", "sway_forward", true);
        registerHandedAnimation(activation, "sway_forward_2","sway_forward_2", true);
        registerHandedAnimation(activation, "sway_forward_3","sway_forward_3", true);
        registerHandedAnimation(activation, "sway_sideways", "sway_sideways", true);
        registerHandedAnimation(activation, "sway_sideways_2","sway_sideways_2", true);
        registerHandedAnimation(activation, "sway_sideways_3","sway_sideways_3", true);
        registerHandedAnimation(activation, "sway_digging", "sway_digging", true);
        registerHandedAnimation(activation, "sway_throw", "sway_throw", false);
        registerHandedAnimation(activation, "usebrush", "usebrush", true);
        // Ações em balde
        registerHandedAnimation(activation, "bucket_fill", "bucket_fill", false);
        registerHandedAnimation(activation, "bucket_throw", "bucket_throw", false);
        // Vara de pescar
        registerHandedAnimation(activation, "fishing", "fishing", false);
        // Outras ações e ataques alternativos
        registerHandedAnimation(activation, "insert", "insert", false);
        registerHandedAnimation(activation, "flint_and_steel", "flint_and_steel", false);
        registerHandedAnimation(activation, "attack_2", "attack_2", false);
        registerHandedAnimation(activation, "attack_3", "attack_3", false);
        registerHandedAnimation(activation, "attack_mace", "attack_mace", false);
        registerHandedAnimation(activation, "trident_attack", "trident_attack", false);
        registerHandedAnimation(activation, "spear_attack", "spear_attack", false);
        // Transição
        registerHandedAnimation(activation, "transition", "transition", false);
        // Idle da lanterna
        registerHandedAnimation(activation, "idle_lantern", "idle_lantern", true);

            // Handlers are attached before the controller is added, so the first triggered clip
            // already routes its instructions and sounds.
            activation.setCustomInstructionKeyframeHandler(this::onCustomInstruction);
            activation.setSoundKeyframeHandler(this::onSoundKeyframe);
            controllers.add(activation);
        }

        // ---- CONSUMO (COMER / BEBER) ----
        AnimationController<AnimatedTool> consume = new AnimationController<>("Consume", TRANSITION_MEDIUM, state -> {
            // Base speed 1.0, so only the hand blend factor scales eating and drinking;
            // ANIM_SPEED, tool scale and the multiplier do not apply.
            float speed = blendedSpeed(state.controller(), 1.0f, currentActionHand());
            state.setControllerSpeed(speed);
            return triggeredPlayState(state);
        });
        consume.receiveTriggeredAnimations();
        // Compound |= does not short-circuit, so both registrations always run, and a single
        // success is enough to add the controller.
        boolean consumeRegistered = false;
        consumeRegistered |= registerHandedAnimation(consume, "eat", "eat", true);
        consumeRegistered |= registerHandedAnimation(consume, "drink", "drink", true);
        if (consumeRegistered) {
            consume.setCustomInstructionKeyframeHandler(this::onCustomInstruction);
            consume.setSoundKeyframeHandler(this::onSoundKeyframe);
            controllers.add(consume);
        }

        // ---- INSPECIONAR ITEM ----
        AnimationController<AnimatedTool> inspect = new AnimationController<>("Inspect", TRANSITION_LONG, state -> {
            // The hand is taken from the playing clip's "_left" suffix, so a clip name without
            // that suffix is treated as field_5808.
            class_1268 hand = handForStage(currentStageName(state.controller()));
            float speed = blendedSpeed(state.controller(), 1.0f, hand);
            state.setControllerSpeed(speed);
            return triggeredPlayState(state);
        });
        inspect.receiveTriggeredAnimations();
        if (registerHandedAnimation(inspect, "inspect_my_item", "inspect_my_item", false)) {
            inspect.setSoundKeyframeHandler(this::onSoundKeyframe);
            inspect.setCustomInstructionKeyframeHandler(this::onCustomInstruction);
            controllers.add(inspect);
        }

        // Speed is fixed at 1.0 through setAnimationSpeed and there is no speed logic in the
        // callback, so no blend factor applies. The load clips hold on their last frame, and
        // idle_stop is a play-once trigger on the same controller that replaces a held pose when
        // fired.
        AnimationController<AnimatedTool> bowLoad = new AnimationController<>("BowLoad", TRANSITION_SHORT, state -> triggeredPlayState(state));
        bowLoad.receiveTriggeredAnimations();
        bowLoad.setAnimationSpeed(1.0);
        bowLoad.setCustomInstructionKeyframeHandler(this::onCustomInstruction);
        bowLoad.setSoundKeyframeHandler(this::onSoundKeyframe);
        boolean bowLoadRegistered = false;
        bowLoadRegistered |= registerHandedAnimation(bowLoad, "bow_load_bow_hand", "bow_load_bow_hand", false);
        bowLoadRegistered |= registerHandedAnimation(bowLoad, "bow_load_arrow_hand", "bow_load_arrow_hand", false);
        bowLoadRegistered |= registerHandedAnimation(bowLoad, "idle_stop", "idle_stop", false);
        if (bowLoadRegistered) {
            controllers.add(bowLoad);
        }

        // Same structure as BowLoad: both load clips hold on their last frame, and idle_stop plays
        // once.
        AnimationController<AnimatedTool> crossbowLoad = new AnimationController<>("CrossbowLoad", TRANSITION_SHORT, state -> triggeredPlayState(state));
        crossbowLoad.receiveTriggeredAnimations();
        crossbowLoad.setAnimationSpeed(1.0);
        crossbowLoad.setCustomInstructionKeyframeHandler(this::onCustomInstruction);
        crossbowLoad.setSoundKeyframeHandler(this::onSoundKeyframe);
        boolean crossbowRegistered = false;
        crossbowRegistered |= registerHandedAnimation(crossbowLoad, "crossbow_load_crossbow_hand", "crossbow_load_crossbow_hand", false);
        crossbowRegistered |= registerHandedAnimation(crossbowLoad, "crossbow_load_arrow_hand", "crossbow_load_arrow_hand", false);
        crossbowRegistered |= registerHandedAnimation(crossbowLoad, "idle_stop", "idle_stop", false);
        if (crossbowRegistered) {
            controllers.add(crossbowLoad);
        }

        // trident_throw holds its last frame; trident_throw_release contains "release", so
        // shouldHoldOnLastFrame lets it play once.
        AnimationController<AnimatedTool> trident = new AnimationController<>("Trident", TRANSITION_SHORT, state -> triggeredPlayState(state));
        trident.receiveTriggeredAnimations();
        trident.setAnimationSpeed(1.0);
        trident.setCustomInstructionKeyframeHandler(this::onCustomInstruction);
        trident.setSoundKeyframeHandler(this::onSoundKeyframe);
        boolean tridentRegistered = false;
        tridentRegistered |= registerHandedAnimation(trident, "trident_throw", "trident_throw", false);
        tridentRegistered |= registerHandedAnimation(trident, "trident_throw_release", "trident_throw_release", false);
        if (tridentRegistered) {
            controllers.add(trident);
        }

        // spear_hold holds its last frame; spear_release and idle_stop play once.
        AnimationController<AnimatedTool> spearCharge = new AnimationController<>("SpearCharge", TRANSITION_SHORT, state -> triggeredPlayState(state));
        spearCharge.receiveTriggeredAnimations();
        spearCharge.setAnimationSpeed(1.0);
        spearCharge.setCustomInstructionKeyframeHandler(this::onCustomInstruction);
        spearCharge.setSoundKeyframeHandler(this::onSoundKeyframe);
        boolean spearChargeRegistered = false;
        spearChargeRegistered |= registerHandedAnimation(spearCharge, "spear_hold", "spear_hold", false);
        spearChargeRegistered |= registerHandedAnimation(spearCharge, "spear_release", "spear_release", false);
        spearChargeRegistered |= registerHandedAnimation(spearCharge, "idle_stop", "idle_stop", false);
        if (spearChargeRegistered) {
            controllers.add(spearCharge);
        }

        // No keyframe handlers are attached here, so custom instructions and sounds inside shield
        // clips do not reach onCustomInstruction or onSoundKeyframe. rise_shield holds on its last
        // frame.
        AnimationController<AnimatedTool> shield = new AnimationController<>("Shield", TRANSITION_MEDIUM, state -> triggeredPlayState(state));
        shield.receiveTriggeredAnimations();
        shield.setAnimationSpeed(1.0);
        boolean shieldRegistered = false;
        shieldRegistered |= registerHandedAnimation(shield, "rise_shield", "rise_shield", false);
        shieldRegistered |= registerHandedAnimation(shield, "idle_stop", "idle_stop", false);
        if (shieldRegistered) {
            controllers.add(shield);
        }

        // shield_hit has its own controller; since a controller runs one animation at a time, this
        // lets it play while Shield keeps its held pose.
        AnimationController<AnimatedTool> shieldImpact = new AnimationController<>("ShieldImpact", TRANSITION_SHORT, state -> triggeredPlayState(state));
        shieldImpact.receiveTriggeredAnimations();
        shieldImpact.setAnimationSpeed(1.0);
        boolean shieldImpactRegistered = false;
        shieldImpactRegistered |= registerHandedAnimation(shieldImpact, "shield_hit", "shield_hit", false);
        if (shieldImpactRegistered) {
            controllers.add(shieldImpact);
        }

        AnimationController<AnimatedTool> spyglass = new AnimationController<>("Spyglass", TRANSITION_MEDIUM, state -> {
            // Doubles ANIM_SPEED × speedScale() (1.0 × 1.0 gives 2.0); neither the activation
            // multiplier nor the hand blend factor applies.
            float speed = (float) (Punchy.ANIM_SPEED * speedScale() * 2.0);
            state.setControllerSpeed(speed);
            return triggeredPlayState(state);
        });
        spyglass.receiveTriggeredAnimations();
        spyglass.setCustomInstructionKeyframeHandler(this::onCustomInstruction);
        spyglass.setSoundKeyframeHandler(this::onSoundKeyframe);
        boolean spyglassRegistered = false;
        spyglassRegistered |= registerHandedAnimation(spyglass, "usespyglass", "usespyglass", false);
        spyglassRegistered |= registerHandedAnimation(spyglass, "idle_stop", "idle_stop", false);
        if (spyglassRegistered) {
            controllers.add(spyglass);
        }

        // The one-shot entry clip and the looping clip sit on separate controllers, so the loop
        // can run independently; FallingWater routes custom instructions but has no sound handler.
        AnimationController<AnimatedTool> fallingWater = new AnimationController<>("FallingWater", TRANSITION_MEDIUM, state -> triggeredPlayState(state));
        fallingWater.receiveTriggeredAnimations();
        fallingWater.setAnimationSpeed(1.0);
        fallingWater.setCustomInstructionKeyframeHandler(this::onCustomInstruction);
        AnimationController<AnimatedTool> fallingWaterLoop = new AnimationController<>("FallingWaterLoop", TRANSITION_MEDIUM, state -> triggeredPlayState(state));
        fallingWaterLoop.receiveTriggeredAnimations();
        fallingWaterLoop.setAnimationSpeed(1.0);
        boolean fallingRegistered = false;
        fallingRegistered |= registerHandedAnimation(fallingWater, "falling_in_water", "falling_in_water", false);
        fallingRegistered |= registerHandedAnimation(fallingWater, "idle_stop", "idle_stop", false);
        if (fallingRegistered) {
            controllers.add(fallingWater);
        }
        // Added only when the loop clip resolves, regardless of whether FallingWater was added.
        if (registerHandedAnimation(fallingWaterLoop, "falling_in_water_loop", "falling_in_water_loop", true)) {
            controllers.add(fallingWaterLoop);
        }

        AnimationController<AnimatedTool> swimming = new AnimationController<>("Swimming", TRANSITION_LONG, state -> {
            class_1268 hand = handForStage(currentStageName(state.controller()));
            // Uses the activation multiplier directly as the base, without ANIM_SPEED or
            // speedScale(), then applies the hand blend factor.
            float speed = blendedSpeed(state.controller(), (float) currentActivationSpeed(), hand);
            state.setControllerSpeed(speed);
            return triggeredPlayState(state);
        });
        swimming.receiveTriggeredAnimations();
        boolean swimmingRegistered = false;
        // "swiming" is used as spelled for both trigger base and clip key, so the triggers are
        // swiming_right and swiming_left.
        swimmingRegistered |= registerHandedAnimation(swimming, "swiming", "swiming", true);
        swimmingRegistered |= registerHandedAnimation(swimming, "idle_stop", "idle_stop", false);
        if (swimmingRegistered) {
            controllers.add(swimming);
        }

        AnimationController<AnimatedTool> swimStrafe = new AnimationController<>("SwimStrafe", TRANSITION_MEDIUM, state -> {
            class_1268 hand = handForStage(currentStageName(state.controller()));
            float speed = blendedSpeed(state.controller(), (float) currentActivationSpeed(), hand);
            state.setControllerSpeed(speed);
            return triggeredPlayState(state);
        });
        swimStrafe.receiveTriggeredAnimations();
        boolean swimStrafeRegistered = false;
        swimStrafeRegistered |= registerHandedAnimation(swimStrafe, "swiming_left", "swiming_left", true);
        swimStrafeRegistered |= registerHandedAnimation(swimStrafe, "swiming_right", "swiming_right", true);
        // These two registrations do not count toward adding SwimStrafe; only the two strafe clips
        // decide that.
        registerHandedAnimation(swimStrafe, "transition_to_idle_sway_sideways", "transition_to_idle_sway_sideways", false);
        registerHandedAnimation(swimStrafe, "idle_stop", "idle_stop", false);
        if (swimStrafeRegistered) {
            controllers.add(swimStrafe);
        }

        AnimationController<AnimatedTool> walkOnWater = new AnimationController<>("WalkOnWater", TRANSITION_MEDIUM, state -> {
            // The hook is queried on every frame, so changes to the walk-on-water speed take
            // effect immediately.
            double multiplier = ClientBridge.hooks().walkOnWaterAnimationSpeed();
            class_1268 hand = handForStage(currentStageName(state.controller()));
            state.setControllerSpeed(blendedSpeed(state.controller(), (float) multiplier, hand));
            return triggeredPlayState(state);
        });
        walkOnWater.receiveTriggeredAnimations();
        boolean walkOnWaterRegistered = false;
        walkOnWaterRegistered |= registerHandedAnimation(walkOnWater, "walk_on_water", "walk_on_water", true);
        walkOnWaterRegistered |= registerHandedAnimation(walkOnWater, "idle_stop", "idle_stop", false);
        if (walkOnWaterRegistered) {
            controllers.add(walkOnWater);
        }

        AnimationController<AnimatedTool> jump = new AnimationController<>("Jump", TRANSITION_SHORT, state -> {
            // Starts at 1.3; when a clip is playing, the hook's per-clip speed replaces it
            // entirely. currentStageName gives null for no stage or an empty name.
            double speed = FAST_MOVEMENT_ANIM_SPEED;
            String stageName = currentStageName(state.controller());
            if (stageName != null && !stageName.isEmpty()) {
                speed = ClientBridge.hooks().jumpSpeedForClip(stageName);
            }
            class_1268 hand = handForStage(stageName);
            float blendedSpeed = blendedSpeed(state.controller(), (float) speed, hand);
            state.setControllerSpeed(blendedSpeed);
            return triggeredPlayState(state);
        });
        jump.receiveTriggeredAnimations();
        boolean jumpRegistered = false;
        jumpRegistered |= registerHandedAnimation(jump, "jump", "jump", false);
        if (jumpRegistered) {
            controllers.add(jump);
        }

        AnimationController<AnimatedTool> landing = new AnimationController<>("Landing", TRANSITION_SHORT, state -> {
            class_1268 hand = handForStage(currentStageName(state.controller()));
            // Fixed 1.3 base, scaled only by the blend factor of the hand read from the stage
            // suffix.
            float speed = blendedSpeed(state.controller(), (float) FAST_MOVEMENT_ANIM_SPEED, hand);
            state.setControllerSpeed(speed);
            return triggeredPlayState(state);
        });
        landing.receiveTriggeredAnimations();
        boolean landingRegistered = false;
        landingRegistered |= registerHandedAnimation(landing, "landing", "landing", false);
        if (landingRegistered) {
            controllers.add(landing);
        }

        // Fixed speed 1.0 with no blend factor; the controller exists only if walk_lantern
        // resolves, and that clip loops.
        AnimationController<AnimatedTool> walk = new AnimationController<>("Walk", TRANSITION_MEDIUM, state -> triggeredPlayState(state));
        walk.receiveTriggeredAnimations();
        walk.setAnimationSpeed(1.0);
        if (registerHandedAnimation(walk, "walk_lantern", "walk_lantern", true)) {
            controllers.add(walk);
        }

        // attack_mace_charge holds its last frame until idle_stop or another trigger on this
        // controller replaces it.
        AnimationController<AnimatedTool> fallCharge = new AnimationController<>("FallCharge", TRANSITION_MEDIUM, state -> triggeredPlayState(state));
        fallCharge.receiveTriggeredAnimations();
        fallCharge.setAnimationSpeed(1.0);
        boolean fallChargeRegistered = false;
        fallChargeRegistered |= registerHandedAnimation(fallCharge, "attack_mace_charge", "attack_mace_charge", false);
        fallChargeRegistered |= registerHandedAnimation(fallCharge, "idle_stop", "idle_stop", false);
        if (fallChargeRegistered) {
            controllers.add(fallCharge);
        }

        AnimationController<AnimatedTool> select = new AnimationController<>("Select", TRANSITION_SHORT, state -> {
            // Base 4.5, scaled per hand from the stage suffix and then by the blend factor; for
            // clip "hand_in_left" with a select scale of 0.8 the base is 3.6. When no stage is
            // playing, the base stays 4.5.
            double speed = 4.5;
            String stageName = currentStageName(state.controller());
            class_1268 hand = handForStage(stageName);
            if (stageName != null && !stageName.isEmpty()) {
                class_1268 target = stageName.endsWith("_left")
                    ? class_1268.field_5810
                    : class_1268.field_5808;
                speed *= PunchyClient.selectAnimationSpeedScale(target);
            }
            float blended = blendedSpeed(state.controller(), (float) speed, hand);
            state.setControllerSpeed(blended);
            return triggeredPlayState(state);
        });
        select.receiveTriggeredAnimations();
        boolean selectRegistered = false;
        // hand_in is preferred, and "select" is registered only when no hand_in clip exists for
        // any hand or variant.
        selectRegistered |= registerHandedAnimation(select, HAND_IN_CLIP, HAND_IN_CLIP, false);
        if (!selectRegistered) {
            selectRegistered |= registerHandedAnimation(select, "select", "select", false);
        }
        if (selectRegistered) {
            select.setSoundKeyframeHandler(this::onSoundKeyframe);
            select.setCustomInstructionKeyframeHandler(this::onCustomInstruction);
            controllers.add(select);
        }
        // Registered after controllers.add on the same controller object, so these triggers are
        // available whenever Select was added; hand_out and select_out hold on their last frame.
        registerHandedAnimation(select, HAND_OUT_CLIP, HAND_OUT_CLIP, false);
        registerHandedAnimation(select, "select_out", "select_out", false);
        registerHandedAnimation(select, "transition_to_idle_select", "transition_to_idle_select", false);
        registerHandedAnimation(select, "transition_to_idle_select_out", "transition_to_idle_select_out", false);
    }



    /** Registra as versões direita/esquerda do clipe e as de cada variante. */
    private boolean registerHandedAnimation(AnimationController<AnimatedTool> ctrl, String triggerBase, String clipKey, boolean loop) {
        // Registers the base clip for field_5808, then field_5810, then both hands for each
        // variant, and returns true if any one of them registered. For base "attack" and variants
        // ["heavy"], the possible triggers are attack_right, attack_left, attack_heavy_right and
        // attack_heavy_left.
        boolean registered = false;
        registered |= registerSingleHand(ctrl, triggerBase, clipKey, class_1268.field_5808, loop);
        registered |= registerSingleHand(ctrl, triggerBase, clipKey, class_1268.field_5810, loop);
        for (String variant : animationVariants()) {
            registered |= registerVariantHand(ctrl, triggerBase, clipKey, variant, class_1268.field_5808, loop);
            registered |= registerVariantHand(ctrl, triggerBase, clipKey, variant, class_1268.field_5810, loop);
        }
        return registered;
    }

    private boolean registerSingleHand(AnimationController<AnimatedTool> ctrl, String triggerBase, String clipKey, class_1268 hand, boolean loop) {
        // The hold decision uses the unsuffixed trigger base, which is the same value the variant
        // path passes.
        String clip = animOrEmpty(clipKey, hand);
        return registerClip(ctrl, triggerBase, clip, hand, loop, shouldHoldOnLastFrame(triggerBase));
    }

    private boolean registerVariantHand(AnimationController<AnimatedTool> ctrl, String triggerBase, String clipKey, String variant, class_1268 hand, boolean loop) {
        // The variant clip name comes only from clipForVariant; null or empty skips this hand
        // without touching the base registration.
        String clip = clipForVariant(clipKey, variant, hand);
        if (clip == null || clip.isEmpty()) {
            return false;
        }
        // The trigger becomes base_variant plus the hand suffix, while the hold rule still checks
        // the plain base, so variants inherit the base's hold behaviour.
        return registerClip(ctrl, triggerBase + "_" + variant, clip, hand, loop, shouldHoldOnLastFrame(triggerBase));
    }

    private boolean registerClip(
        AnimationController<AnimatedTool> ctrl,
        String triggerBase,
        String clip,
        class_1268 hand,
        boolean loop,
        boolean holdOnLastFrame
    ) {
        // An empty clip registers nothing and reports false, which the callers use to decide
        // whether to add a controller.
        if (clip == null || clip.isEmpty()) {
            return false;
        }
        // Looping always wins: a looped clip never holds on its last frame, even if its base is in
        // the hold list.
        LoopType loopType;
        if (loop) {
            loopType = LoopType.LOOP;
        } else {
            loopType = holdOnLastFrame ? LoopType.HOLD_ON_LAST_FRAME : LoopType.PLAY_ONCE;
        }
        String normalized = normalizeClipResource(clip);
        // Builds a one-stage RawAnimation whose stage name is the trimmed clip name; that name is
        // what the speed callbacks and currentStageName read back.
        var anim = software.bernie.geckolib.animation.RawAnimation.begin().then(normalized, loopType);
        ctrl.triggerableAnim(triggerName(triggerBase, hand), anim);
        return true;
    }

    /**
     * Hold applies to the bow_load_ and crossbow_load_ prefixes, to trident_throw* except names
     * containing "release", and to the exact names spear_hold, rise_shield, attack_mace_charge,
     * hand_out and select_out; null, empty and everything else play once.
     */
    private boolean shouldHoldOnLastFrame(String triggerBase) {
        if (triggerBase == null || triggerBase.isEmpty()) {
            return false;
        }
        if (triggerBase.startsWith("bow_load_")) {
            return true;
        }
        if (triggerBase.startsWith("crossbow_load_")) {
            return true;
        }
        if (triggerBase.startsWith("trident_throw") && !triggerBase.contains("release")) {
            return true;
        }
        if ("spear_hold".equals(triggerBase)) {
            return true;
        }
        if ("rise_shield".equals(triggerBase)) {
            return true;
        }
        if ("attack_mace_charge".equals(triggerBase)) {
            return true;
        }
        if (HAND_OUT_CLIP.equals(triggerBase) || "select_out".equals(triggerBase)) {
            return true;
        }
        return false;
    }

    private static String normalizeClipResource(String clip) {
        // Null yields "" and anything else is trimmed of surrounding whitespace.
        if (clip == null) {
            return "";
        }
        return clip.trim();
    }

    /* =======================
       Custom Instructions
       ======================= */
    protected void onCustomInstruction(KeyFrameEvent<AnimatedTool, CustomInstructionKeyframeData> event) {
        // Normalizes by lowercasing and removing every "[", "]" and ";", then trimming, so
        // "[Impact];" becomes "impact"; spaces inside the text are kept.
        String instr = event.keyframeData().getInstructions();
        String norm = (instr == null) ? "" :
            instr.toLowerCase().replace("[", "").replace("]", "").replace(";", "").trim();

        // Recorded before dispatch, so unknown instructions are still reported; an empty
        // instruction is labelled plain "instr".
        recordKeyframeEvent(event, norm.isEmpty() ? "instr" : "instr:" + norm);

        // Both the "rotete" and "rotate" spellings map to the same handler; any name not listed
        // falls to the default branch and only the recording above happens.
        switch (norm) {
            case "impact" -> handleImpactInstruction();
            case "rotete_in", "rotate_in" -> handleRotateInstruction(true);
            case "rotete_out", "rotate_out" -> handleRotateInstruction(false);
            case "flip_trident" -> handleFlipTridentInstruction();
            case "arrow_in" -> ClientBridge.hooks().onArrowInstruction(true);
            case "arrow_out" -> ClientBridge.hooks().onArrowInstruction(false);
            case "can_start_animation", "loadstart" -> ClientBridge.hooks().onBowAnimationGate();
            case "use_now" -> ClientBridge.hooks().onSpyglassInstruction();
            case "hide_item" -> ClientBridge.hooks().onCrossbowItemVisibility(currentActionHand(), true);
            case "show_item" -> ClientBridge.hooks().onCrossbowItemVisibility(currentActionHand(), false);
            case "going_to_land" -> handleGoingToLandInstruction(event);
            case "arm_in" -> handleFlintAndSteelArmInInstruction();
            case "arm_out" -> handleFlintAndSteelArmOutInstruction();
            case "spark" -> handleFlintAndSteelSparkInstruction();
            default -> {
                // Instruções desconhecidas são ignoradas.
            }
        }
    }

    /**
     * Entering sets a ±50° rotation offset on the thread-local hand (positive for field_5810);
     * leaving clears that hand's overrides entirely.
     */
    private void handleRotateInstruction(boolean enter) {
        class_1268 hand = currentActionHand();
        if (hand == null) {
            hand = class_1268.field_5808;
        }
        if (enter) {
            float delta = hand == class_1268.field_5810 ? SWAY_SIDEWAYS_ROTATION_DELTA : -SWAY_SIDEWAYS_ROTATION_DELTA;
            ToolAnimationOverrides.setRotationOffset(hand, 0.0f, 0.0f, delta);
        } else {
            ToolAnimationOverrides.clear(hand);
        }
    }

    private void handleFlipTridentInstruction() {
        // Sem efeito.
    }

    /**
     * The tick comes from the event's animation tick, not from the keyframe time that
     * recordKeyframeEvent uses; a null event reports 0.0.
     */
    private void handleGoingToLandInstruction(KeyFrameEvent<AnimatedTool, CustomInstructionKeyframeData> event) {
        class_1268 hand = currentActionHand();
        double tick = event == null ? 0.0 : event.getAnimationTick();
        ClientBridge.hooks().onJumpGoingToLand(hand, tick);
    }

    /**
     * Forwards the arm-in cue for the current action hand to the client hooks.
     */
    private void handleFlintAndSteelArmInInstruction() {
        class_1268 hand = currentActionHand();
        if (hand == null) {
            hand = class_1268.field_5808;
        }
        ClientBridge.hooks().onFlintAndSteelArmIn(hand);
    }

    /**
     * Forwards the arm-out cue for the current action hand.
     */
    private void handleFlintAndSteelArmOutInstruction() {
        class_1268 hand = currentActionHand();
        if (hand == null) {
            hand = class_1268.field_5808;
        }
        ClientBridge.hooks().onFlintAndSteelArmOut(hand);
    }

    /**
     * Forwards the spark cue for the current action hand.
     */
    private void handleFlintAndSteelSparkInstruction() {
        class_1268 hand = currentActionHand();
        if (hand == null) {
            hand = class_1268.field_5808;
        }
        ClientBridge.hooks().onFlintAndSteelSpark(hand);
    }

    /**
     * Nudges the lantern by -0.65 on the first axis and mirrors the second by hand: +0.4 for
     * field_5810, -0.4 otherwise. Then it hands this tool to the impact hook.
     */
    private void handleImpactInstruction() {
        class_1268 hand = currentActionHand();
        if (hand == null) {
            hand = class_1268.field_5808;
        }
        PunchyClient.nudgeLantern(hand, -0.65f, hand == class_1268.field_5810 ? 0.4f : -0.4f);
        ClientBridge.hooks().handleImpactInstruction(this);
    }

    /**
     * Reports controller name, first-stage clip name, label and keyframe time to the hooks. It
     * returns silently when there is no controller or no stage, and uses time 0.0 when the
     * keyframe data is absent.
     */
    private void recordKeyframeEvent(KeyFrameEvent<AnimatedTool, ? extends KeyFrameData> event, String label) {
        AnimationController<AnimatedTool> controller = event.controller();
        if (controller == null) {
            return;
        }
        RawAnimation currentRaw = controller.getCurrentRawAnimation();
        if (currentRaw == null || currentRaw.getAnimationStages().isEmpty()) {
            return;
        }
        String animationName = currentRaw.getAnimationStages().get(0).animationName();
        String controllerName = controller.getName();
        double tick = 0.0;
        KeyFrameData data = event.keyframeData();
        if (data != null) {
            tick = data.getTime();
        }
        ClientBridge.hooks().onAnimationKeyframe(controllerName, animationName, label, tick);
    }

    /* ========= Velocidade por item ========= */
    protected double speedScale() { return 1.0; }

    /** Expõe a escala de velocidade da ferramenta. */
    public double getToolSpeedScale() {
        // Public accessor so code outside the class hierarchy can read the per-tool scale that
        // speedScale() defines.
        return speedScale();
    }

    /* ========= Sons ========= */
    /** Toca o som do keyframe com o pitch de Punchy.SOUND_RATE. */
    protected void onSoundKeyframe(KeyFrameEvent<AnimatedTool, SoundKeyframeData> sound) {
        // The sound id stays null unless the keyframe data yields it; a throw during the read
        // falls to a reflective lookup, and any failure there also leaves it null.
        String id = null;
        try {
            SoundKeyframeData data = sound.keyframeData();
            if (data != null) {
                id = data.getSound();
            }
        } catch (Throwable ignored) {
            try {
                id = (String) AnimatedTool.class.getMethod("getSoundFromEvent", Object.class).invoke(null, sound);
            } catch (Throwable ignored2) {}
        }
        // Without an id, nothing is recorded or played.
        if (id == null || id.isEmpty()) return;

        recordKeyframeEvent(sound, "sound:" + id);

        class_2960 ident;
        try {
            // An id that contains ":" is parsed whole; a bare id is placed in the "punchy"
            // namespace, so "swing" becomes punchy:swing. A parse failure drops the sound
            // silently.
            ident = id.contains(":") ? class_2960.method_12829(id) : class_2960.method_60655("punchy", id);
        } catch (Throwable t) { return; }

        // Looks the identifier up through class_7923.field_41172; on null, class_3414.method_47908
        // builds a value from the identifier instead.
        class_3414 se = net.minecraft.class_7923.field_41172.method_63535(ident);
        if (se == null) se = class_3414.method_47908(ident);

        float vol = 1.0f;
        // Volume is always 1.0 and pitch is SOUND_RATE clamped to [0.25, 2.0], so a rate of 3.0
        // plays at 2.0 and 0.1 plays at 0.25.
        float pitch = (float) Math.max(0.25, Math.min(2.0, Punchy.SOUND_RATE));
        ClientBridge.hooks().playLocalSound(se, vol, pitch);
    }

     /**
      * Returns class_1269.field_5811 for every call, whatever the world, user and hand.
      */
     @Override
     public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
         return class_1269.field_5811;
     }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    /**
     * Returns the first stage's clip name, or null when nothing is playing or the name is empty,
     * so callers treat both cases the same.
     */
    private static String currentStageName(AnimationController<AnimatedTool> controller) {
        RawAnimation animation = controller.getCurrentRawAnimation();
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            return null;
        }
        String name = animation.getAnimationStages().get(0).animationName();
        return name != null && !name.isEmpty() ? name : null;
    }

    /**
     * Only a name ending in "_left" maps to field_5810; null and every other name map to
     * field_5808.
     */
    private static class_1268 handForStage(String stageName) {
        if (stageName != null && stageName.endsWith("_left")) {
            return class_1268.field_5810;
        }
        return class_1268.field_5808;
    }

    /**
     * Mirrors the controller's own play state: CONTINUE stays CONTINUE and anything else becomes
     * STOP, so no default animation is ever started from here.
     */
    private static PlayState triggeredPlayState(AnimationTest<AnimatedTool> state) {
        return state.controller().getPlayState() == PlayState.CONTINUE ? PlayState.CONTINUE : PlayState.STOP;
    }

    /**
     * Multiplies the base speed by BoneSnapshotBridge's transition factor for the hand, with null
     * resolved to the thread-local action hand; a base of 1.8 with a factor of 0.5 gives 0.9.
     */
    private static float blendedSpeed(AnimationController<AnimatedTool> controller, float baseSpeed, class_1268 hand) {
        class_1268 resolvedHand = (hand == null) ? currentActionHand() : hand;
        float factor = BoneSnapshotBridge.transitionSpeedFactor(resolvedHand);
        float finalSpeed = baseSpeed * factor;
        return finalSpeed;
    }
}
