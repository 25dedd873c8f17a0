/*
 * Holds the single ClientPlatformServices. The first init call stores its implementation and later
 * calls are ignored, while get throws IllegalStateException until init has run.
 */
package com.valtevel.punchy.platform;

import java.util.Objects;

public final class ClientPlatform {
    private static ClientPlatformServices services;

    private ClientPlatform() {}

    public static synchronized void init(ClientPlatformServices implementation) {
        if (services == null) {
            services = Objects.requireNonNull(implementation, "Client platform services");
        }
    }

    public static ClientPlatformServices get() {
        if (services == null) {
            throw new IllegalStateException("Client platform services accessed before initialization");
        }
        return services;
    }
}
