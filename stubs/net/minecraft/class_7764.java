// Stand-in for Minecraft's SpriteContents (intermediary class_7764): a sprite's id in its atlas.
package net.minecraft;

public class class_7764 implements class_1055.class_7769 {
    public class_2960 field_40538;

    public class_7764(class_2960 id) {
        this.field_40538 = id;
    }

    @Override
    public class_2960 method_45816() {
        return field_40538;
    }
}
