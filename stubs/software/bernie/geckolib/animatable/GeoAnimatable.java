// Stand-in for GeckoLib's GeoAnimatable (software.bernie.geckolib.animatable.GeoAnimatable).
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.util.RenderUtil;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    // Whole game ticks the animations run on; the renderer adds the partial tick.
    default double getTick(Object relatedObject) {
        return RenderUtil.getCurrentTick();
    }
}
