/*
 * Reads per-hand first-person rotation, translation and scale from JSON resources in the "punchy"
 * namespace and caches the result per resource path. The first get for a path calls load, which
 * reads the firstperson_righthand and firstperson_lefthand objects through parse and readVec3. Any
 * failure produces an empty map that is cached just like a successful one, so a missing or broken
 * file is not read again for that path.
 */
package com.valtevel.punchy.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

/**
 * Держит данные из JSON с блоками firstperson для рук и
 * даёт удобный доступ к ним в мод‑коде (кэшируем, чтобы не дёргать диск).
 */
public final class DisplayOverrides {
    private DisplayOverrides() {
    }

    // Структура трансформаций для одной руки.
    public static final class Entry {
        public final float rotX, rotY, rotZ;

        public final float offX, offY, offZ;
        public final float scaleX, scaleY, scaleZ;

        public Entry(float rx, float ry, float rz, float tx, float ty, float tz, float sx, float sy, float sz) {
            this.rotX = rx;
            this.rotY = ry;
            this.rotZ = rz;
            this.offX = tx;
            this.offY = ty;
            this.offZ = tz;
            this.scaleX = sx;
            this.scaleY = sy;
            this.scaleZ = sz;
        }
    }

    public enum HandSide {LEFT, RIGHT}

    // Кэш: путь JSON → сторона руки → трансформации.
    private static final Map<String, Map<HandSide, Entry>> CACHE = new ConcurrentHashMap<>();

    public static Entry get(String resourcePath, HandSide side) {
        try {
            // A null path makes the concurrent map throw, which the catch turns into null; a side
            // the file does not define also yields null.
            Map<HandSide, Entry> m = CACHE.computeIfAbsent(resourcePath, DisplayOverrides::load);
            return m.get(side);
        } catch (Exception ignored) {
        }
        return null;
    }

    private static Map<HandSide, Entry> load(String resourcePath) {
        Map<HandSide, Entry> map = new ConcurrentHashMap<>();
        try {
            class_310 mc = class_310.method_1551();
            // A missing client or resource returns an empty map, and computeIfAbsent caches it.
            if (mc == null) return map;
            class_2960 id = class_2960.method_60655("punchy", resourcePath);
            java.util.Optional<class_3298> opt = mc.method_1478().method_14486(id);
            if (opt.isEmpty()) return map;
            try (InputStream in = opt.get().method_14482();
                 InputStreamReader rdr = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(rdr).getAsJsonObject();
                Entry right = parse(root.get("firstperson_righthand"));
                Entry left = parse(root.get("firstperson_lefthand"));
                // Only sides whose value is a JSON object are stored.
                if (right != null) map.put(HandSide.RIGHT, right);
                if (left != null) map.put(HandSide.LEFT, left);
            }
        } catch (Exception ignored) {
        }
        return map;
    }

    private static Entry parse(JsonElement el) {
        if (el == null || !el.isJsonObject()) return null;
        JsonObject o = el.getAsJsonObject();
        // Missing arrays fall back to zero rotation, zero translation and unit scale.
        float[] rot = readVec3(o.get("rotation"), 0, 0, 0);
        float[] tr = readVec3(o.get("translation"), 0, 0, 0);
        float[] sc = readVec3(o.get("scale"), 1, 1, 1);
        return new Entry(rot[0], rot[1], rot[2], tr[0], tr[1], tr[2], sc[0], sc[1], sc[2]);
    }

    private static float[] readVec3(JsonElement el, float dx, float dy, float dz) {
        float[] out = new float[]{dx, dy, dz};
        if (el != null && el.isJsonArray()) {
            JsonArray a = el.getAsJsonArray();
            // At most three elements are read; extra ones are ignored and unreadable ones keep
            // their default, so [10, "x"] for rotation gives (10, 0, 0).
            for (int i = 0; i < Math.min(3, a.size()); i++) {
                try {
                    out[i] = a.get(i).getAsFloat();
                } catch (Exception ignored) {
                }
            }
        }
        return out;
    }
}
