// Stand-in for GeckoLib's GeoItem (software.bernie.geckolib.animatable.GeoItem).
package software.bernie.geckolib.animatable;

import net.minecraft.class_1799;

public interface GeoItem extends SingletonGeoAnimatable {
    // Real GeckoLib keeps a per-stack id in the stack's data; here the stack object itself is the key.
    static long getId(class_1799 stack) {
        return stack == null ? Long.MAX_VALUE : System.identityHashCode(stack);
    }
}
