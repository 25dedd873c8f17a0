// Stand-in for GeckoLib's GeoRenderProvider (software.bernie.geckolib.animatable.client.GeoRenderProvider).
package software.bernie.geckolib.animatable.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Gives the renderer of a GeckoLib item. of(item) asks the item's createGeoRenderer once and
 * keeps the provider it hands over (nothing is kept while the item hands over none).
 */
public interface GeoRenderProvider {
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {
    };
    Map<class_1792, GeoRenderProvider> PROVIDERS = new ConcurrentHashMap<>();

    default GeoItemRenderer<?> getGeoItemRenderer() {
        return null;
    }

    static GeoRenderProvider of(class_1799 stack) {
        return stack == null || stack.method_7960() ? DEFAULT : of(stack.method_7909());
    }

    static GeoRenderProvider of(class_1792 item) {
        if (!(item instanceof SingletonGeoAnimatable animatable)) {
            return DEFAULT;
        }
        GeoRenderProvider known = PROVIDERS.get(item);
        if (known != null) {
            return known;
        }
        GeoRenderProvider[] created = new GeoRenderProvider[1];
        animatable.createGeoRenderer(provider -> created[0] = provider);
        if (created[0] == null) {
            return DEFAULT;
        }
        PROVIDERS.put(item, created[0]);
        return created[0];
    }
}
