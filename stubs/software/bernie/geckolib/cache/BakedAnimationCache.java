// Stand-in for GeckoLib's BakedAnimationCache (software.bernie.geckolib.cache.BakedAnimationCache).
package software.bernie.geckolib.cache;

import java.util.Map;

import net.minecraft.class_2960;

import software.bernie.geckolib.loading.object.BakedAnimations;

/** Loaded animation files keyed by their short id ("punchy:bone_anchor"). */
public record BakedAnimationCache(Map<class_2960, BakedAnimations> cache) {
}
