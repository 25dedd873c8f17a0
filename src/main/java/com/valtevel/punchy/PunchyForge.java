/*
 * Bootstraps the mod under Forge. The constructor installs the Forge platform services, registers
 * a config-screen factory, and hooks the item register and a common-setup listener onto the mod
 * event bus. On the client dist only, it also wires client services, mod-bus and game-bus
 * listeners and key bindings. Deferred setup work then runs through enqueueWork in two stages,
 * common setup first and client setup second.
 */
package com.valtevel.punchy;

import com.valtevel.punchy.client.gui.PunchyConfigScreen;
import com.valtevel.punchy.client.tuning.TuningKeybinds;
import com.valtevel.punchy.config.PunchyTuningConfig;
import com.valtevel.punchy.platform.ClientPlatform;
import com.valtevel.punchy.platform.Platform;
import com.valtevel.punchy.platform.forge.ForgeClientPlatformServices;
import com.valtevel.punchy.platform.forge.ForgePlatformServices;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("punchy")
public final class PunchyForge {

    public PunchyForge(FMLJavaModLoadingContext context) {
        Platform.init(ForgePlatformServices.INSTANCE);

        ModLoadingContext.get().registerExtensionPoint(
            ConfigScreenHandler.ConfigScreenFactory.class,
            () -> new ConfigScreenHandler.ConfigScreenFactory(
                (client, parent) -> new PunchyConfigScreen(parent)));

        Punchy.ITEMS.register(context.getModEventBus());
        context.getModEventBus().addListener(this::onCommonSetup);

        // Client-only branch. The nested ClientHooks class is referenced only here, so it is
        // loaded only when this branch runs.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientPlatform.init(ForgeClientPlatformServices.INSTANCE);
            ForgeClientPlatformServices.INSTANCE.bindToModBus();
            ForgeClientPlatformServices.INSTANCE.registerClientEvents();
            context.getModEventBus().addListener(ClientHooks::onClientSetup);
            TuningKeybinds.register();
        }
    }

    /**
     * Deferred with enqueueWork, so the proxy is copied from its holder and Punchy.initialize runs
     * after parallel setup. The proxy field is assigned before initialize starts.
     */
    private void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            Punchy.ANIMATED_BONE_PROXY = Punchy.ANIMATED_BONE_PROXY_HOLDER.get();
            Punchy.initialize();
        });
    }

    private static final class ClientHooks {
        private static void onClientSetup(FMLClientSetupEvent event) {
            event.enqueueWork(() -> {
                // Order matters: common initialization already ran in common setup, then client
                // initialization, then tuning config, which may depend on both.
                PunchyClient.initialize();
                PunchyTuningConfig.loadAndApply();
            });
        }
    }

}
