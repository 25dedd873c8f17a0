// Stand-in for Minecraft's ScreenTexts / CommonComponents (intermediary class_5244).
package net.minecraft;

public class class_5244 {
    public static class_2561 field_24332 = class_2561.method_43471("options.on");
    public static class_2561 field_24333 = class_2561.method_43471("options.off");
    public static class_2561 field_24334 = class_2561.method_43471("gui.done");
    public static class_2561 field_24336 = class_2561.method_43471("gui.yes");
    public static class_2561 field_24337 = class_2561.method_43471("gui.no");
}
