// Stand-in for Minecraft's Blocks (intermediary class_2246).
package net.minecraft;

// Blocks are registered in class_7923.field_41175 as "minecraft:<path>". Constants exist for the blocks the mod
// names; further vanilla blocks (stone, water, torch, lantern, ...) are in the registry only, looked up by id.
public class class_2246 {
    /**
     * Registers a small set of vanilla blocks with fixed hardness and tool kind; Minecraft
     * registers every block, so lookups by id of any other vanilla block find nothing here. Air is
     * a plain block with its air flag set, unlike Minecraft's dedicated air block class. The
     * usable and needsTool helpers set stub flags: Minecraft has no usable flag and decides what a
     * click does in each block's own use code.
     */
    public static class_2248 field_10124 = register("air", air());
    public static class_2248 field_10566 = register("dirt", new class_2248(0.5F, "shovel"));
    public static class_2248 field_10219 = register("grass_block", new class_2248(0.6F, "shovel"));
    public static class_2248 field_10253 = register("coarse_dirt", new class_2248(0.5F, "shovel"));
    public static class_2248 field_28685 = register("rooted_dirt", new class_2248(0.5F, "shovel"));
    public static class_2248 field_10194 = register("dirt_path", new class_2248(0.65F, "shovel"));
    public static class_2248 field_10362 = register("farmland", new class_2248(0.6F, "shovel"));
    public static class_2248 field_10375 = register("tnt", new class_2248(0.0F, null));
    public static class_2248 field_10034 = register("chest", usable(new class_2281(2.5F, "axe")));
    public static class_2248 field_10431 = register("oak_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_10519 = register("stripped_oak_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_10037 = register("spruce_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_10436 = register("stripped_spruce_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_10511 = register("birch_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_10366 = register("stripped_birch_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_10306 = register("jungle_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_10254 = register("stripped_jungle_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_10533 = register("acacia_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_10622 = register("stripped_acacia_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_10010 = register("dark_oak_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_10244 = register("stripped_dark_oak_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_37545 = register("mangrove_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_37548 = register("stripped_mangrove_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_42729 = register("cherry_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_42732 = register("stripped_cherry_log", new class_2465(2.0F, "axe"));
    public static class_2248 field_41072 = register("bamboo_block", new class_2465(2.0F, "axe"));
    public static class_2248 field_41073 = register("stripped_bamboo_block", new class_2465(2.0F, "axe"));
    public static class_2248 field_10126 = register("oak_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_10250 = register("stripped_oak_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_10155 = register("spruce_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_10558 = register("stripped_spruce_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_10307 = register("birch_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_10204 = register("stripped_birch_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_10303 = register("jungle_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_10084 = register("stripped_jungle_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_9999 = register("acacia_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_10103 = register("stripped_acacia_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_10178 = register("dark_oak_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_10374 = register("stripped_dark_oak_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_37549 = register("mangrove_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_37550 = register("stripped_mangrove_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_42733 = register("cherry_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_42730 = register("stripped_cherry_wood", new class_2465(2.0F, "axe"));
    public static class_2248 field_22118 = register("crimson_stem", new class_2465(2.0F, "axe"));
    public static class_2248 field_22119 = register("stripped_crimson_stem", new class_2465(2.0F, "axe"));
    public static class_2248 field_22111 = register("warped_stem", new class_2465(2.0F, "axe"));
    public static class_2248 field_22112 = register("stripped_warped_stem", new class_2465(2.0F, "axe"));
    public static class_2248 field_27119 = register("copper_block", needsTool(new class_2248(3.0F, "pickaxe")));
    public static class_2248 field_27118 = register("exposed_copper", needsTool(new class_2248(3.0F, "pickaxe")));
    public static class_2248 field_27117 = register("weathered_copper", needsTool(new class_2248(3.0F, "pickaxe")));
    public static class_2248 field_27116 = register("oxidized_copper", needsTool(new class_2248(3.0F, "pickaxe")));
    public static class_2248 field_27133 = register("waxed_copper_block", needsTool(new class_2248(3.0F, "pickaxe")));
    public static class_2248 field_27135 = register("waxed_exposed_copper", needsTool(new class_2248(3.0F, "pickaxe")));
    public static class_2248 field_27134 = register("waxed_weathered_copper", needsTool(new class_2248(3.0F, "pickaxe")));
    public static class_2248 field_33407 = register("waxed_oxidized_copper", needsTool(new class_2248(3.0F, "pickaxe")));

    static {
        // Water is a plain block carrying a still fluid state, unlike Minecraft's fluid block,
        // which has a level property and flows.
        register("water", water());
        register("stone", needsTool(new class_2248(1.5F, "pickaxe")));
        register("cobblestone", needsTool(new class_2248(2.0F, "pickaxe")));
        register("bedrock", new class_2248(-1.0F, null));
        register("oak_planks", new class_2248(2.0F, "axe"));
        register("sand", new class_2248(0.5F, "shovel"));
        register("trapped_chest", usable(new class_2531(2.5F, "axe")));
        register("ender_chest", usable(needsTool(new class_2336(22.5F, "pickaxe"))));
        register("torch", new class_2527(0.0F, null));
        register("redstone_torch", new class_2527(0.0F, null));
        register("stone_button", usable(new class_2269(0.5F, "pickaxe")));
        register("oak_button", usable(new class_2269(0.5F, "axe")));
        register("stone_pressure_plate", needsTool(new class_2440(0.5F, "pickaxe")));
        register("oak_trapdoor", usable(new class_2533(3.0F, "axe")));
        register("white_carpet", new class_2577(0.1F, null));
        register("red_bed", usable(new class_2244(0.2F, "axe")));
        register("lantern", needsTool(new class_2248(3.5F, "pickaxe")));
        register("soul_lantern", needsTool(new class_2248(3.5F, "pickaxe")));
        register("pink_petals", new class_2248(0.0F, null));
        register("wildflowers", new class_2248(0.0F, null));
        register("leaf_litter", new class_2248(0.0F, null));
        register("slime_block", new class_2248(0.0F, null));
        register("red_concrete", needsTool(new class_2248(1.8F, "pickaxe")));
        register("blue_concrete", needsTool(new class_2248(1.8F, "pickaxe")));
        register("white_concrete", needsTool(new class_2248(1.8F, "pickaxe")));
        register("orange_concrete_powder", new class_2248(0.5F, "shovel"));
        register("light_blue_concrete_powder", new class_2248(0.5F, "shovel"));
        register("redstone_wire", new class_2248(0.0F, null));
        register("redstone_block", needsTool(new class_2248(5.0F, "pickaxe")));
        register("repeater", usable(new class_2248(0.0F, null)));
        register("comparator", usable(new class_2248(0.0F, null)));
        register("redstone_lamp", new class_2248(0.3F, null));
        register("observer", needsTool(new class_2248(3.0F, "pickaxe")));
        register("lever", usable(new class_2248(0.5F, null)));
        register("dispenser", usable(needsTool(new class_2248(3.5F, "pickaxe"))));
        register("dropper", usable(needsTool(new class_2248(3.5F, "pickaxe"))));
        register("note_block", usable(new class_2248(0.8F, "axe")));
        register("daylight_detector", usable(new class_2248(0.2F, "axe")));
        register("tripwire_hook", new class_2248(0.0F, null));
        register("target", new class_2248(0.5F, "hoe"));
        register("hopper", usable(needsTool(new class_2248(3.0F, "pickaxe"))));
        register("piston", new class_2248(1.5F, "pickaxe"));
        register("sticky_piston", new class_2248(1.5F, "pickaxe"));
        register("lightning_rod", needsTool(new class_2248(3.0F, "pickaxe")));
        register("powered_rail", new class_2248(0.7F, "pickaxe"));
        register("detector_rail", new class_2248(0.7F, "pickaxe"));
        register("activator_rail", new class_2248(0.7F, "pickaxe"));
        register("sculk_sensor", new class_2248(1.5F, "hoe"));
        register("calibrated_sculk_sensor", new class_2248(1.5F, "hoe"));
    }

    private static class_2248 register(String path, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", path), block);
    }

    private static class_2248 air() {
        class_2248 block = new class_2248(0.0F, null);
        block.air = true;
        return block;
    }

    // A water source: unbreakable by hand, holds a full water fluid state.
    private static class_2248 water() {
        class_2248 block = new class_2248(100.0F, null);
        block.fluidState = new class_3610(class_3612.field_15910, 8.0F / 9.0F);
        return block;
    }

    private static class_2248 usable(class_2248 block) {
        block.usable = true;
        return block;
    }

    private static class_2248 needsTool(class_2248 block) {
        block.requiresTool = true;
        return block;
    }
}
