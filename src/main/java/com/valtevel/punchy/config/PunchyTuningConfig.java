/*
 * Loads, applies and saves first-person tuning poses for tools, the arm and single items, moving
 * them between JSON files and the static stores in ToolTuning, ArmToolTuning and ArmMeshTuning.
 * loadAndApply reads one base source (the bundled defaults, or else the config file) and pushes it
 * through applyData. It then snapshots a baseline and layers any compat profiles found in
 * resources on top. saveCurrent snapshots the live stores with captureCurrent and writes either
 * the whole state or only its differences from the baseline, built by computeDelta. The shared
 * snapshots INITIAL_STATE and BASELINE_STATE tie loading and saving together, so saving relies on
 * a prior load.
 */
package com.valtevel.punchy.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.client.render.ToolTuning;
import com.valtevel.punchy.client.renderer.layer.ArmMeshTuning;
import com.valtevel.punchy.client.renderer.layer.ArmToolTuning;
import com.valtevel.punchy.client.renderer.layer.PlayerArmModelLayer;
import com.valtevel.punchy.client.renderer.layer.VanillaFirstPersonItemLayer;
import com.valtevel.punchy.platform.Platform;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/**
 * Static-only holder; the private constructor keeps it from being instantiated, and all state
 * lives in the static snapshot fields below.
 */
public final class PunchyTuningConfig {

    /**
     * One pretty-printing instance is shared by every read and write in this class, so saved files
     * come out indented.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "punchy_tuning.json";
    /**
     * Read through method_14486 on client.method_1478() in loadDefaultsFromResource; the classpath
     * fallback there reads /assets/punchy/default_tuning.json instead.
     */
    private static final class_2960 DEFAULTS_ID = class_2960.method_60655("punchy", "default_tuning.json");
    /**
     * Resolved under the platform config directory by getCompatDirectory; each profile is stored
     * there as <profile>.json.
     */
    private static final String COMPAT_DIR_NAME = "punchy/compat";
    /**
     * Tolerance used by nearlyEqual for every pose field: 0.5 and 0.5000005 count as equal, while
     * 0.5 and 0.50001 count as changed and get written into a delta.
     */
    private static final float EPSILON = 1.0e-6f;

    /**
     * Only key of Data.armMesh that applyData, captureCurrent and computeDelta read or write;
     * other keys in a file are ignored.
     */
    private static final String ARM_MESH_SIDE_KEY = "global";

    /**
     * Mutable pose shared by the item, arm and arm-mesh stores; because Gson builds it through the
     * no-arg constructor, any field missing from the JSON stays 0, including scale.
     */
    public static final class Pose {
        public float scale;
        public float offX;
        public float offY;
        public float offZ;
        public float rotX;
        public float rotY;
        public float rotZ;
        public float pivotX;
        public float pivotY;
        public float pivotZ;

        public Pose() {}
        /**
         * This overload puts the pivot at the origin (0, 0, 0).
         */
        public Pose(float scale, float offX, float offY, float offZ, float rotX, float rotY, float rotZ) {
            this(scale, offX, offY, offZ, rotX, rotY, rotZ, 0f, 0f, 0f);
        }
        public Pose(float scale, float offX, float offY, float offZ, float rotX, float rotY, float rotZ,
                    float pivotX, float pivotY, float pivotZ) {
            this.scale = scale; this.offX = offX; this.offY = offY; this.offZ = offZ;
            this.rotX = rotX; this.rotY = rotY; this.rotZ = rotZ;
            this.pivotX = pivotX; this.pivotY = pivotY; this.pivotZ = pivotZ;
        }
        public static Pose fromTool(ToolTuning.Profile p) {
            return new Pose(p.scale, p.offX, p.offY, p.offZ, p.rotX, p.rotY, p.rotZ,
                    p.pivotX, p.pivotY, p.pivotZ);
        }
        /**
         * ArmToolTuning profiles carry no pivot, so the pivot fields stay 0 and a round trip
         * through toArm drops any pivot set on this pose.
         */
        public static Pose fromArm(ArmToolTuning.Profile p) {
            return new Pose(p.scale, p.offX, p.offY, p.offZ, p.rotX, p.rotY, p.rotZ);
        }
        public ToolTuning.Profile toTool() {
            return new ToolTuning.Profile(scale, offX, offY, offZ, rotX, rotY, rotZ,
                    pivotX, pivotY, pivotZ);
        }
        public ArmToolTuning.Profile toArm() {
            return new ArmToolTuning.Profile(scale, offX, offY, offZ, rotX, rotY, rotZ);
        }
        /**
         * Returns null for null input, so a side with no arm-mesh snapshot stays null in the
         * SideSet that captureCurrent builds and is left out of the JSON.
         */
        public static Pose fromArmMesh(ArmMeshTuning.Profile p) {
            if (p == null) return null;
            return new Pose(p.scale, p.offX, p.offY, p.offZ, p.rotX, p.rotY, p.rotZ);
        }
        /**
         * Like toArm, this drops the pivot fields.
         */
        public ArmMeshTuning.Profile toArmMesh() {
            return new ArmMeshTuning.Profile(scale, offX, offY, offZ, rotX, rotY, rotZ);
        }
    }

    /**
     * Right and left hand poses; applyData passes right with the flag false and left with true,
     * and a null side leaves that side of the store as it was.
     */
    public static final class SideSet {
        public Pose right;
        public Pose left;
    }

    /**
     * transforms feeds ToolTuning and armTransforms feeds ArmToolTuning; the bare right and left
     * fields are an older layout that applyData moves into transforms when transforms is missing,
     * and captureCurrent never fills them.
     */
    public static final class GroupEntry {
        public SideSet transforms;
        public SideSet armTransforms;
        public Pose right;
        public Pose left;
    }

    /**
     * Root JSON shape: item is keyed by VanillaFirstPersonItemLayer.ToolKind constant names, and
     * applyData only looks up keys that match a constant. itemSpecific is keyed by strings that
     * class_2960.method_12829 must accept. The maps start empty, so a fresh Data serializes them
     * as empty objects rather than omitting them.
     */
    public static final class Data {
        public Map<String, GroupEntry> item = new HashMap<>();
        public Map<String, SideSet> armMesh = new HashMap<>();
        public SideSet globalItem;
        public SideSet globalArm;
        public Map<String, SpecificEntry> itemSpecific = new HashMap<>();
    }

    /**
     * kind must name a VanillaFirstPersonItemLayer.ToolKind constant for the tool poses to apply;
     * armKind names a PlayerArmModelLayer.ToolKind constant, with the fallback chain in applyData
     * when it is missing or unknown.
     */
    public static final class SpecificEntry {
        public String kind;
        public String armKind;
        public SideSet transforms;
        public SideSet armTransforms;
    }

    private PunchyTuningConfig() {}

    /**
     * Resolves to <dir>/punchy/punchy_tuning.json, where dir is the platform config directory,
     * else "config" under client.field_1697, else a relative "config" when class_310.method_1551()
     * gives null. Only dir is created here, and a failure to create it is ignored; saveData
     * creates the punchy subfolder itself.
     */
    private static File getFile() {
        Path dir = Platform.get().getConfigDirectory();
        if (dir == null) {
            class_310 client = class_310.method_1551();
            if (client != null) {
                dir = client.field_1697.toPath().resolve("config");
            } else {
                dir = Path.of("config");
            }
        }
        try { java.nio.file.Files.createDirectories(dir); } catch (Exception ignored) {}
        return dir.resolve("punchy").resolve(FILE_NAME).toFile();
    }

    /**
     * The base source is one or the other: when the bundled defaults can be read, they are written
     * over the config file and applied, and the config file is not read. The stores are reset and
     * specifics cleared before applyData, so values from an earlier load do not mix in. The
     * baseline is taken before the compat overlays so it holds only base data, and INITIAL_STATE
     * is taken last so it includes them.
     */
    public static void loadAndApply() {
        try {
            Data defaultData = loadDefaultsFromResource();
            if (defaultData != null) {
                saveData(defaultData);
                ToolTuning.resetAttachments();
                ToolTuning.clearSpecifics();
                applyData(defaultData);
                rememberBaseline();
                applyCompatOverlays();
                INITIAL_STATE = captureCurrent();
                return;
            }

            Data data = null;
            File f = getFile();
            // A missing file, or one that Gson parses to null such as an empty file, leaves data
            // null; the stores then keep their current values and BASELINE_STATE is cleared.
            if (f.exists()) {
                try (FileReader reader = new FileReader(f)) {
                    data = GSON.fromJson(reader, Data.class);
                }
            }
            if (data != null) {
                ToolTuning.resetAttachments();
                ToolTuning.clearSpecifics();
                applyData(data);
                rememberBaseline();
                applyCompatOverlays();
            } else {
                BASELINE_STATE = null;
            }
            // Set whenever loading gets this far, even with nothing loaded, so saveCurrent has a
            // reference for its session delta; an exception above skips this and keeps the
            // previous value.
            INITIAL_STATE = captureCurrent();
        } catch (Exception ignored) { }
    }

    /**
     * Tries the stream from method_14486(DEFAULTS_ID) on client.method_1478() first, then the
     * classpath copy. It returns null when neither opens or on any read or parse error, and that
     * null sends loadAndApply on to the config file.
     */
    private static Data loadDefaultsFromResource() {
        try {
            InputStream stream = null;
            class_310 client = class_310.method_1551();
            if (client != null) {
                class_3298 res = client.method_1478().method_14486(DEFAULTS_ID).orElse(null);
                if (res != null) stream = res.method_14482();
            }
            if (stream == null) stream = PunchyTuningConfig.class.getResourceAsStream("/assets/punchy/default_tuning.json");
            if (stream == null) return null;
            // The stream is handed into the try-with-resources, so it and the reader are closed
            // even when parsing throws.
            try (InputStream in = stream; InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return GSON.fromJson(reader, Data.class);
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Pushes one Data into the stores in a fixed order: global item, per-kind tool and arm poses,
     * global arm, arm-mesh globals, per-item specifics, and then one refreshAll. Null sides are
     * skipped, so a partial Data only overrides what it names, which is what lets compat overlays
     * layer on the base data. The passed Data is modified: item is filled in, and legacy poses are
     * moved into transforms.
     */
    private static void applyData(Data data) {
        if (data == null) return;
        // Replaced with an empty map so the lookups below need no null check; this changes the
        // caller's object.
        if (data.item == null) data.item = new HashMap<>();

        // With no globalItem set, resolveGlobalItem returns the transforms of the first ToolKind
        // constant that has them, so that kind's poses also become the global item poses.
        SideSet globalItem = resolveGlobalItem(data);
        if (globalItem != null) {
            if (globalItem.right != null) ToolTuning.applyGlobal(false, globalItem.right.toTool());
            if (globalItem.left != null) ToolTuning.applyGlobal(true, globalItem.left.toTool());
        }

        for (VanillaFirstPersonItemLayer.ToolKind kind : VanillaFirstPersonItemLayer.ToolKind.values()) {
            GroupEntry ge = data.item.get(kind.name());
            if (ge == null) continue;
            // Legacy layout {"right":…,"left":…} sitting directly on the group is moved into
            // transforms so both layouts apply alike; resolveGlobalItem already ran above and did
            // not see these poses.
            if (ge.transforms == null && (ge.right != null || ge.left != null)) {
                ge.transforms = new SideSet();
                ge.transforms.right = ge.right;
                ge.transforms.left = ge.left;
            }
            SideSet ss = ge.transforms;
            if (ss != null) {
                if (ss.right != null) {
                    ToolTuning.apply(kind, false, ss.right.toTool());
                    // Marking the side detached matters for saving: captureCurrent only writes
                    // sides whose isKindAttached is false, so without this a loaded per-kind pose
                    // would drop out of the next save.
                    ToolTuning.markKindDetached(kind, false);
                }
                if (ss.left != null) {
                    ToolTuning.apply(kind, true, ss.left.toTool());
                    ToolTuning.markKindDetached(kind, true);
                }
            }
            SideSet as = ge.armTransforms;
            if (as != null) {
                PlayerArmModelLayer.ToolKind armKind = null;
                // Arm poses need a PlayerArmModelLayer.ToolKind with the same constant name; when
                // there is none, valueOf throws and this kind's armTransforms are dropped without
                // notice.
                try { armKind = PlayerArmModelLayer.ToolKind.valueOf(kind.name()); } catch (IllegalArgumentException ignored) {}
                if (armKind != null) {
                    if (as.right != null) {
                        ArmToolTuning.apply(armKind, false, as.right.toArm());
                        ArmToolTuning.markKindDetached(armKind, false);
                    }
                    if (as.left != null) {
                        ArmToolTuning.apply(armKind, true, as.left.toArm());
                        ArmToolTuning.markKindDetached(armKind, true);
                    }
                }
            }
        }

        // No fallback here, unlike resolveGlobalItem: arm globals change only when globalArm is
        // set.
        SideSet globalArm = resolveGlobalArm(data);
        if (globalArm != null) {
            if (globalArm.right != null) ArmToolTuning.applyGlobal(false, globalArm.right.toArm());
            if (globalArm.left != null) ArmToolTuning.applyGlobal(true, globalArm.left.toArm());
            // The arm mesh globals are reset when a globalArm set and an armMesh global set are
            // both present, so the armMesh section below must come after this to take effect.
            if (data.armMesh != null && data.armMesh.get(ARM_MESH_SIDE_KEY) != null) {
                // When globalArm is absent this reset does not run, so a side missing from the
                // armMesh set keeps its earlier mesh value; when globalArm is present, that side
                // goes back to its reset value.
                ArmMeshTuning.resetGlobal(false);
                ArmMeshTuning.resetGlobal(true);
            }
        }

        if (data.armMesh != null) {
            SideSet armSet = data.armMesh.get(ARM_MESH_SIDE_KEY);
            if (armSet != null) {
                if (armSet.right != null) ArmMeshTuning.applyGlobal(false, armSet.right.toArmMesh());
                if (armSet.left != null) ArmMeshTuning.applyGlobal(true, armSet.left.toArmMesh());
            }
        }

        // Entries whose key method_12829 turns into null are skipped. Tool poses apply only when
        // kind names a valid constant, while arm poses apply whenever armTransforms exists.
        if (data.itemSpecific != null) {
            for (Map.Entry<String, SpecificEntry> e : data.itemSpecific.entrySet()) {
                if (e == null || e.getValue() == null) continue;
                class_2960 id = class_2960.method_12829(e.getKey());
                if (id == null) continue;
                VanillaFirstPersonItemLayer.ToolKind kind = null;
                if (e.getValue().kind != null) {
                    try { kind = VanillaFirstPersonItemLayer.ToolKind.valueOf(e.getValue().kind); } catch (IllegalArgumentException ignored) {}
                }
                SideSet tool = e.getValue().transforms;
                // A missing side is passed to applySpecific as null.
                ToolTuning.Profile right = tool != null && tool.right != null ? tool.right.toTool() : null;
                ToolTuning.Profile left = tool != null && tool.left != null ? tool.left.toTool() : null;
                if (kind != null) {
                    ToolTuning.applySpecific(id, kind, right, left);
                }
                SideSet arm = e.getValue().armTransforms;
                if (arm != null) {
                    PlayerArmModelLayer.ToolKind armKind = null;
                    if (e.getValue().armKind != null) {
                        try { armKind = PlayerArmModelLayer.ToolKind.valueOf(e.getValue().armKind); } catch (IllegalArgumentException ignored) {}
                    }
                    // Arm kind is taken from armKind, then from kind, then defaults to AXE. For
                    // example, {"kind":"FOO"} with no armKind makes valueOf throw, which yields
                    // AXE; an entry with neither field gets AXE from the next line.
                    if (armKind == null && e.getValue().kind != null) {
                        try { armKind = PlayerArmModelLayer.ToolKind.valueOf(e.getValue().kind); } catch (IllegalArgumentException ignored) { armKind = PlayerArmModelLayer.ToolKind.AXE; }
                    }
                    if (armKind == null) armKind = PlayerArmModelLayer.ToolKind.AXE;
                    ArmToolTuning.Profile armRight = arm.right != null ? arm.right.toArm() : null;
                    ArmToolTuning.Profile armLeft = arm.left != null ? arm.left.toArm() : null;
                    ArmToolTuning.applySpecific(id, armKind, armRight, armLeft);
                }
            }
        }

        // Runs once, after every store has been updated, rather than after each apply call.
        ToolTuning.refreshAll();
    }

    /**
     * Every failure in saving is swallowed, so a save that fails leaves the files as they were,
     * with no signal to the caller.
     */
    public static void saveCurrent() {
        try {
            Data current = captureCurrent();
            // The session delta against INITIAL_STATE records only what changed since the last
            // load; it is skipped when loadAndApply never set INITIAL_STATE.
            if (INITIAL_STATE != null) {
                 Data sessionDelta = computeDelta(INITIAL_STATE, current);
                 // Global data is left out of the session helper file
                 sessionDelta.globalItem = null;
                 sessionDelta.globalArm = null;
                 sessionDelta.armMesh = null;
                 saveHelperData(sessionDelta);
            }
            
            // A null or blank target writes the full state to punchy_tuning.json and moves the
            // baseline forward. Otherwise the delta against BASELINE_STATE goes to
            // compat/<target>.json and the baseline stays put. For example, two compat saves with
            // scale edits 1.0→1.1 and then 1.1→1.2 both write the full change from the baseline,
            // ending at scale 1.2, not just the last step.
            String compatProfile = Punchy.ACTIVE_COMPAT_EDIT_TARGET;
            if (compatProfile == null || compatProfile.isBlank()) {
                saveData(current);
                BASELINE_STATE = current;
            } else {
                // With no baseline, because the config file had no data, the whole current state
                // is written to the profile.
                Data toSave = BASELINE_STATE != null ? computeDelta(BASELINE_STATE, current) : current;
                saveCompatData(compatProfile, toSave);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Writes nothing when the platform config directory is null, since there is no fallback here
     * as there is in getFile; otherwise it overwrites creator_tuning_helper.json on every save.
     */
    private static void saveHelperData(Data data) {
        Path dir = Platform.get().getConfigDirectory();
        if (dir == null) return;
        try { 
            java.nio.file.Files.createDirectories(dir.resolve("punchy")); 
            File f = dir.resolve("punchy").resolve("creator_tuning_helper.json").toFile();
            try (FileWriter writer = new FileWriter(f)) {
                GSON.toJson(data, writer);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Builds a full Data from the live stores. For each ToolKind, only sides that are not attached
     * are stored, and a kind with every side attached in both stores gets no item entry. The
     * globals and the arm-mesh set are always written, and per-item specifics come from
     * captureSpecificCurrent.
     */
    private static Data captureCurrent() {
        Data d = new Data();

        for (VanillaFirstPersonItemLayer.ToolKind kind : VanillaFirstPersonItemLayer.ToolKind.values()) {
            GroupEntry ge = new GroupEntry();
            boolean hasData = false;

            SideSet ss = null;
            if (!ToolTuning.isKindAttached(kind, false)) {
                if (ss == null) ss = new SideSet();
                ss.right = Pose.fromTool(ToolTuning.snapshot(kind, false));
            }
            if (!ToolTuning.isKindAttached(kind, true)) {
                if (ss == null) ss = new SideSet();
                ss.left = Pose.fromTool(ToolTuning.snapshot(kind, true));
            }
            if (ss != null) { ge.transforms = ss; hasData = true; }

            PlayerArmModelLayer.ToolKind armKind = null;
            // Same name match as in applyData; kinds with no arm counterpart store only tool
            // transforms.
            try { armKind = PlayerArmModelLayer.ToolKind.valueOf(kind.name()); } catch (IllegalArgumentException ignored) {}
            if (armKind != null) {
                SideSet as = null;
                if (!ArmToolTuning.isKindAttached(armKind, false)) {
                    if (as == null) as = new SideSet();
                    as.right = Pose.fromArm(ArmToolTuning.snapshot(armKind, false));
                }
                if (!ArmToolTuning.isKindAttached(armKind, true)) {
                    if (as == null) as = new SideSet();
                    as.left = Pose.fromArm(ArmToolTuning.snapshot(armKind, true));
                }
                if (as != null) { ge.armTransforms = as; hasData = true; }
            }

            if (hasData) {
                d.item.put(kind.name(), ge);
            }
        }

        // Both global sides are always snapshotted, so a full save always carries globalItem and
        // globalArm.
        SideSet globalItem = new SideSet();
        globalItem.right = Pose.fromTool(ToolTuning.snapshotGlobal(false));
        globalItem.left = Pose.fromTool(ToolTuning.snapshotGlobal(true));
        d.globalItem = globalItem;

        SideSet globalArm = new SideSet();
        globalArm.right = Pose.fromArm(ArmToolTuning.snapshotGlobal(false));
        globalArm.left = Pose.fromArm(ArmToolTuning.snapshotGlobal(true));
        d.globalArm = globalArm;

        SideSet armMesh = new SideSet();
        armMesh.right = Pose.fromArmMesh(ArmMeshTuning.snapshotGlobal(false));
        armMesh.left = Pose.fromArmMesh(ArmMeshTuning.snapshotGlobal(true));
        // Either mesh side may be null when snapshotGlobal gives null.
        d.armMesh.put(ARM_MESH_SIDE_KEY, armMesh);

        d.itemSpecific = captureSpecificCurrent();

        return d;
    }

    /**
     * Called between applyData and applyCompatOverlays, so the baseline leaves out the overlays; a
     * compat delta against it therefore also contains whatever the loaded overlays changed.
     */
    private static void rememberBaseline() {
        BASELINE_STATE = captureCurrent();
    }

    /**
     * Merges both specific stores over the union of their ids. An id found only in the arm store
     * yields an entry with armKind and armTransforms set and kind and transforms null. Keys use
     * id.toString(), which applyData turns back into class_2960 with method_12829.
     */
    private static Map<String, SpecificEntry> captureSpecificCurrent() {
        Map<String, SpecificEntry> out = new HashMap<>();
        Map<class_2960, ToolTuning.SpecificSnapshot> itemSnapshot = ToolTuning.snapshotSpecifics();
        Map<class_2960, ArmToolTuning.SpecificSnapshot> armSnapshot = ArmToolTuning.snapshotSpecifics();
        Set<class_2960> allIds = new HashSet<>();
        allIds.addAll(itemSnapshot.keySet());
        allIds.addAll(armSnapshot.keySet());
        for (class_2960 id : allIds) {
            SpecificEntry entry = new SpecificEntry();
            if (itemSnapshot.containsKey(id)) {
                ToolTuning.SpecificSnapshot spec = itemSnapshot.get(id);
                // A null kind stays null, and on reload applyData then skips the tool poses for
                // this id.
                entry.kind = spec.kind() == null ? null : spec.kind().name();
                SideSet ss = new SideSet();
                if (spec.right() != null) ss.right = Pose.fromTool(spec.right());
                if (spec.left() != null) ss.left = Pose.fromTool(spec.left());
                entry.transforms = ss;
            }
            if (armSnapshot.containsKey(id)) {
                ArmToolTuning.SpecificSnapshot spec = armSnapshot.get(id);
                // A null arm kind leaves armKind unset; on reload applyData falls back to kind,
                // then to AXE.
                if (spec.kind() != null) {
                    entry.armKind = spec.kind().name();
                }
                SideSet arm = new SideSet();
                if (spec.right() != null) arm.right = Pose.fromArm(spec.right());
                if (spec.left() != null) arm.left = Pose.fromArm(spec.left());
                entry.armTransforms = arm;
            }
            out.put(id.toString(), entry);
        }
        return out;
    }

    /**
     * Returns a Data holding only what differs from base: changed global sides, changed per-kind
     * sides, the changed mesh set and changed or new specifics. A null base returns current
     * itself, not a copy.
     */
    private static Data computeDelta(Data base, Data current) {
        if (base == null) return current;
        Data delta = new Data();
        boolean hasData = false;

        delta.globalItem = diffSideSet(current.globalItem, base.globalItem);
        if (delta.globalItem != null) hasData = true;

        delta.globalArm = diffSideSet(current.globalArm, base.globalArm);
        if (delta.globalArm != null) hasData = true;

        Map<String, GroupEntry> itemDiff = new HashMap<>();
        if (current.item != null) {
            // Only kinds present in current are compared, so a kind found only in base is not
            // recorded as removed.
            for (VanillaFirstPersonItemLayer.ToolKind kind : VanillaFirstPersonItemLayer.ToolKind.values()) {
                GroupEntry cur = current.item.get(kind.name());
                GroupEntry baseEntry = base.item != null ? base.item.get(kind.name()) : null;
                SideSet transformsDiff = null;
                SideSet armDiff = null;
                if (cur != null) {
                    transformsDiff = diffSideSet(cur.transforms, baseEntry != null ? baseEntry.transforms : null);
                    armDiff = diffSideSet(cur.armTransforms, baseEntry != null ? baseEntry.armTransforms : null);
                }
                if (transformsDiff != null || armDiff != null) {
                    GroupEntry out = new GroupEntry();
                    out.transforms = transformsDiff;
                    out.armTransforms = armDiff;
                    itemDiff.put(kind.name(), out);
                    hasData = true;
                }
            }
        }
        delta.item = itemDiff.isEmpty() ? null : itemDiff;

        // Only the "global" mesh set is compared.
        Map<String, SideSet> meshDiff = new HashMap<>();
        if (current.armMesh != null) {
            SideSet cur = current.armMesh.get(ARM_MESH_SIDE_KEY);
            SideSet baseSet = base.armMesh != null ? base.armMesh.get(ARM_MESH_SIDE_KEY) : null;
            SideSet diff = diffSideSet(cur, baseSet);
            if (diff != null) {
                meshDiff.put(ARM_MESH_SIDE_KEY, diff);
                hasData = true;
            }
        }
        delta.armMesh = meshDiff.isEmpty() ? null : meshDiff;

        Map<String, SpecificEntry> specificDiff = new HashMap<>();
        Map<String, SpecificEntry> curSpec = current.itemSpecific != null ? current.itemSpecific : Collections.emptyMap();
        Map<String, SpecificEntry> baseSpec = base.itemSpecific != null ? base.itemSpecific : Collections.emptyMap();
        for (Map.Entry<String, SpecificEntry> entry : curSpec.entrySet()) {
            SpecificEntry cur = entry.getValue();
            if (cur == null) continue;
            SpecificEntry baseEntry = baseSpec.get(entry.getKey());
            SideSet transformsDiff;
            // A specific id missing from the base is copied whole, as is its arm set below.
            if (baseEntry == null) {
                transformsDiff = copySideSet(cur.transforms);
            } else {
                transformsDiff = diffSideSet(cur.transforms, baseEntry.transforms);
            }
            // For a new entry, any non-null kind counts as a change; otherwise the names are
            // compared, with null equal to null.
            boolean kindChanged = baseEntry == null
                ? (cur.kind != null)
                : !Objects.equals(cur.kind, baseEntry.kind);
            SideSet armDiff;
            if (baseEntry == null) {
                armDiff = copySideSet(cur.armTransforms);
            } else {
                armDiff = diffSideSet(cur.armTransforms, baseEntry.armTransforms);
            }
            boolean armKindChanged = baseEntry == null
                ? (cur.armKind != null)
                : !Objects.equals(cur.armKind, baseEntry.armKind);
            // An entry is written in full whenever anything changed. For example, kind going from
            // "AXE" to another name with identical poses leaves transformsDiff null, but
            // kindChanged is true, so out.transforms gets a full copy and the profile entry still
            // applies the poses.
            if (transformsDiff != null || armDiff != null || kindChanged || armKindChanged) {
                SpecificEntry out = new SpecificEntry();
                out.kind = cur.kind;
                out.armKind = cur.armKind;
                // A side set that did not differ is still copied whole here rather than omitted.
                out.transforms = transformsDiff != null ? transformsDiff : copySideSet(cur.transforms);
                out.armTransforms = armDiff != null ? armDiff : copySideSet(cur.armTransforms);
                specificDiff.put(entry.getKey(), out);
                hasData = true;
            }
        }
        delta.itemSpecific = specificDiff.isEmpty() ? null : specificDiff;

        pruneEmptyCollections(delta);

        // When nothing differs, a fresh Data is returned whose three maps are empty, so Gson
        // writes empty objects and no globals.
        if (!hasData && delta.itemSpecific == null && delta.item == null && delta.globalItem == null && delta.globalArm == null) {
            return new Data();
        }
        return delta;
    }

    /**
     * Copies each side of current that differs from base, or that has no base side; a side null in
     * current is ignored rather than recorded as removed. For example, right scale 1.2 against
     * base 1.0 with equal left poses yields a set with only right filled. It returns null when
     * neither side differs.
     */
    private static SideSet diffSideSet(SideSet current, SideSet base) {
        if (current == null) return null;
        SideSet diff = new SideSet();
        if (current.right != null) {
            diff.right = diffPose(current.right, base != null ? base.right : null);
        }
        if (current.left != null) {
            diff.left = diffPose(current.left, base != null ? base.left : null);
        }
        if (diff.right == null && diff.left == null) {
            return null;
        }
        return diff;
    }

    /**
     * Copies the whole pose when any field differs, not just the changed fields.
     */
    private static Pose diffPose(Pose current, Pose base) {
        if (current == null) return null;
        if (base != null && poseEquals(current, base)) return null;
        return copyPose(current);
    }

    private static Pose copyPose(Pose src) {
        if (src == null) return null;
        return new Pose(src.scale, src.offX, src.offY, src.offZ, src.rotX, src.rotY, src.rotZ,
            src.pivotX, src.pivotY, src.pivotZ);
    }

    /**
     * Returns null when both sides are null, so empty sets are left out of deltas.
     */
    private static SideSet copySideSet(SideSet src) {
        if (src == null) return null;
        SideSet copy = new SideSet();
        copy.right = copyPose(src.right);
        copy.left = copyPose(src.left);
        if (copy.right == null && copy.left == null) return null;
        return copy;
    }

    /**
     * Two nulls are equal and a single null is unequal; otherwise all ten fields must be within
     * EPSILON.
     */
    private static boolean poseEquals(Pose a, Pose b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return nearlyEqual(a.scale, b.scale)
            && nearlyEqual(a.offX, b.offX)
            && nearlyEqual(a.offY, b.offY)
            && nearlyEqual(a.offZ, b.offZ)
            && nearlyEqual(a.rotX, b.rotX)
            && nearlyEqual(a.rotY, b.rotY)
            && nearlyEqual(a.rotZ, b.rotZ)
            && nearlyEqual(a.pivotX, b.pivotX)
            && nearlyEqual(a.pivotY, b.pivotY)
            && nearlyEqual(a.pivotZ, b.pivotZ);
    }

    private static boolean nearlyEqual(float a, float b) {
        return Math.abs(a - b) <= EPSILON;
    }

    /**
     * Gson skips null fields by default, so empty maps nulled here disappear from the written
     * file.
     */
    private static void pruneEmptyCollections(Data data) {
        if (data.item != null && data.item.isEmpty()) data.item = null;
        if (data.armMesh != null && data.armMesh.isEmpty()) data.armMesh = null;
        if (data.itemSpecific != null && data.itemSpecific.isEmpty()) data.itemSpecific = null;
    }

    private static boolean isSideSetEqual(SideSet a, SideSet b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return poseEquals(a.right, b.right) && poseEquals(a.left, b.left);
    }

    private static boolean isGroupEntryEqual(GroupEntry a, GroupEntry b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return isSideSetEqual(a.transforms, b.transforms) && isSideSetEqual(a.armTransforms, b.armTransforms);
    }

    private static boolean isDataEmpty(Data data) {
        if (data == null) return true;
        boolean globalsEmpty = (data.globalItem == null || (data.globalItem.right == null && data.globalItem.left == null))
                && (data.globalArm == null || (data.globalArm.right == null && data.globalArm.left == null));
        
        boolean mapsEmpty = (data.item == null || data.item.isEmpty())
                && (data.itemSpecific == null || data.itemSpecific.isEmpty());

        return globalsEmpty && mapsEmpty;
    }

    private static void stripRedundantEntries(Data data) {
        if (data == null || BASELINE_STATE == null) return;
        
        if (isSideSetEqual(data.globalItem, BASELINE_STATE.globalItem)) data.globalItem = null;
        if (isSideSetEqual(data.globalArm, BASELINE_STATE.globalArm)) data.globalArm = null;
        
        if (data.item != null) {
            Map<String, GroupEntry> baseItem = BASELINE_STATE.item;
            data.item.entrySet().removeIf(e -> isGroupEntryEqual(e.getValue(), baseItem != null ? baseItem.get(e.getKey()) : null));
            if (data.item.isEmpty()) data.item = null;
        }
        
        if (data.armMesh != null) {
            Map<String, SideSet> baseMesh = BASELINE_STATE.armMesh;
            data.armMesh.entrySet().removeIf(e -> isSideSetEqual(e.getValue(), baseMesh != null ? baseMesh.get(e.getKey()) : null));
            if (data.armMesh.isEmpty()) data.armMesh = null;
        }

        if (data.itemSpecific != null) {
            Map<String, SpecificEntry> baseSpec = BASELINE_STATE.itemSpecific;
            data.itemSpecific.entrySet().removeIf(e -> {
                SpecificEntry be = baseSpec != null ? baseSpec.get(e.getKey()) : null;
                boolean kindEqual = Objects.equals(e.getValue().kind, be != null ? be.kind : null);
                boolean armKindEqual = Objects.equals(e.getValue().armKind, be != null ? be.armKind : null);
                boolean transformsEqual = isSideSetEqual(e.getValue().transforms, be != null ? be.transforms : null);
                boolean armTransformsEqual = isSideSetEqual(e.getValue().armTransforms, be != null ? be.armTransforms : null);
                return kindEqual && armKindEqual && transformsEqual && armTransformsEqual;
            });
            if (data.itemSpecific.isEmpty()) data.itemSpecific = null;
        }
        
        pruneEmptyCollections(data);
    }

    /**
     * Overwrites punchy_tuning.json with the given data, creating the punchy folder first; write
     * errors are ignored.
     */
    private static void saveData(Data data) {
        File f = getFile();
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (FileWriter writer = new FileWriter(f)) {
            GSON.toJson(data, writer);
        } catch (Exception ignored) { }
    }

    /**
     * The profile name is used directly as the file name under the compat folder; after a
     * successful write, mirrorCompatResource may copy the file on.
     */
    private static void saveCompatData(String profile, Data data) {
        Path dir = getCompatDirectory();
        try {
            Files.createDirectories(dir);
            Path file = dir.resolve(profile + ".json");
            try (FileWriter writer = new FileWriter(file.toFile())) {
                GSON.toJson(data, writer);
            }
            mirrorCompatResource(profile, file);
        } catch (Exception ignored) { }
    }

    /**
     * Acts only for "items_compat" and only when the working directory contains a "src" folder; it
     * then copies the file into src/main/resources/assets/punchy/compat, replacing any existing
     * copy.
     */
    private static void mirrorCompatResource(String profile, Path filePath) {
        if (!"items_compat".equals(profile) || filePath == null) return;
        try {
            Path workspaceRoot = Path.of("").toAbsolutePath();
            Path srcRoot = workspaceRoot.resolve("src");
            if (!Files.exists(srcRoot)) {
                return;
            }
            Path compatDir = srcRoot.resolve("main").resolve("resources")
                .resolve("assets").resolve("punchy").resolve("compat");
            Files.createDirectories(compatDir);
            Path dest = compatDir.resolve(filePath.getFileName());
            Files.copy(filePath, dest, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception ignored) { }
    }

    /**
     * The bundled profiles are copied into the config folder first, so loadCompatProfile finds
     * them there. Profiles apply in discovery order, and a later profile overrides earlier ones
     * for the same kinds, sides and ids.
     */
    private static void applyCompatOverlays() {
        installBundledCompatProfiles();
        Set<String> profiles = discoverCompatProfilesFromResourcePacks();
        if (profiles.isEmpty()) return;
        for (String profile : profiles) {
            if (profile == null || profile.isBlank()) continue;
            Data compat = loadCompatProfile(profile);
            if (compat == null) continue;
            // An empty globalItem keeps resolveGlobalItem from promoting a kind's transforms to
            // global poses; with both sides null, the globals stay as the base data set them.
            if (compat.globalItem == null) compat.globalItem = new SideSet();
            applyData(compat);
        }
    }

    /**
     * Profile names come only from resources, so a profile that exists only in the config folder
     * is not applied. The LinkedHashSet keeps first-seen order and merges names found in both
     * locations, and the result is empty when class_310.method_1551() gives null.
     */
    private static Set<String> discoverCompatProfilesFromResourcePacks() {
        Set<String> result = new LinkedHashSet<>();
        class_310 client = class_310.method_1551();
        if (client == null) return result;
        class_3300 manager = client.method_1478();

        collectCompatProfiles(manager, "compat", "punchy", "compat/", result);
        collectCompatProfiles(manager, "punchy/compat", "minecraft", "punchy/compat/", result);

        return result;
    }

    /**
     * Keeps ids whose method_12836 equals requiredNamespace and whose method_12832 starts with
     * pathPrefix and ends in .json, then stores the trimmed, lower-cased name. For example, path
     * "compat/Tools_Extra.json" with prefix "compat/" becomes "tools_extra".
     */
    private static void collectCompatProfiles(class_3300 manager, String searchPath, String requiredNamespace, String pathPrefix, Set<String> out) {
        Map<class_2960, class_3298> found = manager.method_14488(searchPath, id ->
            id.method_12836().equals(requiredNamespace)
                && id.method_12832().startsWith(pathPrefix)
                && id.method_12832().endsWith(".json"));
        for (class_2960 id : found.keySet()) {
            String path = id.method_12832();
            String trimmed = path.substring(pathPrefix.length());
            // 5 is the length of ".json".
            if (trimmed.endsWith(".json")) trimmed = trimmed.substring(0, trimmed.length() - 5);
            if (!trimmed.isBlank()) out.add(trimmed.toLowerCase(Locale.ROOT));
        }
    }

    private static SideSet resolveGlobalArm(Data data) {
        if (data == null) return null;
        return data.globalArm;
    }

    /**
     * Falls back to the first ToolKind constant, in declaration order, whose group has transforms,
     * even if only one side is set; legacy right and left poses on a group are not seen here.
     */
    private static SideSet resolveGlobalItem(Data data) {
        if (data == null) return null;
        if (data.globalItem != null) return data.globalItem;
        if (data.item != null) {
            for (VanillaFirstPersonItemLayer.ToolKind kind : VanillaFirstPersonItemLayer.ToolKind.values()) {
                GroupEntry group = data.item.get(kind.name());
                if (group != null && group.transforms != null) {
                    return group.transforms;
                }
            }
        }
        return null;
    }

    /**
     * Strips ".json" and looks for <dir>/<name>.json first; a read or parse error there falls
     * through to the resource lookups, which check the same two locations that discovery searched.
     */
    private static Data loadCompatProfile(String profile) {
        String base = profile.endsWith(".json") ? profile.substring(0, profile.length() - 5) : profile;
        Path dir = getCompatDirectory();
        try {
            Files.createDirectories(dir);
        } catch (Exception ignored) { }
        Path filePath = dir.resolve(base + ".json");
        if (Files.exists(filePath)) {
            try (FileReader reader = new FileReader(filePath.toFile())) {
                Data data = GSON.fromJson(reader, Data.class);
                return finalizeCompatData(base, data);
            } catch (Exception ignored) { }
        }
        class_310 client = class_310.method_1551();
        if (client != null) {
            Data data = loadCompatProfileFromResource(client, "punchy", "compat/" + base + ".json", base);
            if (data != null) return data;
            data = loadCompatProfileFromResource(client, "minecraft", "punchy/compat/" + base + ".json", base);
            if (data != null) return data;
        }
        return null;
    }

    /**
     * Returns null when the resource is absent, cannot be opened, or fails to parse.
     */
    private static Data loadCompatProfileFromResource(class_310 client, String namespace, String path, String profileName) {
        class_2960 id = class_2960.method_60655(namespace, path);
        try {
            Optional<class_3298> optional = client.method_1478().method_14486(id);
            if (optional.isEmpty()) return null;
            try (InputStream stream = optional.get().method_14482();
                 InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                Data data = GSON.fromJson(reader, Data.class);
                return finalizeCompatData(profileName, data);
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Data finalizeCompatData(String profile, Data data) {
        return data;
    }

    /**
     * Snapshot taken at the end of the last loadAndApply, including compat overlays; saveCurrent
     * diffs against it for the session helper file.
     */
    private static Data INITIAL_STATE;
    /**
     * Snapshot taken before the compat overlays, or after the last full save; it is null when the
     * config file gave no data, and compat saves diff against it.
     */
    private static Data BASELINE_STATE;

    /**
     * Compat files live at <config>/punchy/compat.
     */
    private static Path getCompatDirectory() {
        Path configRoot = Platform.get().getConfigDirectory();
        return configRoot.resolve(COMPAT_DIR_NAME);
    }

    /**
     * Profiles that installBundledCompatProfiles copies into the compat folder on every load.
     */
    private static final String[] BUNDLED_COMPAT_PROFILES = new String[] { "items_compat" };

    private static void installBundledCompatProfiles() {
        for (String profile : BUNDLED_COMPAT_PROFILES) {
            copyBundledCompatProfile(profile);
        }
    }

    /**
     * REPLACE_EXISTING resets the config copy to the bundled contents on each load; when no
     * bundled stream opens, nothing is written.
     */
    private static void copyBundledCompatProfile(String profile) {
        try {
            try (InputStream stream = openBundledCompatStream(profile)) {
                if (stream == null) return;
                Path dir = getCompatDirectory();
                Files.createDirectories(dir);
                Path dest = dir.resolve(profile + ".json");
                Files.copy(stream, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Tries the stream from method_14486 on client.method_1478() first; any exception there, or an
     * empty result, falls back to the classpath copy, which may itself be null.
     */
    private static InputStream openBundledCompatStream(String profile) {
        class_2960 id = class_2960.method_60655("punchy", "compat/" + profile + ".json");
        class_310 client = class_310.method_1551();
        if (client != null) {
            try {
                Optional<class_3298> res = client.method_1478().method_14486(id);
                if (res.isPresent()) {
                    return res.get().method_14482();
                }
            } catch (Exception ignored) { }
        }
        return PunchyTuningConfig.class.getResourceAsStream("/assets/punchy/compat/" + profile + ".json");
    }
}
