// Stand-in for GeckoLib's GeckoLibResources (software.bernie.geckolib.cache.GeckoLibResources).
package software.bernie.geckolib.cache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import software.bernie.geckolib.animation.object.LoopType;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.cache.animation.keyframeevent.CustomInstructionKeyframeData;
import software.bernie.geckolib.cache.animation.keyframeevent.KeyFrameData;
import software.bernie.geckolib.cache.animation.keyframeevent.SoundKeyframeData;
import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Loads GeckoLib files, keyed by short id ("ns:name"):
 * assets/<ns>/geckolib/animations/<name>.animation.json and assets/<ns>/geckolib/models/<name>.geo.json.
 * A file is read from the classpath (context class loader) the first time it is asked for;
 * reload(manager) reads every such file the resource manager lists.
 */
public final class GeckoLibResources {
    public static final String ANIMATIONS_DIR = "geckolib/animations";
    public static final String MODELS_DIR = "geckolib/models";
    public static final String ANIMATION_SUFFIX = ".animation.json";
    public static final String MODEL_SUFFIX = ".geo.json";

    // Reads a JSON object of clip name -> clip (the "animations" block of a file) into BakedAnimations.
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(BakedAnimations.class, (JsonDeserializer<BakedAnimations>) (json, type, context) -> parseAnimations(json.getAsJsonObject()))
            .create();

    private static final BakedAnimationCache ANIMATIONS = new BakedAnimationCache(new ConcurrentHashMap<>());
    private static final Map<class_2960, BakedGeoModel> MODELS = new ConcurrentHashMap<>();

    private GeckoLibResources() {
    }

    public static BakedAnimationCache getBakedAnimations() {
        return ANIMATIONS;
    }

    /**
     * Unlike GeckoLib, whose cache holds only what a resource reload baked, a miss here reads the
     * file from the classpath and stores it. An absent or unreadable file gives null and is not
     * stored, so the next call for that id tries again.
     */
    public static BakedAnimations getOrLoadAnimations(class_2960 id) {
        BakedAnimations animations = ANIMATIONS.cache().get(id);
        if (animations == null) {
            JsonObject root = readClasspathJson(id, ANIMATIONS_DIR, ANIMATION_SUFFIX);
            if (root != null) {
                animations = animationsFromFile(root);
                ANIMATIONS.cache().put(id, animations);
            }
        }
        return animations;
    }

    public static BakedGeoModel getOrLoadModel(class_2960 id) {
        BakedGeoModel model = MODELS.get(id);
        if (model == null) {
            JsonObject root = readClasspathJson(id, MODELS_DIR, MODEL_SUFFIX);
            if (root != null) {
                model = parseModel(root);
                MODELS.put(id, model);
            }
        }
        return model;
    }

    // Drops everything loaded and reads every GeckoLib file the resource manager lists.
    public static void reload(class_3300 manager) {
        ANIMATIONS.cache().clear();
        MODELS.clear();
        if (manager == null) {
            return;
        }
        for (Map.Entry<class_2960, JsonObject> entry : listJson(manager, ANIMATIONS_DIR, ANIMATION_SUFFIX).entrySet()) {
            ANIMATIONS.cache().put(entry.getKey(), animationsFromFile(entry.getValue()));
        }
        for (Map.Entry<class_2960, JsonObject> entry : listJson(manager, MODELS_DIR, MODEL_SUFFIX).entrySet()) {
            MODELS.put(entry.getKey(), parseModel(entry.getValue()));
        }
    }

    private static Map<class_2960, JsonObject> listJson(class_3300 manager, String dir, String suffix) {
        Map<class_2960, JsonObject> result = new HashMap<>();
        Map<class_2960, class_3298> found = manager.method_14488(dir, id -> id.method_12832().endsWith(suffix));
        for (Map.Entry<class_2960, class_3298> entry : found.entrySet()) {
            String path = entry.getKey().method_12832();
            String shortPath = path.substring(dir.length() + 1, path.length() - suffix.length());
            try (InputStream in = entry.getValue().method_14482()) {
                result.put(class_2960.method_60655(entry.getKey().method_12836(), shortPath), readJson(in));
            } catch (Exception e) {
                // An unreadable file is left out, as a failed load would be.
            }
        }
        return result;
    }

    private static JsonObject readClasspathJson(class_2960 id, String dir, String suffix) {
        String path = "assets/" + id.method_12836() + "/" + dir + "/" + id.method_12832() + suffix;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = GeckoLibResources.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(path)) {
            return in == null ? null : readJson(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject readJson(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static BakedAnimations animationsFromFile(JsonObject root) {
        JsonElement animations = root.get("animations");
        return parseAnimations(animations != null && animations.isJsonObject() ? animations.getAsJsonObject() : new JsonObject());
    }

    public static BakedAnimations parseAnimations(JsonObject animations) {
        Map<String, Animation> clips = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                clips.put(entry.getKey(), parseAnimation(entry.getKey(), entry.getValue().getAsJsonObject()));
            }
        }
        return new BakedAnimations(clips);
    }

    /**
     * Only "sound_effects" and "timeline" entries become keyframes. The bone channels are read
     * just for their last timestamp, and "particle_effects" is not read at all, whereas GeckoLib
     * also bakes bone animations and particle keyframes into the clip.
     */
    public static Animation parseAnimation(String name, JsonObject json) {
        List<KeyFrameData> keyFrames = new ArrayList<>();
        double lastSecond = 0;
        JsonElement sounds = json.get("sound_effects");
        if (sounds != null && sounds.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : sounds.getAsJsonObject().entrySet()) {
                double seconds = Double.parseDouble(entry.getKey());
                lastSecond = Math.max(lastSecond, seconds);
                JsonArray list = entry.getValue().isJsonArray() ? entry.getValue().getAsJsonArray() : single(entry.getValue());
                for (JsonElement sound : list) {
                    if (sound.isJsonObject() && sound.getAsJsonObject().has("effect")) {
                        keyFrames.add(new SoundKeyframeData(seconds * 20, sound.getAsJsonObject().get("effect").getAsString()));
                    }
                }
            }
        }
        JsonElement timeline = json.get("timeline");
        if (timeline != null && timeline.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : timeline.getAsJsonObject().entrySet()) {
                double seconds = Double.parseDouble(entry.getKey());
                lastSecond = Math.max(lastSecond, seconds);
                StringBuilder text = new StringBuilder();
                JsonArray list = entry.getValue().isJsonArray() ? entry.getValue().getAsJsonArray() : single(entry.getValue());
                for (JsonElement instruction : list) {
                    text.append(instruction.getAsString());
                }
                keyFrames.add(new CustomInstructionKeyframeData(seconds * 20, text.toString()));
            }
        }
        keyFrames.sort(Comparator.comparingDouble(KeyFrameData::getTime));
        double length;
        if (json.has("animation_length")) {
            // The length stays in seconds here, while GeckoLib multiplies "animation_length" by 20
            // to keep it in ticks. So a clip with length 1.5 holds 1.5, even though a sound
            // written at "1.5" sits at tick 30.
            length = json.get("animation_length").getAsDouble();
        } else {
            // Without a length the clip lasts to its last keyframe (bone channels included).
            length = Math.max(lastSecond, lastBoneKeyframe(json.get("bones")));
        }
        return new Animation(name, length, LoopType.fromJson(json.get("loop")), keyFrames);
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static double lastBoneKeyframe(JsonElement bones) {
        double last = 0;
        if (bones == null || !bones.isJsonObject()) {
            return last;
        }
        for (Map.Entry<String, JsonElement> bone : bones.getAsJsonObject().entrySet()) {
            if (!bone.getValue().isJsonObject()) {
                continue;
            }
            for (Map.Entry<String, JsonElement> channel : bone.getValue().getAsJsonObject().entrySet()) {
                if (!channel.getValue().isJsonObject()) {
                    continue;
                }
                for (String time : channel.getValue().getAsJsonObject().keySet()) {
                    try {
                        last = Math.max(last, Double.parseDouble(time));
                    } catch (NumberFormatException ignored) {
                        // Not a timestamp key.
                    }
                }
            }
        }
        return last;
    }

    // Bedrock geometry: "minecraft:geometry"[0].bones, each with name, parent, pivot and rotation (degrees).
    public static BakedGeoModel parseModel(JsonObject root) {
        // Only each bone's name, parent, pivot and rotation are read; its cubes are left out,
        // whereas GeckoLib bakes them into the bone.
        List<GeoBone> bones = new ArrayList<>();
        Map<String, GeoBone> byName = new HashMap<>();
        JsonElement geometry = root.get("minecraft:geometry");
        if (geometry != null && geometry.isJsonArray() && geometry.getAsJsonArray().size() > 0) {
            JsonElement boneList = geometry.getAsJsonArray().get(0).getAsJsonObject().get("bones");
            if (boneList != null && boneList.isJsonArray()) {
                for (JsonElement element : boneList.getAsJsonArray()) {
                    JsonObject json = element.getAsJsonObject();
                    String name = json.get("name").getAsString();
                    GeoBone parent = json.has("parent") ? byName.get(json.get("parent").getAsString()) : null;
                    float[] pivot = vector(json.get("pivot"));
                    float[] rotation = vector(json.get("rotation"));
                    GeoBone bone = new GeoBone(parent, name, -pivot[0], pivot[1], pivot[2],
                            (float) Math.toRadians(-rotation[0]), (float) Math.toRadians(-rotation[1]), (float) Math.toRadians(rotation[2]));
                    if (parent != null) {
                        parent.childBones.add(bone);
                    }
                    byName.put(name, bone);
                    bones.add(bone);
                }
            }
        }
        return new BakedGeoModel(bones);
    }

    private static float[] vector(JsonElement json) {
        float[] values = new float[3];
        if (json != null && json.isJsonArray()) {
            for (int i = 0; i < 3 && i < json.getAsJsonArray().size(); i++) {
                values[i] = json.getAsJsonArray().get(i).getAsFloat();
            }
        }
        return values;
    }
}
