/*
 * Implements ClientPlatformServices on Fabric, shared as one INSTANCE. Each method adapts a plain
 * Runnable or object onto a Fabric API event or helper and drops event arguments the Runnable does
 * not take. Registering the client-started hook also installs a reload listener that reruns
 * PunchyTuningConfig.loadAndApply on each resource reload.
 */
package com.valtevel.punchy.platform.fabric;

import com.valtevel.punchy.config.PunchyTuningConfig;
import com.valtevel.punchy.platform.ClientPlatformServices;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_8710;

final class FabricClientPlatformServices implements ClientPlatformServices {
    static final FabricClientPlatformServices INSTANCE = new FabricClientPlatformServices();

    private FabricClientPlatformServices() {}

    @Override
    public void registerClientStarted(Runnable runnable) {
        // The client argument is dropped, and the runnable runs when the client-started event
        // fires.
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> runnable.run());
        // Config reloading is installed here, so it exists only once some caller registers a
        // client-started runnable.
        registerPunchyReloadListener();
    }

    @Override
    public void registerClientTick(Runnable runnable) {
        // Runs at the end of every client tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> runnable.run());
    }

    @Override
    public void registerRenderFrame(Runnable runnable) {
        // Fires with each HUD render pass; the draw context and tick delta are not passed on.
        HudRenderCallback.EVENT.register((context, tickDelta) -> runnable.run());
    }

    @Override
    public class_304 registerKeyBinding(class_304 keyBinding) {
        return KeyBindingHelper.registerKeyBinding(keyBinding);
    }

    @Override
    public void sendToServer(class_8710 payload) {
        // A null payload, or one whose method_56479 id the connection cannot send, is dropped
        // silently instead of raising an error.
        if (payload == null || !ClientPlayNetworking.canSend(payload.method_56479())) {
            return;
        }
        ClientPlayNetworking.send(payload);
    }

    private void registerPunchyReloadListener() {
        ResourceManagerHelper.get(class_3264.field_14188)
            .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                @Override
                public class_2960 getFabricId() {
                    return class_2960.method_60655("punchy", "compat_reload_listener");
                }

                @Override
                public void method_14491(class_3300 manager) {
                    PunchyTuningConfig.loadAndApply();
                }
            });
    }
}
