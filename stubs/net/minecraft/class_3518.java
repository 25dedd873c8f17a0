// Stand-in for Minecraft's GsonHelper (intermediary class_3518).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class class_3518 {
    // getObject(json, key, fallback): the member when present (must be an object), else the fallback.
    public static JsonObject method_15281(JsonObject json, String key, JsonObject fallback) {
        // A null json returns the fallback here; Minecraft throws.
        if (json == null || !json.has(key)) {
            return fallback;
        }
        JsonElement element = json.get(key);
        if (!element.isJsonObject()) {
            throw new JsonSyntaxException("Expected " + key + " to be a JsonObject, was " + element);
        }
        return element.getAsJsonObject();
    }
}
