// Stand-in for Minecraft's Options / GameOptions (intermediary class_315).
package net.minecraft;

/**
 * Options start at fixed defaults and are never loaded from or saved to options.txt, unlike the
 * game's, which reads the player's saved settings.
 */
public class class_315 {
    private static final class_304.class_11900 MOVEMENT = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "movement"));
    private static final class_304.class_11900 GAMEPLAY = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "gameplay"));

    // GLFW codes: mouse buttons 0/1, keys W A S D, space, left shift, left control.
    public class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, GAMEPLAY);
    public class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, GAMEPLAY);
    public class_304 field_1894 = new class_304("key.forward", class_3675.class_307.field_1668, 87, MOVEMENT);
    public class_304 field_1913 = new class_304("key.left", class_3675.class_307.field_1668, 65, MOVEMENT);
    public class_304 field_1881 = new class_304("key.back", class_3675.class_307.field_1668, 83, MOVEMENT);
    public class_304 field_1849 = new class_304("key.right", class_3675.class_307.field_1668, 68, MOVEMENT);
    public class_304 field_1903 = new class_304("key.jump", class_3675.class_307.field_1668, 32, MOVEMENT);
    public class_304 field_1832 = new class_304("key.sneak", class_3675.class_307.field_1668, 340, MOVEMENT);
    public class_304 field_1867 = new class_304("key.sprint", class_3675.class_307.field_1668, 341, MOVEMENT);

    public class_5498 perspective = class_5498.field_26664;
    public class_7172<class_1306> mainArm = new class_7172<>(class_1306.field_6183);

    // getPerspective
    public class_5498 method_31044() {
        return perspective;
    }

    // setPerspective
    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    // getMainArm (the option, not the arm)
    public class_7172<class_1306> method_42552() {
        return mainArm;
    }
}
