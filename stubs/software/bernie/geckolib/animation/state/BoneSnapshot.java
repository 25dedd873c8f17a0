// Stand-in for GeckoLib's BoneSnapshot (software.bernie.geckolib.animation.state.BoneSnapshot).
package software.bernie.geckolib.animation.state;

/** A bone's pose for the current frame: rotation (radians), translation (model units), scale. */
public class BoneSnapshot {
    public float rotX, rotY, rotZ;
    public float translateX, translateY, translateZ;
    public float scaleX = 1, scaleY = 1, scaleZ = 1;
    public boolean skipRender;

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getTranslateZ() {
        return translateZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public boolean isSkipRender() {
        return skipRender;
    }

    public BoneSnapshot setRotation(float x, float y, float z) {
        rotX = x;
        rotY = y;
        rotZ = z;
        return this;
    }

    public BoneSnapshot setTranslation(float x, float y, float z) {
        translateX = x;
        translateY = y;
        translateZ = z;
        return this;
    }

    public BoneSnapshot setScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
        return this;
    }

    public BoneSnapshot skipRender(boolean skip) {
        skipRender = skip;
        return this;
    }
}
