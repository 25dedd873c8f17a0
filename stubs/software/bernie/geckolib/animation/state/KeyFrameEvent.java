// Stand-in for GeckoLib's KeyFrameEvent (software.bernie.geckolib.animation.state.KeyFrameEvent).
package software.bernie.geckolib.animation.state;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.cache.animation.keyframeevent.KeyFrameData;

/** Given to a keyframe handler when playback passes a keyframe; animationTick = ticks into the clip. */
public record KeyFrameEvent<T extends GeoAnimatable, E extends KeyFrameData>(T animatable, double animationTick,
        AnimationController<T> controller, E keyframeData) {
    public double getAnimationTick() {
        return animationTick;
    }
}
