// Stand-in for GeckoLib's Animation (software.bernie.geckolib.cache.animation.Animation).
package software.bernie.geckolib.cache.animation;

import java.util.List;

import software.bernie.geckolib.animation.object.LoopType;
import software.bernie.geckolib.cache.animation.keyframeevent.KeyFrameData;

/**
 * One baked clip. length is in SECONDS as written in the JSON ("animation_length"), which is how
 * the mod reads it; keyFrames are the sound and instruction markers sorted by time (in ticks).
 */
public record Animation(String name, double length, LoopType loopType, List<KeyFrameData> keyFrames) {
    public double lengthTicks() {
        return length * 20.0;
    }
}
