// Stand-in for Minecraft's Util (intermediary class_156).
package net.minecraft;

public class class_156 {
    public static class_158 method_668() {
        String name = System.getProperty("os.name", "").toLowerCase();
        if (name.contains("win")) return class_158.field_1133;
        if (name.contains("mac")) return class_158.field_1137;
        if (name.contains("linux") || name.contains("unix")) return class_158.field_1135;
        return class_158.field_1132;
    }

    // Operating system; opening a link only logs it for the host to print, no browser is started.
    public enum class_158 {
        field_1133,
        field_1137,
        field_1135,
        field_1132;

        public void method_670(String url) {
            host.game.Events.emit("link opened " + url);
        }
    }
}
