/*
 * Client-side Forge implementation of ClientPlatformServices that queues callbacks and key
 * mappings and later drives them from Forge events. Start and tick callbacks run from the END
 * phase of each client tick, render callbacks run from each camera-angle computation, and queued
 * key mappings are handed to the key-mapping registration event. A client reload listener
 * reapplies the tuning config whenever resources reload. Both bindToModBus and
 * registerClientEvents must be called for these events to reach the instance.
 */
package com.valtevel.punchy.platform.forge;

import com.valtevel.punchy.config.PunchyTuningConfig;
import com.valtevel.punchy.platform.ClientPlatformServices;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.Channel;

public final class ForgeClientPlatformServices implements ClientPlatformServices {

    public static final ForgeClientPlatformServices INSTANCE = new ForgeClientPlatformServices();

    /**
     * Copy-on-write lists let callbacks be added while an event handler is iterating them; each
     * iteration sees the list as it was when the iteration started.
     */
    private final List<Runnable> startCallbacks = new CopyOnWriteArrayList<>();
    private final List<Runnable> tickCallbacks = new CopyOnWriteArrayList<>();
    private final List<Runnable> renderCallbacks = new CopyOnWriteArrayList<>();
    private final List<KeyMapping> pendingKeyMappings = new CopyOnWriteArrayList<>();

    /**
     * Flips on the first END tick, so start callbacks run once; a start callback registered after
     * that point is never run.
     */
    private volatile boolean started = false;
    private volatile boolean clientEventsRegistered = false;

    private ForgeClientPlatformServices() {
    }

    public void bindToModBus() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onRegisterKeyMappings);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onRegisterClientReloadListeners);
    }

    public void registerClientEvents() {
        // Guards against adding the tick and viewport listeners a second time if this method is
        // called again.
        if (this.clientEventsRegistered) {
            return;
        }
        this.clientEventsRegistered = true;
        MinecraftForge.EVENT_BUS.addListener(this::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(this::onViewportCompute);
    }

    @Override
    public void registerClientStarted(Runnable callback) {
        this.startCallbacks.add(callback);
    }

    @Override
    public void registerClientTick(Runnable callback) {
        this.tickCallbacks.add(callback);
    }

    @Override
    public void registerRenderFrame(Runnable callback) {
        this.renderCallbacks.add(callback);
    }

    @Override
    public KeyMapping registerKeyBinding(KeyMapping mapping) {
        this.pendingKeyMappings.add(mapping);
        return mapping;
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // Drops the payload silently when it is null, when m_91403_ returns null, or when the
        // channel is still null because finalizePayloadRegistrations has not built it.
        if (payload == null) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.m_91403_() == null) {
            return;
        }
        Channel<CustomPacketPayload> channel = ForgePlatformServices.INSTANCE.getPayloadChannel();
        if (channel == null) {
            return;
        }
        channel.send(payload, minecraft.m_91403_().m_104910_());
    }

    public void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Mappings are passed on only while this event fires, so a mapping added through
        // registerKeyBinding afterwards is returned but never registered here.
        this.pendingKeyMappings.forEach(event::register);
    }

    private void onRegisterClientReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new PreparableReloadListener() {
            @Override
            public CompletableFuture<Void> m_5540_(PreparableReloadListener.PreparationBarrier barrier,
                                                   ResourceManager resources,
                                                   Executor backgroundExecutor,
                                                   Executor applyExecutor) {
                // No preparation work is done: the null result goes straight to the barrier's
                // m_6769_, and once that completes the tuning config is loaded and applied on
                // applyExecutor.
                return CompletableFuture.completedFuture(null)
                        .thenCompose(barrier::m_6769_)
                        .thenRunAsync(PunchyTuningConfig::loadAndApply, applyExecutor);
            }

            @Override
            public String toString() {
                return "PunchyTuningReloadListener";
            }
        });
    }

    private void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!this.started) {
            this.started = true;
            this.startCallbacks.forEach(Runnable::run);
        }
        this.tickCallbacks.forEach(Runnable::run);
    }

    private void onViewportCompute(ViewportEvent.ComputeCameraAngles event) {
        this.renderCallbacks.forEach(Runnable::run);
    }
}
