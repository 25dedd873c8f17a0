// Stand-in for Minecraft's ItemTags (intermediary class_3489).
package net.minecraft;

// Item tags hold their members (filled by class_1802 when the items are created).
public final class class_3489 {
    public static class_6862<class_1792> field_42611 = tag("swords");
    public static class_6862<class_1792> field_42612 = tag("axes");
    public static class_6862<class_1792> field_42613 = tag("hoes");
    public static class_6862<class_1792> field_42614 = tag("pickaxes");
    public static class_6862<class_1792> field_42615 = tag("shovels");
    public static class_6862<class_1792> field_63257 = tag("spears");

    static {
        // Make sure the vanilla items (and so the tag members) exist once a tag is read.
        class_1792 ignored = class_1802.field_8162;
    }

    private class_3489() {
    }

    private static class_6862<class_1792> tag(String path) {
        return new class_6862<>(class_7924.field_41197, class_2960.method_60655("minecraft", path));
    }
}
