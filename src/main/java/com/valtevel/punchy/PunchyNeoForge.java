/*
 * Mod entry point that sets up shared platform services, the item registry, the config-screen
 * factory and common setup on every side. It adds the client platform, its listeners, key bindings
 * and client setup only when the dist check reports a client. Platform.init runs first in the
 * constructor, and ClientPlatform.init runs first in the client branch, so the later registrations
 * and setup work can reach those services. Both setup handlers pass their work to enqueueWork, so
 * initialization runs on the main thread rather than inside the parallel setup dispatch.
 */
package com.valtevel.punchy;

import com.valtevel.punchy.client.gui.PunchyConfigScreen;
import com.valtevel.punchy.client.tuning.TuningKeybinds;
import com.valtevel.punchy.config.PunchyTuningConfig;
import com.valtevel.punchy.platform.ClientPlatform;
import com.valtevel.punchy.platform.Platform;
import com.valtevel.punchy.platform.neoforge.NeoForgeClientPlatformServices;
import com.valtevel.punchy.platform.neoforge.NeoForgePlatformServices;
import com.valtevel.punchy.util.OffhandMirrorGuard;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod("punchy")
public final class PunchyNeoForge {

    public PunchyNeoForge(IEventBus modEventBus) {
        // Must come before anything that calls Platform.get(), including onCommonSetup reading the
        // config directory.
        Platform.init(NeoForgePlatformServices.INSTANCE);
        NeoForgePlatformServices.INSTANCE.registerModEventListeners(modEventBus);

        Punchy.ITEMS.register(modEventBus);

        // The supplier returns a factory that ignores the Minecraft instance and builds the config
        // screen on top of the parent screen that opened it.
        ModLoadingContext.get().registerExtensionPoint(IConfigScreenFactory.class,
                () -> (minecraft, parent) -> new PunchyConfigScreen(parent));

        modEventBus.addListener(this::onCommonSetup);

        // The whole branch is skipped on a dedicated server, and also when the dist cannot be read
        // at all, because isClientEnvironment then returns false.
        if (isClientEnvironment()) {
            ClientPlatform.init(NeoForgeClientPlatformServices.INSTANCE);
            NeoForgeClientPlatformServices.INSTANCE.registerModListeners(modEventBus);
            modEventBus.addListener(ClientHooks::onClientSetup);
            TuningKeybinds.register();
        }
    }

    // Looks up the dist reflectively so both the accessor and the field form of FMLEnvironment work
    private static boolean isClientEnvironment() {
        // Tries the getDist() accessor first and falls back to the static dist field; if neither
        // lookup succeeds, the environment counts as not client.
        try {
            Method method = FMLEnvironment.class.getMethod("getDist");
            Object result = method.invoke(null);
            return result == Dist.CLIENT;
        } catch (ReflectiveOperationException ignored) {
            try {
                Field field = FMLEnvironment.class.getDeclaredField("dist");
                field.setAccessible(true);
                Object result = field.get(null);
                return result == Dist.CLIENT;
            } catch (ReflectiveOperationException ignoredAgain) {
                return false;
            }
        }
    }

    private static final class ClientHooks {
        private static void onClientSetup(FMLClientSetupEvent event) {
            // Client initialization runs before the tuning config is loaded and applied.
            event.enqueueWork(() -> {
                PunchyClient.initialize();
                PunchyTuningConfig.loadAndApply();
            });
        }
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            // Resolves the bone proxy from its holder before Punchy.initialize, which runs last in
            // this queued work.
            Punchy.ANIMATED_BONE_PROXY = Punchy.ANIMATED_BONE_PROXY_HOLDER.get();
            // The guard's config is read from the platform config directory before its tick
            // handler is registered.
            OffhandMirrorGuard.initConfig(Platform.get().getConfigDirectory());
            OffhandMirrorGuard.registerTickHandler();
            Punchy.initialize();
        });
    }
}
