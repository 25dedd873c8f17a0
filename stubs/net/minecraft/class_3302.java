// Stand-in for Minecraft's ResourceReloader / PreparableReloadListener (intermediary class_3302).
package net.minecraft;

import java.util.concurrent.CompletableFuture;

public interface class_3302 {
    // Synchronizer / PreparationBarrier: a reloader hands its prepared data through it before applying.
    interface class_4045 {
        // whenPrepared(prepared)
        <T> CompletableFuture<T> method_18352(T prepared);
    }
}
