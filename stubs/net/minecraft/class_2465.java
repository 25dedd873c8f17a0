// Stand-in for Minecraft's RotatedPillarBlock (intermediary class_2465).
package net.minecraft;

public class class_2465 extends class_2248 {
    public static class_2754<class_2350.class_2351> field_11459 =
            new class_2754<>("axis", class_2350.class_2351.class, class_2350.class_2351.field_11052);

    public class_2465(float hardness, String toolKind) {
        super(hardness, toolKind, field_11459);
    }
}
