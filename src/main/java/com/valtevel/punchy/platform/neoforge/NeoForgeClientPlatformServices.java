/*
 * Client-side platform adapter that collects start, tick and render callbacks and key mappings
 * into lists, then drives them from the NeoForge events hooked by registerModListeners. Key
 * mappings are handed over only when RegisterKeyMappingsEvent fires, so registerKeyBinding must be
 * called before that event for a mapping to reach the game. Start callbacks run once, on the first
 * post-tick, ahead of that tick's callbacks. Render callbacks run once for each AFTER_LEVEL stage.
 * The copy-on-write lists let callbacks be added while another thread iterates them.
 */
package com.valtevel.punchy.platform.neoforge;

import com.valtevel.punchy.platform.ClientPlatformServices;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class NeoForgeClientPlatformServices implements ClientPlatformServices {

    public static final NeoForgeClientPlatformServices INSTANCE = new NeoForgeClientPlatformServices();

    private final List<Runnable> startCallbacks = new CopyOnWriteArrayList<>();
    private final List<Runnable> tickCallbacks = new CopyOnWriteArrayList<>();
    private final List<Runnable> renderCallbacks = new CopyOnWriteArrayList<>();
    private final List<KeyMapping> pendingKeyMappings = new CopyOnWriteArrayList<>();

    private volatile boolean started = false;

    private NeoForgeClientPlatformServices() {
    }

    public void registerModListeners(IEventBus modEventBus) {
        // Key mappings are registered on the mod bus, while tick and render events come from the
        // game bus.
        modEventBus.addListener(this::onRegisterKeyMappings);
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
        NeoForge.EVENT_BUS.addListener(this::onRenderStage);
    }

    @Override
    public void registerClientStarted(Runnable runnable) {
        startCallbacks.add(runnable);
    }

    @Override
    public void registerClientTick(Runnable runnable) {
        tickCallbacks.add(runnable);
    }

    @Override
    public void registerRenderFrame(Runnable runnable) {
        renderCallbacks.add(runnable);
    }

    @Override
    public KeyMapping registerKeyBinding(KeyMapping mapping) {
        pendingKeyMappings.add(mapping);
        // Returns the same mapping so callers can keep a reference; the mapping has no effect in
        // game until onRegisterKeyMappings runs.
        return mapping;
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // Null payloads, and calls made with no client connection (for example before joining a
        // world), are dropped without sending anything.
        if (payload == null) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.getConnection() == null) {
            return;
        }
        client.getConnection().send(payload);
    }

    private void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        pendingKeyMappings.forEach(event::register);
    }

    private void onClientTick(ClientTickEvent.Post event) {
        // The first client tick stands in for the client-started signal
        if (!started) {
            // The flag is set before the callbacks run, so a start callback that throws does not
            // cause the start callbacks to run again on the next tick.
            started = true;
            startCallbacks.forEach(Runnable::run);
        }
        for (Runnable runnable : tickCallbacks) {
            runnable.run();
        }
    }

    /**
     * Fires for every render stage; render callbacks run only at the final stage, once per frame.
     */
    private void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        for (Runnable runnable : renderCallbacks) {
            runnable.run();
        }
    }
}
