/*
 * Covers the client start, loading the tuning file, the live tuning keys and the debug anchor
 * probe. Before each test the four config files are saved as bytes, or as null when absent. After
 * each test they are written back or deleted, the in-memory tuning is reset to its defaults and
 * reloaded, debug position is turned off and pending key presses are cleared. Tests edit tuning
 * through key presses while debug position is on and read the result back from "show tuning", the
 * overlay lines and the files written.
 */
package com.valtevel.punchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.valtevel.punchy.client.debug.AnchorDebugProbe;
import com.valtevel.punchy.client.render.ToolTuning;
import com.valtevel.punchy.client.renderer.layer.ArmMeshTuning;
import com.valtevel.punchy.client.renderer.layer.ArmToolTuning;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3300;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/** Client start, tuning load, live tuning keys and the debug anchor probe. */
class TuningTest {
    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    private static final Path DIR = Path.of("config", "punchy");
    private static final List<Path> FILES = List.of(DIR.resolve("punchy.json"), DIR.resolve("punchy_tuning.json"),
            DIR.resolve("creator_tuning_helper.json"), DIR.resolve("compat/h1_pack.json"));
    private static final String DEBUG_ON = "command punchy debugposition true";
    /**
     * Holds each file's bytes from before the test; null marks a file that did not exist and must
     * be deleted afterwards.
     */
    private final Map<Path, byte[]> saved = new HashMap<>();
    /**
     * The client's resource manager from before the test, restored afterwards because one test
     * swaps it for a pack loader.
     */
    private class_3300 resources;

    @BeforeEach
    void keepFiles() throws IOException {
        resources = Game.driver().client.resourceManager;
        for (Path file : FILES) {
            saved.put(file, Files.exists(file) ? Files.readAllBytes(file) : null);
        }
        // Game.reset writes a fresh punchy.json: no compat pack left by another test becomes the edit target.
        Files.deleteIfExists(DIR.resolve("punchy.json"));
    }

    /** Debug position off, no queued key presses, the tuning files and the in-memory tuning as they were. */
    @AfterEach
    void restoreTuning() throws IOException {
        // Turning debug position off needs operator permission, which is dropped again afterwards.
        Game.play("op 2", "command punchy debugposition false", "op 0");
        // Zeroes queued presses so taps left over from a test are not handled by the next one.
        class_304.BY_ID.values().forEach(key -> key.timesPressed = 0);
        Punchy.ACTIVE_COMPAT_EDIT_TARGET = "";
        Game.driver().client.resourceManager = resources;
        for (Path file : FILES) {
            if (saved.get(file) == null) {
                Files.deleteIfExists(file);
            } else {
                Files.write(file, saved.get(file));
            }
        }
        // Defaults are restored first, then "reload" reads the restored files back over them.
        ToolTuning.resetDefaults();
        ArmToolTuning.resetDefaults();
        ArmMeshTuning.resetDefaults();
        Game.play("reload");
    }

    @Test
    void clientStartRegistersKeysListenersAndTheProxyRenderer() {
        Game.reset("Vanilla");
        List<String> keys = KeyBindingHelper.getRegisteredKeyBindings().stream().map(k -> k.translationKey).toList();
        assertTrue(keys.contains("key.punchy.inspect"), keys.toString());
        // Thirteen tuning key bindings are expected under the "key.punchy.tuning." prefix.
        assertEquals(13, keys.stream().filter(k -> k.startsWith("key.punchy.tuning.")).count(), keys.toString());
        // The renderer comes through the ClientBridge hooks the client start installs.
        class_1799 proxy = new class_1799(class_7923.field_41178.method_63535(class_2960.method_60655("punchy", "animated_bone_proxy")), 1);
        assertNotNull(GeoRenderProvider.of(proxy).getGeoItemRenderer());
        // Client tick and frame listeners: the held item's clips start and the frame draws the GeckoLib arm.
        String out = Game.play("give main minecraft:diamond_sword", "tick", "show render");
        assertTrue(out.contains("clip Select: trigger"), out);
        assertTrue(out.contains("geckolib_model punchy:bone_anchor"), out);
    }

    @Test
    void tuningFileAppliesOnClientStartedAndOnReload() throws IOException {
        Game.reset("Vanilla");
        writeTuning("{\"item\": {\"SWORD\": {\"right\": {\"scale\": 1.5, \"offX\": 0.25}}}}");
        // Fires the client-started event by hand, so the file written just before is loaded the
        // way a client start loads it.
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(Game.driver().client);
        String started = Game.play("give main minecraft:diamond_sword", "show tuning");
        assertTrue(started.contains("diamond_sword SWORD scale=1.500 off=0.250,0.000,0.000"), started);

        // The second file drops offX and sets offY; reload replaces the earlier values rather than
        // merging with them.
        writeTuning("{\"item\": {\"SWORD\": {\"right\": {\"scale\": 1.0, \"offY\": -0.5}}}}");
        String reloaded = Game.play("reload", "show tuning");
        assertTrue(reloaded.contains("diamond_sword SWORD scale=1.000 off=0.000,-0.500,0.000"), reloaded);
    }

    @Test
    void liveTuningKeysChangeTheItemShowItAndSave() {
        Game.reset("Vanilla");
        // One increase tick moves offX by 0.01 in the offsets mode. Save writes both files, and
        // reset puts the offsets back to zero.
        String out = Game.play("give main minecraft:diamond_sword", "op 2", DEBUG_ON, "press key.punchy.tuning.increase", "tick",
                "release key.punchy.tuning.increase", "show tuning", "tap key.punchy.tuning.save", "tick",
                "tap key.punchy.tuning.reset", "tick", "show tuning");
        assertTrue(out.contains("overlay: Tuning item [Sword | MAIN] offsets (X) -> offX=0.0100"), out);
        assertTrue(out.contains("diamond_sword SWORD scale=1.000 off=0.010,0.000,0.000"), out);
        assertTrue(out.contains("overlay: Saved Punchy tuning to config"), out);
        assertTrue(out.contains("file written config/punchy/punchy_tuning.json"), out);
        assertTrue(out.contains("file written config/punchy/creator_tuning_helper.json"), out);
        // R puts the offsets back.
        assertTrue(out.substring(out.indexOf("tuning.reset")).contains("SWORD scale=1.000 off=0.000,0.000,0.000"), out);
    }

    @Test
    void debugAnchorProbeSamplesWhileRenderingAndPrunesOldSamples() {
        Game.reset("Vanilla");
        Game.play("give main minecraft:diamond_sword", "op 2", DEBUG_ON, "tick");
        // With debug position on, a rendered tick leaves anchor samples for the main hand.
        assertFalse(Float.isNaN(AnchorDebugProbe.getArmYaw(class_1268.field_5808)));
        assertFalse(Float.isNaN(AnchorDebugProbe.getItemYaw(class_1268.field_5808)));
        // A world tick without a frame: the client tick drops the older samples.
        Game.driver().serverWorld.advanceTime();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Game.driver().client);
        assertTrue(Float.isNaN(AnchorDebugProbe.getArmYaw(class_1268.field_5808)));
        assertTrue(Float.isNaN(AnchorDebugProbe.getItemYaw(class_1268.field_5808)));
    }

    @Test
    void tuningConfigLoadsLegacyFilesSavesWholeStateAndCompatDeltas(@TempDir Path pack) throws IOException {
        Game.reset("Vanilla");
        // Load: the older form with right/left on the group itself.
        writeTuning("{\"item\": {\"SWORD\": {\"right\": {\"scale\": 1.0, \"offZ\": 0.3}}}}");
        String loaded = Game.play("reload", "give main minecraft:diamond_sword", "show tuning");
        assertTrue(loaded.contains("SWORD scale=1.000 off=0.000,0.000,0.300"), loaded);

        // Save without a compat edit target: the whole state to punchy_tuning.json, the session's changes to the helper.
        Game.play("op 2", DEBUG_ON, "press key.punchy.tuning.increase", "tick", "release key.punchy.tuning.increase",
                "tap key.punchy.tuning.save", "tick");
        String whole = read(DIR.resolve("punchy_tuning.json"));
        // The whole-state file has the global item pose and the sword's offX; the helper has only
        // the changed sword.
        assertTrue(whole.contains("\"globalItem\"") && whole.contains("\"SWORD\"") && whole.contains("\"offX\": 0.01"), whole);
        String helper = read(DIR.resolve("creator_tuning_helper.json"));
        assertTrue(helper.contains("\"SWORD\"") && !helper.contains("globalItem"), helper);

        // A compat profile from a resource pack is applied on reload; saving with it as edit target writes only the delta.
        Files.createDirectories(pack.resolve("assets/punchy/compat"));
        // The pack's profile sets a global pose and a left-hand offset of 0.5 for the pickaxe.
        Files.writeString(pack.resolve("assets/punchy/compat/h1_pack.json"), "{\"globalItem\": {\"right\": {\"scale\": 1.0}, \"left\": {\"scale\": 1.0}},"
                + " \"item\": {\"PICKAXE\": {\"transforms\": {\"left\": {\"scale\": 1.0, \"offY\": 0.5}}}}}");
        // A classpath resource manager over the temp directory, so the pack's assets are found on
        // reload.
        Game.driver().client.resourceManager = new class_3300.Classpath(
                new URLClassLoader(new URL[] {pack.toUri().toURL()}, TuningTest.class.getClassLoader()));
        String packed = Game.play("reload", "give off minecraft:iron_pickaxe", "show tuning");
        assertTrue(packed.contains("iron_pickaxe PICKAXE scale=1.000 off=0.000,0.500,0.000"), packed);

        // With an edit target set, saving writes the compat profile instead of punchy_tuning.json.
        Punchy.ACTIVE_COMPAT_EDIT_TARGET = "h1_pack";
        // A sprint decrease is a step of -0.05, so the sword's offX goes from 0.01 to -0.04.
        String out = Game.play("press sprint", "press key.punchy.tuning.decrease", "tick", "release key.punchy.tuning.decrease", "release sprint",
                "tap key.punchy.tuning.save", "tick");
        assertTrue(out.contains("file written config/punchy/compat/h1_pack.json"), out);
        assertFalse(out.contains("punchy_tuning.json"), out);
        String delta = read(DIR.resolve("compat/h1_pack.json"));
        // Measured against the state before the overlays: the pack's own change is part of the delta.
        assertTrue(delta.contains("\"SWORD\"") && delta.contains("\"PICKAXE\"") && !delta.contains("globalItem") && !delta.contains("armMesh"), delta);
        // The disk copy of the profile is preferred over the pack's on the next load.
        String again = Game.play("reload", "show tuning");
        // The sword shows -0.04 from the step and 0.3 from the earlier file. The pickaxe keeps the
        // pack's 0.5.
        assertTrue(again.contains("SWORD scale=1.000 off=-0.040,0.000,0.300") && again.contains("PICKAXE scale=1.000 off=0.000,0.500,0.000"), again);
        // The delta has no global item pose: kinds that follow the global pose stay where they were.
        String axe = Game.play("give off minecraft:iron_axe", "show tuning");
        assertTrue(axe.contains("iron_axe AXE scale=1.000 off=0.000,0.000,0.000"), axe);
    }

    @Test
    void tuningStepsScaleWithSprintAndSneakAndStopAtFloors() {
        Game.reset("Vanilla");
        // Traces the step sizes. A sprint increase moves offX from 0 to 0.05, and a sneak decrease
        // moves it to 0.048. One rotation step is 1 degree. A held sprint decrease stops item
        // scale at 0.01 and, after switching to the arm context, stops arm scale at 0.25. The
        // pivot mode is refused for the arm, and the last toggle returns to the item in offsets
        // mode.
        String out = Game.play("give main minecraft:diamond_sword", "op 2", DEBUG_ON,
                "press sprint", "press key.punchy.tuning.increase", "tick", "release key.punchy.tuning.increase", "release sprint",
                "press sneak", "press key.punchy.tuning.decrease", "tick", "release key.punchy.tuning.decrease", "release sneak",
                // rotation: 1 degree a step
                "tap key.punchy.tuning.cycle_mode", "tick", "press key.punchy.tuning.increase", "tick", "release key.punchy.tuning.increase",
                // scale: item floor 0.01
                "tap key.punchy.tuning.cycle_mode", "tick", "press sprint", "press key.punchy.tuning.decrease", "tick 25",
                // arm scale floor 0.25, pivot refused for the arm
                "tap key.punchy.tuning.toggle_context", "tick 20", "release key.punchy.tuning.decrease", "release sprint",
                "tap key.punchy.tuning.cycle_mode", "tick", "press key.punchy.tuning.increase", "tick", "release key.punchy.tuning.increase",
                "tap key.punchy.tuning.cycle_mode", "tick", "tap key.punchy.tuning.toggle_context", "tick");
        assertTrue(out.contains("offsets (X) -> offX=0.0500"), out);
        assertTrue(out.contains("offsets (X) -> offX=0.0480"), out);
        assertTrue(out.contains("rotation (X) -> rotX=1.0000"), out);
        assertTrue(out.contains("Tuning item [Sword | MAIN] scale -> scale=0.0100"), out);
        assertFalse(out.contains("scale=0.0000"), out);
        assertTrue(out.contains("Tuning arm-kind [Sword | MAIN] scale -> scale=0.2500"), out);
        assertFalse(out.contains("arm-kind [Sword | MAIN] scale -> scale=0.2000"), out);
        assertTrue(out.contains("overlay: Pivot edits only apply to item bones"), out);
        assertTrue(out.contains("overlay: Tuning item [Sword | MAIN] offsets (X)"), out);
    }

    @Test
    void tuningKeysDoNothingWhileDebugPositionIsOff() {
        Game.reset("Vanilla");
        // With debug position off, none of the tuning keys shows an overlay, writes a file or
        // moves the sword.
        String out = Game.play("give main minecraft:diamond_sword", "press key.punchy.tuning.increase", "tap key.punchy.tuning.reset",
                "tap key.punchy.tuning.save", "tap key.punchy.tuning.cycle_mode", "tick 3", "release key.punchy.tuning.increase", "show tuning");
        assertFalse(out.contains("overlay: "), out);
        assertFalse(out.contains("file written"), out);
        assertTrue(out.contains("diamond_sword SWORD scale=1.000 off=0.000,0.000,0.000 rot=0.0,0.0,0.0"), out);
    }

    private static void writeTuning(String json) throws IOException {
        // Creates the config directory first, because the file may be the first one written there.
        Files.createDirectories(DIR);
        Files.writeString(DIR.resolve("punchy_tuning.json"), json);
    }

    private static String read(Path file) throws IOException {
        return Files.readString(file, StandardCharsets.UTF_8);
    }
}
