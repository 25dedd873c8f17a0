// Stand-in for Minecraft's BuiltInRegistries (intermediary class_7923).
package net.minecraft;

public final class class_7923 {
    public static class_2378<class_3414> field_41172 = new class_2378<>(key("sound_event"));
    public static class_7922<class_2248> field_41175 = new class_7922<>(class_2960.method_60655("minecraft", "air"), key("block"));
    public static class_7922<class_1299<?>> field_41177 = new class_7922<>(class_2960.method_60655("minecraft", "pig"), key("entity_type"));
    public static class_7922<class_1792> field_41178 = new class_7922<>(class_2960.method_60655("minecraft", "air"), class_7924.field_41197);

    static {
        // Looking anything up loads the vanilla entries first: blocks before items (block items need their blocks),
        // entity types from class_1299.
        field_41175.bootstrap = class_7923::loadBlocksAndItems;
        field_41178.bootstrap = class_7923::loadBlocksAndItems;
        field_41177.bootstrap = class_7923::loadEntityTypes;
    }

    private class_7923() {
    }

    private static void loadBlocksAndItems() {
        Object air = class_2246.field_10124;
        Object airItem = class_1802.field_8162;
    }

    private static void loadEntityTypes() {
        Object minecart = class_1299.field_6096;
    }

    private static <T> class_5321<class_2378<T>> key(String path) {
        return class_5321.method_29180(class_2960.method_60655("minecraft", path));
    }
}
