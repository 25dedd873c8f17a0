// Stand-in for Fabric Loader's start: reads fabric.mod.json, applies the mod's mixins and calls its entrypoints.
package host;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Boot {
    private static JsonObject modJson;

    private Boot() {
    }

    /** Boots sponge-mixin once per JVM with the mixin configs that fabric.mod.json names. */
    public static synchronized ClassLoader loader() {
        if (modJson == null) {
            modJson = readModJson();
            MixinBootstrap.init();
            for (JsonElement config : modJson.getAsJsonArray("mixins")) {
                // Fabric also accepts an object entry with a config name and an environment; this
                // stub reads string entries only.
                Mixins.addConfiguration(config.getAsString());
            }
            MixinExtrasBootstrap.init();
            try {
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not move the mixin environment to its default phase", e);
            }
        }
        return HostClassLoader.get();
    }

    /** The class names of an entrypoint kind ("main", "client", "modmenu"), in file order. */
    public static List<String> entrypoints(String kind) {
        loader();
        List<String> names = new ArrayList<>();
        JsonObject entrypoints = modJson.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(kind)) {
            for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                // Fabric also accepts an object entry with a value and a language adapter; only
                // string entries are read here.
                names.add(entry.getAsString());
            }
        }
        return names;
    }

    private static JsonObject readModJson() {
        try (InputStream in = Boot.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the game side: the driver reads the player's input from a file or standard input. */
    public static void main(String[] args) throws Exception {
        ClassLoader loader = loader();
        Thread.currentThread().setContextClassLoader(loader);
        Class<?> driver = Class.forName("host.game.Driver", true, loader);
        driver.getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
