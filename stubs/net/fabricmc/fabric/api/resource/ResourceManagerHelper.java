// Stand-in for Fabric API's ResourceManagerHelper.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3264;
import net.minecraft.class_3300;

/**
 * One helper per resource type (client resources / server data). It keeps the reload listeners;
 * the host fires them in registration order with reload(manager).
 */
public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new HashMap<>();

    public final class_3264 type;
    public final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper(class_3264 type) {
        this.type = type;
    }

    public static ResourceManagerHelper get(class_3264 type) {
        synchronized (HELPERS) {
            return HELPERS.computeIfAbsent(type, ResourceManagerHelper::new);
        }
    }

    // Like Fabric, a second listener with an id already registered is ignored with a warning.
    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener existing : listeners) {
            if (existing.getFabricId().equals(listener.getFabricId())) {
                System.err.println("[ResourceManagerHelper] Tried to register resource reload listener "
                    + listener.getFabricId() + " twice!");
                return;
            }
        }
        listeners.add(listener);
    }

    // Runs every synchronous listener with the given resource manager.
    public void reload(class_3300 manager) {
        for (IdentifiableResourceReloadListener listener : new ArrayList<>(listeners)) {
            // Listeners not of the synchronous kind are skipped here; Minecraft's reload runs
            // every registered listener.
            if (listener instanceof SimpleSynchronousResourceReloadListener synchronous) {
                synchronous.method_14491(manager);
            }
        }
    }
}
