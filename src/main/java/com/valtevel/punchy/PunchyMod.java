package com.valtevel.punchy;

import com.valtevel.punchy.command.ModCommands;
import com.valtevel.punchy.item.AnimatedBoneProxy;
import com.valtevel.punchy.networking.ModMessages;
import com.valtevel.punchy.platform.Platform;
import com.valtevel.punchy.platform.fabric.FabricPlatformServices;
import com.valtevel.punchy.server.TapMiningManager;
import com.valtevel.punchy.util.OffhandMirrorGuard;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Entrypoint comum para Fabric. Responsabilidades:
 *  1) popula Platform.init com os serviços Fabric (precisa estar pronto antes
 *     porque o OffhandMirrorGuard usa Platform.get() para localizar o config dir);
 *  2) registra o item proxy dos elementos de bone animado;
 *  3) inicializa o OffhandMirrorGuard;
 *  4) delega o bootstrap compartilhado (Punchy.initialize) para os
 *     toggles de combate vindos do PunchyConfig.
 */
public final class PunchyMod implements ModInitializer {

    @Override
    public void onInitialize() {
        // Must run first: OffhandMirrorGuard.initConfig below reads the config directory through
        // Platform.get().
        Platform.init(FabricPlatformServices.INSTANCE);
        ModMessages.registerC2SPackets();
        ModCommands.registerCommands();
        Platform.get().registerWorldTick(TapMiningManager::tickWorld);
        // The proxy is stored before registration so Punchy.boneProxy() and the registry refer to
        // the same instance.
        Punchy.ANIMATED_BONE_PROXY = new AnimatedBoneProxy();
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("punchy", "animated_bone_proxy"),
                Punchy.ANIMATED_BONE_PROXY);
        // The guard's config is set before its tick handler is registered, so the handler never
        // runs without config.
        OffhandMirrorGuard.initConfig(Platform.get().getConfigDirectory());
        OffhandMirrorGuard.registerTickHandler();
        // Runs last, after the proxy exists, so the combat toggles are loaded once the other parts
        // are in place.
        Punchy.initialize();
    }
}
