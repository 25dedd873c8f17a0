/*
 * Holds the user settings and stores them as pretty-printed JSON in a punchy subdirectory of the
 * platform config directory. load builds a new instance from whichever keys are present and leaves
 * defaults for absent ones. It maps legacy keys and ids to current ones, and it returns an
 * all-default instance when the file is missing or any exception occurs. save writes every field
 * back under the same keys. Compat pack ids and render-bypass mod ids are trimmed and lowercased
 * as they come in, and the compat edit target is kept pointing at an enabled pack, or empty.
 */
package com.valtevel.punchy.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valtevel.punchy.platform.Platform;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public final class PunchyConfig {
    public enum SpeedPreset {
        VANILLA(6.0D, "preset.punchy.vanilla"),
        PUNCHYA(6.0D, "preset.punchy.punchya");

        public final double speed;
        private final String translationKey;

        SpeedPreset(double speed, String translationKey) {
            this.speed = speed;
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return this.translationKey;
        }

        /**
         * Matches names without regard to case. REALISTIC maps to VANILLA, ORIGINAL and DEBUG map
         * to PUNCHYA, and null or any unknown name also gives PUNCHYA. For example, "vanilla"
         * gives VANILLA and "fast" gives PUNCHYA.
         */
        public static SpeedPreset fromName(String n) {
            if (n == null) return PUNCHYA;
            if (n.equalsIgnoreCase("REALISTIC")) return VANILLA; // compat
            if (n.equalsIgnoreCase("ORIGINAL") || n.equalsIgnoreCase("DEBUG")) return PUNCHYA; // compat
            for (SpeedPreset preset : values()) {
                if (preset.name().equalsIgnoreCase(n)) return preset;
            }
            return PUNCHYA;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "punchy.json";

    /**
     * This default applies only when the speedPreset key is absent. A key with an unrecognised
     * value goes through fromName and becomes PUNCHYA instead.
     */
    private SpeedPreset speedPreset = SpeedPreset.VANILLA;
    private boolean removeAttackCooldown = false;
    private boolean hideAttackIndicator = false;

    // Jumping Physics feature kill switch
    private boolean jumpPhysicsEnabled = true;

    private boolean debugPosition = false;

    // Compat Mode
    private final Set<String> compatPacks = new LinkedHashSet<>();
    /**
     * Holds a normalized pack id or an empty string. load can set an id that is not in
     * compatPacks, and getCompatEditTarget corrects it when it is next read.
     */
    private String compatEditTarget = "";

    // Fallback / render overrides
    private final Set<String> renderBypassMods = new LinkedHashSet<>();
    /**
     * Item entries are trimmed but not lowercased, because FallbackRenderConfig compares them as
     * exact ids or as case-sensitive patterns.
     */
    private final Set<String> renderBypassItems = new LinkedHashSet<>();
    private double fallbackViewOffsetX = 0.0;
    private double fallbackViewOffsetY = 0.0;
    private double fallbackViewOffsetZ = 0.0;
    private boolean fallbackCompatMode = false;

    public SpeedPreset getSpeedPreset() {
        return this.speedPreset;
    }

    /**
     * A null argument is ignored, so the current preset stays.
     */
    public void setSpeedPreset(SpeedPreset speedPreset) {
        if (speedPreset != null) {
            this.speedPreset = speedPreset;
        }
    }

    public boolean isRemoveAttackCooldown() {
        return this.removeAttackCooldown;
    }

    public void setRemoveAttackCooldown(boolean removeAttackCooldown) {
        this.removeAttackCooldown = removeAttackCooldown;
    }

    public boolean isHideAttackIndicator() {
        return this.hideAttackIndicator;
    }

    public void setHideAttackIndicator(boolean hideAttackIndicator) {
        this.hideAttackIndicator = hideAttackIndicator;
    }

    public boolean isJumpPhysicsEnabled() {
        return this.jumpPhysicsEnabled;
    }

    public void setJumpPhysicsEnabled(boolean jumpPhysicsEnabled) {
        this.jumpPhysicsEnabled = jumpPhysicsEnabled;
    }

    public boolean isDebugPosition() {
        return this.debugPosition;
    }

    public void setDebugPosition(boolean debugPosition) {
        this.debugPosition = debugPosition;
    }

    public Set<String> getCompatPacks() {
        // Returns a live read-only view, which reflects later calls to setCompatPackEnabled.
        return Collections.unmodifiableSet(this.compatPacks);
    }

    /**
     * Normalizing lets " Items_Compat " match the stored "items_compat". A null or blank id always
     * gives false.
     */
    public boolean isCompatPackEnabled(String id) {
        String normalized = normalizeCompatId(id);
        return !normalized.isEmpty() && this.compatPacks.contains(normalized);
    }

    /**
     * Enabling a pack also makes it the edit target. Disabling the current target moves the target
     * to the first remaining pack in insertion order, or to empty. For example, with packs [a, b]
     * and target b, disabling b sets the target to a.
     */
    public void setCompatPackEnabled(String id, boolean enabled) {
        String normalized = normalizeCompatId(id);
        if (normalized.isEmpty()) return;
        if (enabled) {
            this.compatPacks.add(normalized);
            this.compatEditTarget = normalized;
        } else {
            this.compatPacks.remove(normalized);
            if (this.compatEditTarget.equals(normalized)) {
                this.compatEditTarget = this.compatPacks.stream().findFirst().orElse("");
            }
        }
    }

    public String getCompatEditTarget() {
        // This getter changes state: an empty or stale target is replaced by the first enabled
        // pack, or by empty when no pack is enabled.
        if (this.compatEditTarget.isEmpty() || !this.compatPacks.contains(this.compatEditTarget)) {
            this.compatEditTarget = this.compatPacks.stream().findFirst().orElse("");
        }
        return this.compatEditTarget;
    }

    /**
     * A null or blank id clears the target. An id that is not enabled leaves the target unchanged.
     */
    public void setCompatEditTarget(String id) {
        String normalized = normalizeCompatId(id);
        if (normalized.isEmpty()) {
            this.compatEditTarget = "";
            return;
        }
        if (this.compatPacks.contains(normalized)) {
            this.compatEditTarget = normalized;
        }
    }

    /**
     * Only load fills these sets, and callers receive read-only views.
     */
    public Set<String> getRenderBypassMods() {
        return Collections.unmodifiableSet(this.renderBypassMods);
    }

    public Set<String> getRenderBypassItems() {
        return Collections.unmodifiableSet(this.renderBypassItems);
    }

    public double getFallbackViewOffsetX() {
        return this.fallbackViewOffsetX;
    }

    public double getFallbackViewOffsetY() {
        return this.fallbackViewOffsetY;
    }

    public double getFallbackViewOffsetZ() {
        return this.fallbackViewOffsetZ;
    }

    public boolean isFallbackCompatMode() {
        return this.fallbackCompatMode;
    }

    /**
     * Handles null, and lowercases with Locale.ROOT so ids compare the same way under any system
     * locale.
     */
    private static String normalizeCompatId(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Renames the legacy id tool_and_utils to items_compat and moves the edit target with it. If
     * items_compat is already present, the set keeps a single copy.
     */
    private void migrateLegacyCompatIds() {
        if (this.compatPacks.remove("tool_and_utils")) {
            this.compatPacks.add("items_compat");
            if ("tool_and_utils".equals(this.compatEditTarget)) {
                this.compatEditTarget = "items_compat";
            }
        }
    }

    public static PunchyConfig load() {
        try {
            File cfg = getFile();
            if (cfg.exists()) {
                try (FileReader r = new FileReader(cfg)) {
                    // A null result leaves every field at its default.
                    JsonObject obj = GSON.fromJson(r, JsonObject.class);
                    PunchyConfig config = new PunchyConfig();
                    if (obj != null) {
                        // Each key is optional. If a getter throws, for instance because an object
                        // sits where a value is expected, the whole load is abandoned and the
                        // defaults are returned, losing the keys already read.
                        if (obj.has("speedPreset")) {
                            config.speedPreset = SpeedPreset.fromName(obj.get("speedPreset").getAsString());
                        }
                        if (obj.has("removeAttackCooldown")) {
                            config.removeAttackCooldown = obj.get("removeAttackCooldown").getAsBoolean();
                        }
                        if (obj.has("hideAttackIndicator")) {
                            config.hideAttackIndicator = obj.get("hideAttackIndicator").getAsBoolean();
                        }
                        if (obj.has("jumpPhysicsEnabled")) {
                            config.jumpPhysicsEnabled = obj.get("jumpPhysicsEnabled").getAsBoolean();
                        }
                        if (obj.has("debugPosition")) {
                            config.debugPosition = obj.get("debugPosition").getAsBoolean();
                        }
                        // Non-primitive elements and ids that are blank after normalizing are
                        // skipped, and duplicates collapse in the set.
                        if (obj.has("compatPacks") && obj.get("compatPacks").isJsonArray()) {
                            JsonArray array = obj.getAsJsonArray("compatPacks");
                            for (JsonElement element : array) {
                                if (element.isJsonPrimitive()) {
                                    String id = normalizeCompatId(element.getAsString());
                                    if (!id.isEmpty()) {
                                        config.compatPacks.add(id);
                                    }
                                }
                            }
                        } else {
                            // Legacy format: when compatPacks is absent or is not an array,
                            // compatProfile becomes the single enabled pack, but only if
                            // compatTuningEnabled is true.
                            boolean legacyEnabled = obj.has("compatTuningEnabled") && obj.get("compatTuningEnabled").getAsBoolean();
                            if (legacyEnabled && obj.has("compatProfile")) {
                                String id = normalizeCompatId(obj.get("compatProfile").getAsString());
                                if (!id.isEmpty()) {
                                    config.compatPacks.add(id);
                                }
                            }
                        }
                        // The target is read after the packs but is not checked against them here.
                        if (obj.has("compatEditTarget")) {
                            config.compatEditTarget = normalizeCompatId(obj.get("compatEditTarget").getAsString());
                        }
                        if (obj.has("renderBypassMods") && obj.get("renderBypassMods").isJsonArray()) {
                            JsonArray array = obj.getAsJsonArray("renderBypassMods");
                            array.forEach(element -> {
                                if (element.isJsonPrimitive()) {
                                    String id = normalizeCompatId(element.getAsString());
                                    if (!id.isEmpty()) {
                                        config.renderBypassMods.add(id);
                                    }
                                }
                            });
                        }
                        // Item values are trimmed but keep their case, unlike mod ids.
                        if (obj.has("renderBypassItems") && obj.get("renderBypassItems").isJsonArray()) {
                            JsonArray array = obj.getAsJsonArray("renderBypassItems");
                            array.forEach(element -> {
                                if (element.isJsonPrimitive()) {
                                    String value = element.getAsString().trim();
                                    if (!value.isEmpty()) {
                                        config.renderBypassItems.add(value);
                                    }
                                }
                            });
                        }
                        if (obj.has("fallbackViewOffsetX")) {
                            config.fallbackViewOffsetX = obj.get("fallbackViewOffsetX").getAsDouble();
                        }
                        if (obj.has("fallbackViewOffsetY")) {
                            config.fallbackViewOffsetY = obj.get("fallbackViewOffsetY").getAsDouble();
                        }
                        if (obj.has("fallbackViewOffsetZ")) {
                            config.fallbackViewOffsetZ = obj.get("fallbackViewOffsetZ").getAsDouble();
                        }
                        if (obj.has("fallbackCompatMode")) {
                            config.fallbackCompatMode = obj.get("fallbackCompatMode").getAsBoolean();
                        }
                    }
                    // Migration runs after every key has been read, so it sees both the final
                    // compatPacks and the final compatEditTarget.
                    config.migrateLegacyCompatIds();
                    return config;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when the file does not exist or when anything above threw.
        PunchyConfig config = new PunchyConfig();
        config.migrateLegacyCompatIds();
        return config;
    }

    /**
     * Failures are swallowed, so a caller gets no sign that the write did not happen.
     */
    public void save() {
        try {
            File cfg = getFile();
            if (!cfg.getParentFile().exists()) {
                cfg.getParentFile().mkdirs();
            }
            JsonObject obj = new JsonObject();
            // Writes the enum name, which fromName reads back without regard to case.
            obj.addProperty("speedPreset", this.speedPreset.name());
            obj.addProperty("removeAttackCooldown", this.removeAttackCooldown);
            obj.addProperty("hideAttackIndicator", this.hideAttackIndicator);
            obj.addProperty("jumpPhysicsEnabled", this.jumpPhysicsEnabled);
            obj.addProperty("debugPosition", this.debugPosition);
            JsonArray compatArray = new JsonArray();
            for (String id : this.compatPacks) {
                compatArray.add(id);
            }
            obj.add("compatPacks", compatArray);
            // Goes through the getter, so the stored target is always an enabled pack or empty.
            obj.addProperty("compatEditTarget", getCompatEditTarget());
            JsonArray modArray = new JsonArray();
            for (String id : this.renderBypassMods) {
                modArray.add(id);
            }
            obj.add("renderBypassMods", modArray);
            JsonArray itemArray = new JsonArray();
            for (String id : this.renderBypassItems) {
                itemArray.add(id);
            }
            obj.add("renderBypassItems", itemArray);
            obj.addProperty("fallbackViewOffsetX", this.fallbackViewOffsetX);
            obj.addProperty("fallbackViewOffsetY", this.fallbackViewOffsetY);
            obj.addProperty("fallbackViewOffsetZ", this.fallbackViewOffsetZ);
            obj.addProperty("fallbackCompatMode", this.fallbackCompatMode);
            try (FileWriter w = new FileWriter(cfg)) {
                GSON.toJson(obj, w);
            }
        } catch (Exception ignored) {
        }
    }

    private static File getFile() {
        // Stored in the "punchy" subdirectory of the config directory
        Path configDir = Platform.get().getConfigDirectory();
        // createDirectories does nothing when the directory already exists, so repeating it on
        // each call is harmless. A failure here is ignored and shows up later when the file is
        // read or written.
        Path dir = configDir.resolve("punchy");
        try {
            Files.createDirectories(dir);
        } catch (Exception ignored) {}
        return dir.resolve(FILE_NAME).toFile();
    }
}
