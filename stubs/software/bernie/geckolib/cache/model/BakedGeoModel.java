// Stand-in for GeckoLib's BakedGeoModel (software.bernie.geckolib.cache.model.BakedGeoModel).
package software.bernie.geckolib.cache.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A loaded .geo.json model: its bone tree, bones by name. */
public class BakedGeoModel extends software.bernie.geckolib.cache.object.BakedGeoModel {
    public final List<GeoBone> topLevel = new ArrayList<>();
    public final Map<String, GeoBone> bonesByName = new LinkedHashMap<>();

    public BakedGeoModel(List<GeoBone> allBones) {
        for (GeoBone bone : allBones) {
            bonesByName.put(bone.name(), bone);
            if (bone.parent() == null) {
                topLevel.add(bone);
            }
        }
    }

    public GeoBone[] topLevelBones() {
        return topLevel.toArray(new GeoBone[0]);
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bonesByName.get(name));
    }

    public void resetSnapshots() {
        for (GeoBone bone : bonesByName.values()) {
            bone.resetSnapshot();
        }
    }
}
