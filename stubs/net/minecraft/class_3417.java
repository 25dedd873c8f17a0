// Stand-in for Minecraft's SoundEvents (intermediary class_3417).
package net.minecraft;

/**
 * These events are only built, not registered in a sound registry as the game's are.
 */
public class class_3417 {
    public static final class_3414 field_14616 = of("item.shovel.flatten");
    public static final class_3414 field_14675 = of("item.axe.strip");
    public static final class_3414 field_14846 = of("item.hoe.till");
    public static final class_3414 field_14952 = of("block.ender_chest.open");
    public static final class_3414 field_15206 = of("block.ender_chest.close");
    public static final class_3414 field_29541 = of("item.axe.scrape");
    public static final class_3414 field_29542 = of("item.axe.wax_off");

    private static class_3414 of(String path) {
        return class_3414.method_47908(class_2960.method_60655("minecraft", path));
    }
}
