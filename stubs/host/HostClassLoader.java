// Stand-in for Fabric Loader's game class loader: loads Minecraft, GeckoLib and the mod child-first, through the mixin transformer.
package host;

import java.io.IOException;
import java.io.InputStream;

public final class HostClassLoader extends ClassLoader {
    /**
     * Only names under these prefixes are defined here and pass through the mixin transformer;
     * others go to the parent. Fabric's Knot loader defines every game and mod class itself and
     * also applies access wideners.
     */
    private static final String[] TRANSFORMED = {
        "net.minecraft.", "software.bernie.", "com.valtevel.", "net.fabricmc.fabric.", "com.terraformersmc.",
        "com.mojang.", "net.bettercombat.", "host.game."
    };
    private static HostClassLoader instance;

    static {
        ClassLoader.registerAsParallelCapable();
    }

    private HostClassLoader(ClassLoader parent) {
        super("punchy-host", parent);
    }

    public static synchronized HostClassLoader get() {
        if (instance == null) {
            instance = new HostClassLoader(HostClassLoader.class.getClassLoader());
        }
        return instance;
    }

    private static boolean transformed(String name) {
        for (String prefix : TRANSFORMED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!transformed(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = readBytes(name);
                bytes = HostMixinService.transformer.transformClassBytes(name, name, bytes);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private byte[] readBytes(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
