// Stand-in for GeckoLib's AnimationTest (software.bernie.geckolib.animation.state.AnimationTest).
package software.bernie.geckolib.animation.state;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;

/** The argument of a controller's state handler, made for every processing step. */
public record AnimationTest<T extends GeoAnimatable>(T animatable, double animationTick, AnimationController<T> controller) {
    // Sets the controller's playback speed (kept until changed again).
    public void setControllerSpeed(float speed) {
        controller.setAnimationSpeed(speed);
    }
}
