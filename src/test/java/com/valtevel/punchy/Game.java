package com.valtevel.punchy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import host.game.Driver;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_304;

/**
 * The mod started once per test JVM through the host, as Fabric starts it; tests play driver lines on it and read
 * what they printed.
 */
public final class Game {
    /**
     * All host output goes into this one buffer. play clears it first, so each call returns only
     * its own lines.
     */
    private static final ByteArrayOutputStream BUFFER = new ByteArrayOutputStream();
    private static Driver driver;

    private Game() {
    }

    /**
     * Started lazily and only once per JVM; synchronized so two tests cannot start two drivers.
     */
    public static synchronized Driver driver() {
        if (driver == null) {
            driver = new Driver(new PrintStream(BUFFER, true, StandardCharsets.UTF_8));
            driver.start();
        }
        return driver;
    }

    /**
     * Puts the session back to a player standing on the stone floor with empty hands, no keys held, no screen, no mobs
     * and the given preset, then lets running clips finish.
     */
    public static synchronized void reset(String preset) {
        Driver d = driver();
        // Keys held by an earlier test are released first, so they cannot keep acting during the
        // reset ticks.
        class_304.BY_ID.values().forEach(class_304::release);
        d.client.method_1507(null);
        for (int slot = 0; slot < d.player.field_7514.slots.length; slot++) {
            d.player.field_7514.slots[slot] = class_1799.field_8037;
        }
        // Only player entities survive the reset.
        d.serverWorld.getEntities().removeIf(e -> !(e instanceof class_1657));
        d.serverWorld.data.blocks.clear();
        // A 7 by 7 stone floor at y 63, under the player standing at y 64.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                d.serverWorld.data.blocks.put(new net.minecraft.class_2338(x, 63, z), net.minecraft.class_7923.field_41175
                        .method_63535(net.minecraft.class_2960.method_60654("stone")).method_9564());
            }
        }
        // The client and server copies are reset alike, so their positions, view and motion agree.
        for (class_1297 player : new class_1297[] {d.player, d.serverPlayer}) {
            player.x = 0.5;
            player.y = 64.0;
            player.z = 0.5;
            player.yaw = 0;
            player.pitch = 0;
            player.onGround = true;
            player.method_18800(0, 0, 0);
        }
        // The preset is chosen through the config screen as a player would. The 60 ticks let
        // running clips end before the test starts.
        play("slot 0", "mode survival", "op 0", "screen config", "click " + preset, "click Done", "look air", "tick 60");
    }

    /** Runs the lines and returns what the host printed for them. */
    public static synchronized String play(String... lines) {
        Driver d = driver();
        BUFFER.reset();
        for (String line : lines) {
            d.run(line);
        }
        return BUFFER.toString(StandardCharsets.UTF_8);
    }
}
