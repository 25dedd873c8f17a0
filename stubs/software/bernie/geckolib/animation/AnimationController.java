// Stand-in for GeckoLib's AnimationController (software.bernie.geckolib.animation.AnimationController).
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.object.LoopType;
import software.bernie.geckolib.animation.object.PlayState;
import software.bernie.geckolib.animation.state.AnimationTest;
import software.bernie.geckolib.animation.state.KeyFrameEvent;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.cache.animation.keyframeevent.CustomInstructionKeyframeData;
import software.bernie.geckolib.cache.animation.keyframeevent.KeyFrameData;
import software.bernie.geckolib.cache.animation.keyframeevent.SoundKeyframeData;
import software.bernie.geckolib.model.GeoModel;

/**
 * Plays triggered clips over game time. Each process(...) call (one per rendered frame, from the
 * renderer through the manager) runs the state handler, then advances the clip by
 * (time elapsed since the last call, in ticks) x animation speed. A newly started clip first waits
 * out the transition length (ticks, scaled by the speed as well), then runs from tick 0; keyframes
 * fire once each as playback passes their time. At its end a stage plays the next stage (PLAY_ONCE),
 * holds (HOLD_ON_LAST_FRAME) or starts over (LOOP); after the last stage the triggered clip is done.
 * Triggering the clip that is already the triggered one does not restart it (as in GeckoLib).
 */
public class AnimationController<T extends GeoAnimatable> {
    public enum State {
        RUNNING,
        TRANSITIONING,
        PAUSED,
        STOPPED
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> state);
    }

    @FunctionalInterface
    public interface KeyframeEventHandler<A extends GeoAnimatable, E extends KeyFrameData> {
        void handle(KeyFrameEvent<A, E> event);
    }

    public final String name;
    public final int transitionTicks;
    public final AnimationStateHandler<T> stateHandler;
    public final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>();
    public boolean receivesTriggeredAnimations;
    public double animationSpeed = 1.0;
    public KeyframeEventHandler<T, SoundKeyframeData> soundKeyframeHandler;
    public KeyframeEventHandler<T, CustomInstructionKeyframeData> customKeyframeHandler;

    public String triggeredAnimationName;
    public RawAnimation triggeredAnimation;
    public RawAnimation currentRawAnimation;
    public int stageIndex;
    public Animation currentAnimation;
    public LoopType currentLoopType;
    public State animationState = State.STOPPED;
    public PlayState lastPlayState = PlayState.STOP;
    public double transitionTicksLeft;
    // Ticks into the current stage's clip.
    public double animationTick;
    public int nextKeyFrame;
    public boolean holding;
    public double lastProcessTime = Double.NaN;
    // Bumped whenever playback is started or stopped, so a keyframe handler that does so ends the step.
    public int playbackGeneration;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> receiveTriggeredAnimations() {
        receivesTriggeredAnimations = true;
        return this;
    }

    public AnimationController<T> triggerableAnim(String animName, RawAnimation animation) {
        triggerableAnimations.put(animName, animation);
        return this;
    }

    public AnimationController<T> setAnimationSpeed(double speed) {
        animationSpeed = speed;
        return this;
    }

    public AnimationController<T> setSoundKeyframeHandler(KeyframeEventHandler<T, SoundKeyframeData> handler) {
        soundKeyframeHandler = handler;
        return this;
    }

    public AnimationController<T> setCustomInstructionKeyframeHandler(KeyframeEventHandler<T, CustomInstructionKeyframeData> handler) {
        customKeyframeHandler = handler;
        return this;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    public Animation getCurrentAnimation() {
        return currentAnimation;
    }

    public String getCurrentAnimationName() {
        if (currentRawAnimation == null || stageIndex >= currentRawAnimation.getAnimationStages().size()) {
            return null;
        }
        return currentRawAnimation.getAnimationStages().get(stageIndex).animationName();
    }

    // CONTINUE while a clip is running, transitioning, holding or looping; STOP otherwise.
    public PlayState getPlayState() {
        return currentRawAnimation != null || triggeredAnimation != null ? PlayState.CONTINUE : PlayState.STOP;
    }

    public double getAnimationTick() {
        return animationTick;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        triggeredAnimationName = animName;
        triggeredAnimation = animation;
        // The Events line is this stub's own output; GeckoLib's controller emits no such event.
        host.game.Events.emit("clip " + name + ": trigger " + animName);
        return true;
    }

    // Stops the triggered clip if it is the named one (any, when the name is null).
    public void stopTriggeredAnimation(String animName) {
        if (triggeredAnimation == null || (animName != null && !animName.equals(triggeredAnimationName))) {
            return;
        }
        if (currentRawAnimation == triggeredAnimation) {
            stopPlayback();
        }
        host.game.Events.emit("clip " + name + ": stop " + triggeredAnimationName);
        triggeredAnimation = null;
        triggeredAnimationName = null;
    }

    /** One processing step at the given animation time (game ticks + partial tick). */
    public void process(T animatable, GeoModel<T> model, double time) {
        // Only the clip's timing and keyframes run here; no bone is posed, whereas GeckoLib's
        // process also computes bone poses.
        double elapsed = Double.isNaN(lastProcessTime) ? 0 : Math.max(0, time - lastProcessTime);
        lastProcessTime = time;
        // The handler runs every step, even while a triggered clip plays; GeckoLib skips it then
        // unless receiveTriggeredAnimations was called.
        lastPlayState = stateHandler.handle(new AnimationTest<>(animatable, animationTick, this));
        if (triggeredAnimation == null) {
            // Nothing triggered: STOP from the handler ends whatever was left (nothing else sets clips here).
            if (lastPlayState == PlayState.STOP || currentRawAnimation == null) {
                stopPlayback();
                return;
            }
        } else if (currentRawAnimation != triggeredAnimation) {
            startPlayback(animatable, model, triggeredAnimation);
            elapsed = 0;
        }
        if (currentAnimation != null) {
            advance(animatable, model, elapsed * animationSpeed);
        }
    }

    public void startPlayback(T animatable, GeoModel<T> model, RawAnimation animation) {
        playbackGeneration++;
        currentRawAnimation = animation;
        stageIndex = 0;
        animationState = State.TRANSITIONING;
        transitionTicksLeft = transitionTicks;
        if (!loadStage(animatable, model)) {
            finishPlayback();
        }
    }

    public void stopPlayback() {
        playbackGeneration++;
        currentRawAnimation = null;
        currentAnimation = null;
        currentLoopType = null;
        holding = false;
        animationTick = 0;
        nextKeyFrame = 0;
        animationState = State.STOPPED;
    }

    // The raw animation ran out: a triggered one is done and the controller goes idle.
    public void finishPlayback() {
        if (currentRawAnimation == triggeredAnimation) {
            host.game.Events.emit("clip " + name + ": end " + triggeredAnimationName);
            triggeredAnimation = null;
            triggeredAnimationName = null;
        }
        stopPlayback();
    }

    public boolean loadStage(T animatable, GeoModel<T> model) {
        List<RawAnimation.Stage> stages = currentRawAnimation.getAnimationStages();
        if (stageIndex >= stages.size()) {
            return false;
        }
        RawAnimation.Stage stage = stages.get(stageIndex);
        Animation animation = model == null ? null : model.getBakedAnimation(animatable, stage.animationName());
        if (animation == null) {
            return false;
        }
        currentAnimation = animation;
        currentLoopType = stage.loopType() == LoopType.DEFAULT ? animation.loopType() : stage.loopType();
        animationTick = 0;
        nextKeyFrame = 0;
        holding = false;
        return true;
    }

    public void advance(T animatable, GeoModel<T> model, double ticks) {
        int generation = playbackGeneration;
        // Nothing is blended while transitioning; GeckoLib moves the bones from their previous
        // pose to the clip's first frame over these ticks.
        if (animationState == State.TRANSITIONING) {
            transitionTicksLeft -= ticks;
            if (transitionTicksLeft > 0) {
                return;
            }
            ticks = -transitionTicksLeft;
            animationState = State.RUNNING;
            animationTick = 0;
            nextKeyFrame = 0;
        }
        while (currentAnimation != null && !holding) {
            double length = currentAnimation.lengthTicks();
            animationTick += ticks;
            ticks = 0;
            if (!fireKeyFrames(animatable, Math.min(animationTick, length), generation)) {
                return;
            }
            if (animationTick < length) {
                return;
            }
            double overflow = animationTick - length;
            if (currentLoopType == LoopType.LOOP && length > 0) {
                animationTick = 0;
                nextKeyFrame = 0;
                ticks = overflow % length;
            } else if (currentLoopType == LoopType.HOLD_ON_LAST_FRAME || currentLoopType == LoopType.LOOP) {
                animationTick = length;
                holding = true;
            } else {
                stageIndex++;
                if (!loadStage(animatable, model)) {
                    finishPlayback();
                    return;
                }
                ticks = overflow;
            }
        }
    }

    // Fires the keyframes up to the given tick; false if a handler started or stopped playback.
    public boolean fireKeyFrames(T animatable, double upToTick, int generation) {
        List<KeyFrameData> keyFrames = currentAnimation.keyFrames();
        while (nextKeyFrame < keyFrames.size() && keyFrames.get(nextKeyFrame).getTime() <= upToTick) {
            KeyFrameData data = keyFrames.get(nextKeyFrame++);
            host.game.Events.emit("keyframe " + name + " " + getCurrentAnimationName() + ": " + data);
            // Particle keyframes get no handler here; GeckoLib also offers
            // setParticleKeyframeHandler.
            if (data instanceof SoundKeyframeData sound && soundKeyframeHandler != null) {
                soundKeyframeHandler.handle(new KeyFrameEvent<>(animatable, animationTick, this, sound));
            } else if (data instanceof CustomInstructionKeyframeData instruction && customKeyframeHandler != null) {
                customKeyframeHandler.handle(new KeyFrameEvent<>(animatable, animationTick, this, instruction));
            }
            if (generation != playbackGeneration) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "AnimationController[" + name + ", " + animationState + ", " + getCurrentAnimationName() + " @" + animationTick + "]";
    }
}
