/*
 * Lists the client-side hooks a loader must supply: lifecycle, tick and frame callbacks, key
 * binding registration, and sending payloads to the server.
 */
package com.valtevel.punchy.platform;

import net.minecraft.class_304;
import net.minecraft.class_8710;

public interface ClientPlatformServices {
    void registerClientStarted(Runnable runnable);

    void registerClientTick(Runnable runnable);

    void registerRenderFrame(Runnable runnable);

    class_304 registerKeyBinding(class_304 keyBinding);

    void sendToServer(class_8710 payload);
}
