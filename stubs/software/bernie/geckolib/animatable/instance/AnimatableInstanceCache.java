// Stand-in for GeckoLib's AnimatableInstanceCache (software.bernie.geckolib.animatable.instance.AnimatableInstanceCache).
package software.bernie.geckolib.animatable.instance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.manager.AnimatableManager;

/** One AnimatableManager (with its own controllers) per instance id, made on first use. */
public class AnimatableInstanceCache {
    public final GeoAnimatable animatable;
    public final Map<Long, AnimatableManager<?>> managers = new ConcurrentHashMap<>();

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /**
     * Unlike GeckoLib's abstract cache, whose instanced form shares one manager for all ids, this
     * stub gives each new id its own manager.
     */
    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        AnimatableManager<?> manager = managers.get(uniqueId);
        if (manager == null) {
            manager = new AnimatableManager<>(animatable);
            managers.put(uniqueId, manager);
        }
        return (AnimatableManager<T>) manager;
    }
}
