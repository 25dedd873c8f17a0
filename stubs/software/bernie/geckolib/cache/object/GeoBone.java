// Stand-in for GeckoLib's older GeoBone (software.bernie.geckolib.cache.object.GeoBone, GeckoLib <= 5.3).
package software.bernie.geckolib.cache.object;

import software.bernie.geckolib.animation.state.BoneSnapshot;

/**
 * The mod imports both the old (cache.object) and the new (cache.model) bone types, so the new
 * bone extends this one and every loaded bone is both. Holds the bone's data; pivot in model units
 * (x mirrored as GeckoLib does), initial rotation in radians, and the pose of the current frame.
 */
public class GeoBone {
    public final String name;
    public final GeoBone parent;
    public final float pivotX, pivotY, pivotZ;
    public final float initialRotX, initialRotY, initialRotZ;
    public BoneSnapshot frameSnapshot = new BoneSnapshot();

    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.initialRotX = rotX;
        this.initialRotY = rotY;
        this.initialRotZ = rotZ;
        resetSnapshot();
    }

    public String getName() {
        return name;
    }

    public GeoBone getParent() {
        return parent;
    }

    // Back to the rest pose at the start of each rendered frame.
    public void resetSnapshot() {
        frameSnapshot.setRotation(initialRotX, initialRotY, initialRotZ).setTranslation(0, 0, 0).setScale(1, 1, 1).skipRender(false);
    }

    @Override
    public String toString() {
        return "GeoBone[" + name + "]";
    }
}
