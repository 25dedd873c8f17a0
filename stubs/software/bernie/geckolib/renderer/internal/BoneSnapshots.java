// Stand-in for GeckoLib's BoneSnapshots (software.bernie.geckolib.renderer.internal.BoneSnapshots).
package software.bernie.geckolib.renderer.internal;

import java.util.Optional;
import java.util.function.Consumer;

import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.model.BakedGeoModel;

/** The current frame's bone poses of a render pass, by bone name (the bones' own frameSnapshot objects). */
public interface BoneSnapshots {
    Optional<BoneSnapshot> get(String boneName);

    default void ifPresent(String boneName, Consumer<BoneSnapshot> consumer) {
        get(boneName).ifPresent(consumer);
    }

    static BoneSnapshots of(BakedGeoModel model) {
        return boneName -> model.getBone(boneName).map(bone -> bone.frameSnapshot);
    }
}
