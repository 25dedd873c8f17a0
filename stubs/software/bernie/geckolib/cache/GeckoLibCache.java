// Stand-in for GeckoLib 4's GeckoLibCache (software.bernie.geckolib.cache.GeckoLibCache), named by the mod's invoker mixin.
package software.bernie.geckolib.cache;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_3695;

public final class GeckoLibCache {
    private GeckoLibCache() {
    }

    // Target of mixin/geckolib/GeckoLibCacheInvoker ("reload"): reloads GeckoLibResources at once.
    public static CompletableFuture<Void> reload(class_3302.class_4045 synchronizer, class_3300 resourceManager,
            class_3695 preparationsProfiler, class_3695 reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
        // Loads at once, ignoring the synchronizer and executors; GeckoLib loads asynchronously.
        GeckoLibResources.reload(resourceManager);
        return CompletableFuture.completedFuture(null);
    }
}
