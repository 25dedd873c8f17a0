package com.valtevel.punchy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import host.game.Driver;

/**
 * The mod started once per test JVM through the host, as Fabric starts it; tests play driver lines on it and read
 * what they printed.
 */
public final class Game {
    private static final ByteArrayOutputStream BUFFER = new ByteArrayOutputStream();
    private static Driver driver;

    private Game() {
    }

    public static synchronized Driver driver() {
        if (driver == null) {
            driver = new Driver(new PrintStream(BUFFER, true, StandardCharsets.UTF_8));
            driver.start();
        }
        return driver;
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
