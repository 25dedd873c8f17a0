// Stand-in for Minecraft's DefaultPlayerSkin / DefaultSkinHelper (intermediary class_1068).
package net.minecraft;

public class class_1068 {
    // getTexture: the default (Steve) skin texture.
    public static class_2960 method_4649() {
        return class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");
    }
}
