package com.valtevel.punchy.mixin.geckolib;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

import software.bernie.geckolib.cache.GeckoLibCache;

@Mixin(value = GeckoLibCache.class, remap = false)
public interface GeckoLibCacheInvoker {

    /**
     * Exposes the static reload of GeckoLibCache so it can be called directly.
     */
    @Invoker("reload")
    static CompletableFuture<Void> callReload(
            PreparableReloadListener.PreparationBarrier barrier,
            ResourceManager manager,
            ProfilerFiller loadPrep,
            ProfilerFiller loadReload,
            Executor preparation,
            Executor backend
    ) {
        // Mixin replaces this body at load; reaching it means the invoker was not applied.
        throw new UnsupportedOperationException();
    }
}
