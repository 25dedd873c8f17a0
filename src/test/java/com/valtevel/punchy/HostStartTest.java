/*
 * Starts the host and checks, in one pass, that the proxy item is registered, that driver lines
 * reach both the server world and the client crosshair, and that the tap mining toggle matches the
 * saved preset.
 */
package com.valtevel.punchy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevel.punchy.config.PunchyConfig;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class HostStartTest {
    @Test
    void modStartsThroughTheHostAndPlaysInput() {
        // Starts the shared host if no earlier test has.
        Game.driver();
        // The proxy item is registered under the mod's id.
        assertTrue(class_7923.field_41178.method_10250(class_2960.method_60655("punchy", "animated_bone_proxy")));
        String out = Game.play("block 0 64 2 minecraft:dirt", "look block 0 64 2", "show toggles");
        assertTrue(out.contains("[server] block 0 64 2 Block{minecraft:air} -> Block{minecraft:dirt}"), out);
        assertTrue(out.contains("crosshair block 0 64 2"), out);
        // The saved preset decides tap mining: off under Vanilla.
        boolean vanilla = PunchyConfig.load().getSpeedPreset() == PunchyConfig.SpeedPreset.VANILLA;
        assertTrue(out.contains("TAP_MINING_ENABLED = " + !vanilla), out);
    }
}
