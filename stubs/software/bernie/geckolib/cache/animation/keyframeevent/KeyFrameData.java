// Stand-in for GeckoLib's KeyFrameData (software.bernie.geckolib.cache.animation.keyframeevent.KeyFrameData).
package software.bernie.geckolib.cache.animation.keyframeevent;

/** A keyframe marker of a clip; the time is in ticks from the clip's start (JSON seconds x 20). */
public abstract class KeyFrameData {
    public final double startTick;

    protected KeyFrameData(double startTick) {
        this.startTick = startTick;
    }

    public double getTime() {
        return startTick;
    }
}
