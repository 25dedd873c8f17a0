// Stand-in for Minecraft's Util (intermediary class_156).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_156 {
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    public static class_158 method_668() {
        String name = System.getProperty("os.name", "").toLowerCase();
        if (name.contains("win")) return class_158.field_1133;
        if (name.contains("mac")) return class_158.field_1137;
        if (name.contains("linux") || name.contains("unix")) return class_158.field_1135;
        return class_158.field_1132;
    }

    // Operating system; opening a link only records it (the host prints OPENED_LINKS), no browser is started.
    public enum class_158 {
        field_1133,
        field_1137,
        field_1135,
        field_1132;

        public static final List<String> OPENED_LINKS = Collections.synchronizedList(new ArrayList<>());

        public void method_670(String url) {
            OPENED_LINKS.add(url);
        }
    }
}
