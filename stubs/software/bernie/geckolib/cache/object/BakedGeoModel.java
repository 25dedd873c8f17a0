// Stand-in for GeckoLib's older BakedGeoModel (software.bernie.geckolib.cache.object.BakedGeoModel, GeckoLib <= 5.3).
package software.bernie.geckolib.cache.object;

/**
 * Only a type here: the new cache.model.BakedGeoModel extends it, so a loaded model can be passed
 * where the mod's code (PunchyGeoRendererMixin, PunchyBoneTaskProvider) names the old type.
 */
public class BakedGeoModel {
}
