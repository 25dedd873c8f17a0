// Stand-in for Minecraft's TextureAtlasSprite / Sprite (intermediary class_1058).
package net.minecraft;

/**
 * Unlike Minecraft's sprite, this holds no atlas position or UVs.
 */
public class class_1058 {
    public class_7764 field_40539;

    public class_1058(class_7764 contents) {
        this.field_40539 = contents;
    }

    public class_7764 method_45851() {
        return field_40539;
    }

    @Override
    public String toString() {
        return String.valueOf(field_40539.method_45816());
    }
}
