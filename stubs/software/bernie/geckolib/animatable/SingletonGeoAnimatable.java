// Stand-in for GeckoLib's SingletonGeoAnimatable (software.bernie.geckolib.animatable.SingletonGeoAnimatable).
package software.bernie.geckolib.animatable;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_1297;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * One object (e.g. an item) animated for many instances, told apart by a long instance id.
 * triggerAnim/stopTriggeredAnim act directly on the manager of that id (no network here).
 */
public interface SingletonGeoAnimatable extends GeoAnimatable {
    Set<SingletonGeoAnimatable> SYNCED_ANIMATABLES = ConcurrentHashMap.newKeySet();

    static void registerSyncedAnimatable(SingletonGeoAnimatable animatable) {
        SYNCED_ANIMATABLES.add(animatable);
    }

    // Hands this animatable's render provider to the consumer; GeoRenderProvider.of(item) calls it.
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }

    default void triggerAnim(class_1297 relatedEntity, long instanceId, String controllerName, String animName) {
        // relatedEntity is ignored; GeckoLib checks its side and syncs server-side calls to
        // clients.
        getAnimatableInstanceCache().getManagerForId(instanceId).tryTriggerAnimation(controllerName, animName);
    }

    default void stopTriggeredAnim(class_1297 relatedEntity, long instanceId, String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(instanceId).stopTriggeredAnimation(controllerName, animName);
    }
}
