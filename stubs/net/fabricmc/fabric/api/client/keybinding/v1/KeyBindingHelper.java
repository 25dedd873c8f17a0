// Stand-in for Fabric API's KeyBindingHelper.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        if (keyBinding == null) {
            throw new NullPointerException("key binding");
        }
        // Checks identity only; Fabric API also rejects a different binding sharing the
        // translation key.
        for (class_304 existing : REGISTERED) {
            if (existing == keyBinding) {
                throw new RuntimeException("Attempted to register the same key binding twice: " + keyBinding);
            }
        }
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    // The host's view of the bindings mods registered, in registration order.
    public static List<class_304> getRegisteredKeyBindings() {
        return Collections.unmodifiableList(REGISTERED);
    }
}
