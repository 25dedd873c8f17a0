// Stand-in for Minecraft's Items (intermediary class_1802).
package net.minecraft;

// Items are registered in class_7923.field_41178 as "minecraft:<path>" with their vanilla kind (block items for
// blocks, BowItem for the bow, ...). Constants exist for the items the mod names; more vanilla items (tools in every
// tier, weapons, food, boats, minecarts, throwables, ...) are in the registry only, looked up by id.
public class class_1802 {
    public static class_1792 field_8162 = plain("air");
    public static class_1792 field_16539 = blockItem("lantern");
    public static class_1792 field_22016 = blockItem("soul_lantern");
    public static class_1792 field_22420 = blockItem("target");
    public static class_1792 field_27051 = blockItem("lightning_rod");
    public static class_1792 field_28101 = blockItem("sculk_sensor");
    public static class_1792 field_43194 = blockItem("calibrated_sculk_sensor");
    public static class_1792 field_8105 = blockItem("sticky_piston");
    public static class_1792 field_8249 = blockItem("piston");
    public static class_1792 field_8106 = blockItem("chest");
    public static class_1792 field_8247 = blockItem("trapped_chest");
    public static class_1792 field_8197 = blockItem("red_concrete");
    public static class_1792 field_8737 = blockItem("blue_concrete");
    public static class_1792 field_8341 = blockItem("white_concrete");
    public static class_1792 field_8487 = blockItem("orange_concrete_powder");
    public static class_1792 field_8764 = blockItem("light_blue_concrete_powder");
    public static class_1792 field_8211 = blockItem("detector_rail");
    public static class_1792 field_8848 = blockItem("powered_rail");
    public static class_1792 field_8655 = blockItem("activator_rail");
    public static class_1792 field_8230 = blockItem("redstone_lamp");
    public static class_1792 field_8239 = blockItem("hopper");
    public static class_1792 field_8357 = blockItem("dispenser");
    public static class_1792 field_8878 = blockItem("dropper");
    public static class_1792 field_8366 = blockItem("tripwire_hook");
    public static class_1792 field_8530 = blockItem("redstone_torch");
    public static class_1792 field_8537 = blockItem("observer");
    public static class_1792 field_8566 = blockItem("daylight_detector");
    public static class_1792 field_8619 = blockItem("repeater");
    public static class_1792 field_8857 = blockItem("comparator");
    public static class_1792 field_8643 = blockItem("note_block");
    public static class_1792 field_8865 = blockItem("lever");
    public static class_1792 field_8793 = blockItem("redstone_block");
    public static class_1792 field_8725 = blockItem("redstone", "redstone_wire");
    public static class_1792 field_8828 = blockItem("slime_block");
    public static class_1792 field_8550 = bucket("bucket", class_3612.field_15906);
    public static class_1792 field_8705 = bucket("water_bucket", class_3612.field_15910);
    public static class_1792 field_8187 = bucket("lava_bucket", class_3612.field_15908);
    public static class_1792 field_8108 = bucket("pufferfish_bucket", class_3612.field_15906);
    public static class_1792 field_8478 = bucket("salmon_bucket", class_3612.field_15906);
    public static class_1792 field_8666 = bucket("cod_bucket", class_3612.field_15906);
    public static class_1792 field_8714 = bucket("tropical_fish_bucket", class_3612.field_15906);
    public static class_1792 field_28354 = bucket("axolotl_bucket", class_3612.field_15906);
    public static class_1792 field_37533 = bucket("tadpole_bucket", class_3612.field_15906);
    public static class_1792 field_8103 = consumable(use(plain("milk_bucket"), class_1839.field_8946, 32));
    public static class_1792 field_8107 = plain("arrow");
    public static class_1792 field_8884 = durable(register("flint_and_steel", new class_1786(new class_1792.class_1793())), 64);
    public static class_1792 field_8719 = plain("lead");
    public static class_1792 field_42716 = use(durable(plain("brush"), 64), class_1839.field_42717, 200);
    public static class_1792 field_8777 = plain("slime_ball");
    public static class_1792 field_8323 = plain("magma_cream");

    static {
        String[] tiers = {"wooden", "stone", "copper", "iron", "golden", "diamond", "netherite"};
        int[] durability = {59, 131, 190, 250, 32, 1561, 2031};
        float[] speed = {2.0F, 4.0F, 5.0F, 6.0F, 12.0F, 8.0F, 9.0F};
        for (int i = 0; i < tiers.length; i++) {
            tool(tiers[i] + "_sword", durability[i], 1.0F, "sword", class_3489.field_42611);
            tool(tiers[i] + "_pickaxe", durability[i], speed[i], "pickaxe", class_3489.field_42614);
            tool(tiers[i] + "_axe", durability[i], speed[i], "axe", class_3489.field_42612);
            tool(tiers[i] + "_shovel", durability[i], speed[i], "shovel", class_3489.field_42615);
            tool(tiers[i] + "_hoe", durability[i], speed[i], "hoe", class_3489.field_42613);
            use(tool(tiers[i] + "_spear", durability[i], 1.0F, null, class_3489.field_63257), class_1839.field_8952, 72000);
        }
        use(durable(register("bow", new class_1753(new class_1792.class_1793())), 384), class_1839.field_8953, 72000);
        use(durable(register("crossbow", new class_1764(new class_1792.class_1793())), 465), class_1839.field_8947, 0);
        use(durable(register("trident", new class_1835(new class_1792.class_1793())), 250), class_1839.field_8951, 72000);
        use(durable(register("shield", new class_1819(new class_1792.class_1793())), 336), class_1839.field_8949, 72000);
        use(register("spyglass", new class_5538(new class_1792.class_1793())), class_1839.field_27079, 1200);
        durable(register("mace", new class_9362(new class_1792.class_1793())), 500);
        durable(register("fishing_rod", new class_1787(new class_1792.class_1793())), 64);
        register("egg", new class_1771(new class_1792.class_1793()));
        register("snowball", new class_1823(new class_1792.class_1793()));
        register("ender_pearl", new class_1776(new class_1792.class_1793()));
        register("experience_bottle", new class_1779(new class_1792.class_1793())).glint = true;
        register("splash_potion", new class_4537(new class_1792.class_1793()));
        register("lingering_potion", new class_4537(new class_1792.class_1793()));
        // The potion is a plain item here, while the game gives it its own potion item class; its
        // use only answers consume through the base item's use ticks, and no effect is applied.
        consumable(use(plain("potion"), class_1839.field_8946, 32));
        register("map", new class_1773(new class_1792.class_1793()));
        register("filled_map", new class_1806(new class_1792.class_1793()));
        register("pig_spawn_egg", new class_1826(new class_1792.class_1793()));
        register("minecart", new class_1808(new class_1792.class_1793()));
        register("chest_minecart", new class_1808(new class_1792.class_1793()));
        register("tnt_minecart", new class_1808(new class_1792.class_1793()));
        boat("oak_boat");
        boat("oak_chest_boat");
        food("apple");
        food("bread");
        food("cooked_beef");
        food("golden_apple");
        plain("stick");
        plain("diamond");
        for (String block : new String[] {"stone", "cobblestone", "dirt", "grass_block", "coarse_dirt", "rooted_dirt",
                "oak_log", "oak_wood", "oak_planks", "sand", "ender_chest", "torch", "stone_button", "oak_button",
                "stone_pressure_plate", "oak_trapdoor", "white_carpet", "red_bed", "pink_petals", "wildflowers",
                "leaf_litter", "tnt", "copper_block", "waxed_copper_block", "bedrock"}) {
            blockItem(block);
        }
    }

    private static <T extends class_1792> T register(String path, T item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), item);
    }

    private static class_1792 plain(String path) {
        return register(path, new class_1792(new class_1792.class_1793()));
    }

    private static class_1792 blockItem(String path) {
        return blockItem(path, path);
    }

    private static class_1792 blockItem(String path, String blockPath) {
        class_2248 block = class_7923.field_41175.method_63535(class_2960.method_60655("minecraft", blockPath));
        return register(path, new class_1747(block, new class_1792.class_1793()));
    }

    private static class_1792 bucket(String path, class_3611 fluid) {
        return register(path, new class_1755(fluid, new class_1792.class_1793()));
    }

    private static <T extends class_1792> T durable(T item, int maxDamage) {
        item.maxDamage = maxDamage;
        return item;
    }

    private static <T extends class_1792> T use(T item, class_1839 action, int ticks) {
        item.useAction = action;
        item.useTicks = ticks;
        return item;
    }

    private static class_1792 tool(String path, int maxDamage, float speed, String kind, class_6862<class_1792> tag) {
        class_1792 item = durable(plain(path), maxDamage);
        item.miningSpeed = speed;
        item.toolKind = kind;
        // Each tool is added to its tag in code as it is created, whereas in the game item tags
        // are bound from data pack tag files, not filled when an item is registered.
        tag.members.add(item);
        return item;
    }

    private static void food(String path) {
        consumable(use(plain(path), class_1839.field_8950, 32));
    }

    private static class_1792 consumable(class_1792 item) {
        item.components.put(class_9334.field_53964, item.useTicks);
        return item;
    }

    // Boat items carry the entity type registered under the same id (reading a field of class_1299 loads it, and loading registers its types).
    private static void boat(String path) {
        class_1299<?> minecart = class_1299.field_6096;
        class_2960 id = class_2960.method_60655("minecraft", path);
        class_1299<?> type = class_7923.field_41177.method_10250(id) ? class_7923.field_41177.method_63535(id) : null;
        register(path, new class_1749(type, new class_1792.class_1793()));
    }
}
