/*
 * Lets other code call GeckoLibCache's static reload method through a Mixin invoker, passing the
 * reload barrier, resource manager, two load arguments and two executors straight through.
 */
package com.valtevel.punchy.mixin.geckolib;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4013;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

import software.bernie.geckolib.cache.GeckoLibCache;

/**
 * remap = false keeps the target name "reload" exactly as written.
 */
@Mixin(value = GeckoLibCache.class, remap = false)
public interface GeckoLibCacheInvoker {

    @Invoker("reload")
    static CompletableFuture<Void> callReload(
            class_4013.class_4045 barrier,
            class_3300 manager,
            class_3695 loadPrep,
            class_3695 loadReload,
            Executor preparation,
            Executor backend
    ) {
        // Mixin replaces this body when applied, so the throw runs only if the mixin was not
        // applied.
        throw new UnsupportedOperationException();
    }
}
