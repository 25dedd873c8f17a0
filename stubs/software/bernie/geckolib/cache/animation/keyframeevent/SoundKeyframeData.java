// Stand-in for GeckoLib's SoundKeyframeData (software.bernie.geckolib.cache.animation.keyframeevent.SoundKeyframeData).
package software.bernie.geckolib.cache.animation.keyframeevent;

/** A "sound_effects" entry; the sound is its "effect" string. */
public class SoundKeyframeData extends KeyFrameData {
    public final String sound;

    public SoundKeyframeData(double startTick, String sound) {
        super(startTick);
        this.sound = sound;
    }

    public String getSound() {
        return sound;
    }

    @Override
    public String toString() {
        return "sound@" + startTick + ":" + sound;
    }
}
