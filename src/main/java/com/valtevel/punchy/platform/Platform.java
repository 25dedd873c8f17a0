/*
 * Holds the common PlatformServices. The first init call stores it and later calls are ignored,
 * while get throws IllegalStateException until init has run.
 */
package com.valtevel.punchy.platform;

import java.util.Objects;

public final class Platform {
    private static PlatformServices services;

    private Platform() {}

    public static synchronized void init(PlatformServices implementation) {
        if (services == null) {
            services = Objects.requireNonNull(implementation, "Platform services");
        }
    }

    public static PlatformServices get() {
        if (services == null) {
            throw new IllegalStateException("Platform services accessed before initialization");
        }
        return services;
    }
}
