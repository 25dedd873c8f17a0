// Stand-in for GeckoLib's GeoBone (software.bernie.geckolib.cache.model.GeoBone).
package software.bernie.geckolib.cache.model;

import java.util.ArrayList;
import java.util.List;

/** A bone of a loaded model: name, pivot, children; no geometry. */
public class GeoBone extends software.bernie.geckolib.cache.object.GeoBone {
    public final List<GeoBone> childBones = new ArrayList<>();

    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ) {
        super(parent, name, pivotX, pivotY, pivotZ, rotX, rotY, rotZ);
    }

    public String name() {
        return name;
    }

    public GeoBone parent() {
        return (GeoBone) parent;
    }

    public GeoBone[] children() {
        return childBones.toArray(new GeoBone[0]);
    }

    public float pivotX() {
        return pivotX;
    }

    public float pivotY() {
        return pivotY;
    }

    public float pivotZ() {
        return pivotZ;
    }
}
