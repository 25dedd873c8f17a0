// Stand-in for GeckoLib's RawAnimation (software.bernie.geckolib.animation.RawAnimation).
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.animation.object.LoopType;

/** A chain of clips played one after another, each with its loop type. */
public class RawAnimation {
    public final List<Stage> animationList = new ArrayList<>();

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /**
     * GeckoLib also offers thenPlay, thenLoop and thenWait; only then exists here.
     */
    public RawAnimation then(String animationName, LoopType loopType) {
        animationList.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return animationList;
    }

    @Override
    public String toString() {
        return "RawAnimation" + animationList;
    }

    public record Stage(String animationName, LoopType loopType) {
    }
}
