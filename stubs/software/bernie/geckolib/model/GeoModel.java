// Stand-in for GeckoLib's GeoModel (software.bernie.geckolib.model.GeoModel).
package software.bernie.geckolib.model;

import net.minecraft.class_2960;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.GeckoLibResources;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.renderer.base.GeoRenderState;

/**
 * Names the model, texture and animation resources of an animatable (short ids, e.g.
 * "punchy:bone_anchor"); the files are loaded through GeckoLibResources.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract class_2960 getModelResource(GeoRenderState renderState);

    public abstract class_2960 getTextureResource(GeoRenderState renderState);

    public abstract class_2960 getAnimationResource(T animatable);

    // Null when the .geo.json is missing.
    public BakedGeoModel getBakedModel(class_2960 location) {
        // A missing model gives null in this stub, unlike GeckoLib, which throws.
        return location == null ? null : GeckoLibResources.getOrLoadModel(location);
    }

    // The named clip of this animatable's animation file, or null.
    public Animation getBakedAnimation(T animatable, String name) {
        class_2960 location = getAnimationResource(animatable);
        BakedAnimations animations = location == null ? null : GeckoLibResources.getOrLoadAnimations(location);
        return animations == null || name == null ? null : animations.animations().get(name);
    }
}
