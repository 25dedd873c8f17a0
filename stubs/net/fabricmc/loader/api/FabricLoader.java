// Stand-in for Fabric Loader's FabricLoader.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return Impl.INSTANCE;
    }

    // config/ under the working directory, created on first request.
    Path getConfigDir();

    boolean isDevelopmentEnvironment();

    final class Impl implements FabricLoader {
        static final Impl INSTANCE = new Impl();

        private Impl() {
        }

        @Override
        public Path getConfigDir() {
            Path dir = Paths.get("config").toAbsolutePath().normalize();
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                throw new UncheckedIOException("Creating config directory " + dir + " failed", e);
            }
            return dir;
        }

        @Override
        public boolean isDevelopmentEnvironment() {
            // Always false here; Fabric Loader reports true when running in a development
            // environment.
            return false;
        }
    }
}
