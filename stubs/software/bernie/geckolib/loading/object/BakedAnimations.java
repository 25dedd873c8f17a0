// Stand-in for GeckoLib's BakedAnimations (software.bernie.geckolib.loading.object.BakedAnimations).
package software.bernie.geckolib.loading.object;

import java.util.Map;

import software.bernie.geckolib.cache.animation.Animation;

/** The clips of one animation file by name; the map is mutable (the mod merges overrides into it). */
public record BakedAnimations(Map<String, Animation> animations) {
}
