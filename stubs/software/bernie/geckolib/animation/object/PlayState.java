// Stand-in for GeckoLib's PlayState (software.bernie.geckolib.animation.object.PlayState).
package software.bernie.geckolib.animation.object;

public enum PlayState {
    CONTINUE,
    STOP
}
