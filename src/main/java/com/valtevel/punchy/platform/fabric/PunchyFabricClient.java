/*
 * Serves as the Fabric client entry point. It installs both service holders before
 * PunchyClient.initialize runs, because any get() call made earlier would throw
 * IllegalStateException.
 */
package com.valtevel.punchy.platform.fabric;

import com.valtevel.punchy.PunchyClient;
import com.valtevel.punchy.platform.ClientPlatform;
import com.valtevel.punchy.platform.Platform;

import net.fabricmc.api.ClientModInitializer;

public final class PunchyFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        Platform.init(FabricPlatformServices.INSTANCE);
        ClientPlatform.init(FabricClientPlatformServices.INSTANCE);
        PunchyClient.initialize();
    }
}
