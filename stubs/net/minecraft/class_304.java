// Stand-in for Minecraft's KeyMapping / KeyBinding (intermediary class_304).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    // Every binding ever created, by translation key (vanilla keeps the same map); the host finds bindings here.
    public static final Map<String, class_304> BY_ID = new LinkedHashMap<>();

    public String translationKey;
    public class_3675.class_307 type;
    public int code;
    public class_11900 category;
    public boolean pressed;
    public int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        BY_ID.put(translationKey, this);
    }

    public static class_304 get(String translationKey) {
        return BY_ID.get(translationKey);
    }

    // isPressed: held down right now
    public boolean method_1434() {
        return pressed;
    }

    // wasPressed: consumes one queued press
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    // Host: the key goes down (queues one press, like KeyBinding.onKeyPressed) and stays held.
    public void press() {
        timesPressed++;
        pressed = true;
    }

    // Host: the key comes up.
    public void release() {
        pressed = false;
    }

    @Override
    public String toString() {
        return "KeyBinding{" + translationKey + (pressed ? ", down" : "") + (timesPressed > 0 ? ", queued " + timesPressed : "") + "}";
    }

    // KeyMapping.Category (1.21.9+): a category is an identifier.
    public record class_11900(class_2960 id) {
        private static final List<class_11900> REGISTERED = new ArrayList<>();

        public static final class_11900 field_62556 = method_74698(class_2960.method_60655("minecraft", "misc"));

        // register(id)
        public static class_11900 method_74698(class_2960 id) {
            for (class_11900 c : REGISTERED) {
                if (c.id.equals(id)) return c;
            }
            class_11900 category = new class_11900(id);
            REGISTERED.add(category);
            return category;
        }
    }
}
