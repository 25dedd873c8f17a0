package com.valtevel.punchy.platform;

import java.nio.file.Path;

import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_5321;

/**
 * Loader-specific services shared by client and server code.
 */
public interface PlatformServices {
    Path getConfigDirectory();

    boolean isDevelopmentEnvironment();

    void addCreativeTabEntry(class_5321<class_1761> tabKey, class_1792 item);
}
