// Stand-in for Minecraft's ParticleTypes (intermediary class_2398).
package net.minecraft;

public class class_2398 {
    public static final class_2400 field_11202 = new class_2400("minecraft:splash");
    public static final class_2400 field_11239 = new class_2400("minecraft:lava");
    public static final class_2400 field_29644 = new class_2400("minecraft:electric_spark");
    public static final class_2396<class_2392> field_11218 = new class_2396<>("minecraft:item");
    public static final class_2396<class_2390> field_11212 = new class_2396<>("minecraft:dust");
}
