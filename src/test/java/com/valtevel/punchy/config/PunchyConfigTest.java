/*
 * Checks PunchyConfig load and save against the real punchy/punchy.json under the platform config
 * directory; each test starts with no such file and deletes it afterwards. The cases are defaults
 * for a missing or unparsable file, migration of the legacy keys speedPreset, compatTuningEnabled
 * and compatProfile into compatPacks and compatEditTarget, and a save followed by a load.
 */
package com.valtevel.punchy.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.valtevel.punchy.platform.Platform;
import com.valtevel.punchy.platform.fabric.FabricPlatformServices;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PunchyConfigTest {
    private Path file;

    @BeforeEach
    void clean() throws Exception {
        // The platform must be initialized before getConfigDirectory is asked for; the folder is
        // created so the tests' writeString calls have a parent directory.
        Platform.init(FabricPlatformServices.INSTANCE);
        file = Platform.get().getConfigDirectory().resolve("punchy").resolve("punchy.json");
        Files.createDirectories(file.getParent());
        Files.deleteIfExists(file);
    }

    @AfterEach
    void leaveNoSettings() throws Exception {
        Files.deleteIfExists(file);
    }

    @Test
    void missingOrBrokenFileGivesDefaults() throws Exception {
        PunchyConfig config = PunchyConfig.load();
        assertEquals(PunchyConfig.SpeedPreset.VANILLA, config.getSpeedPreset());
        assertFalse(config.isRemoveAttackCooldown());
        assertTrue(config.isJumpPhysicsEnabled());
        assertFalse(config.isDebugPosition());
        assertTrue(config.getCompatPacks().isEmpty());

        // Text that is not JSON still loads without throwing and falls back to VANILLA.
        Files.writeString(file, "this is not json {");
        assertEquals(PunchyConfig.SpeedPreset.VANILLA, PunchyConfig.load().getSpeedPreset());
    }

    @Test
    void legacyKeysAndPresetsAreMigrated() throws Exception {
        // REALISTIC is read as VANILLA, and the padded, mixed-case profile with tuning enabled
        // becomes the single pack items_compat, which is also chosen as the edit target.
        Files.writeString(file, "{\"speedPreset\":\"REALISTIC\",\"compatTuningEnabled\":true,"
                + "\"compatProfile\":\" Tool_And_Utils \"}");
        PunchyConfig config = PunchyConfig.load();
        assertEquals(PunchyConfig.SpeedPreset.VANILLA, config.getSpeedPreset());
        assertEquals(Set.of("items_compat"), config.getCompatPacks());
        assertEquals("items_compat", config.getCompatEditTarget());

        // The compatPacks array wins over the legacy single profile; unknown presets give PUNCHYA.
        Files.writeString(file, "{\"speedPreset\":\"DEBUG\",\"compatPacks\":[\"A\",\"b\"],"
                + "\"compatTuningEnabled\":true,\"compatProfile\":\"c\",\"compatEditTarget\":\"zzz\"}");
        config = PunchyConfig.load();
        assertEquals(PunchyConfig.SpeedPreset.PUNCHYA, config.getSpeedPreset());
        // Pack names come back lowercased and in file order; the unknown edit target zzz falls
        // back to the first pack, a.
        assertEquals(List.of("a", "b"), List.copyOf(config.getCompatPacks()));
        assertEquals("a", config.getCompatEditTarget());
        assertEquals(PunchyConfig.SpeedPreset.PUNCHYA, PunchyConfig.SpeedPreset.fromName("nonsense"));
    }

    @Test
    void saveIsReadBack() {
        PunchyConfig config = PunchyConfig.load();
        config.setSpeedPreset(PunchyConfig.SpeedPreset.PUNCHYA);
        config.setRemoveAttackCooldown(true);
        config.setJumpPhysicsEnabled(false);
        config.setDebugPosition(true);
        // The pack is enabled under a mixed-case name; the read-back shows it stored as
        // items_compat.
        config.setCompatPackEnabled("Items_Compat", true);
        config.save();

        PunchyConfig read = PunchyConfig.load();
        assertEquals(PunchyConfig.SpeedPreset.PUNCHYA, read.getSpeedPreset());
        assertTrue(read.isRemoveAttackCooldown());
        assertFalse(read.isJumpPhysicsEnabled());
        assertTrue(read.isDebugPosition());
        assertEquals(Set.of("items_compat"), read.getCompatPacks());
        assertEquals("items_compat", read.getCompatEditTarget());
    }
}
